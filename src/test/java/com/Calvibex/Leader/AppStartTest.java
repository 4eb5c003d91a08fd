/*
 * Checks under Robolectric what app start-up does: CalviBexApp.s_context holds the application
 * context, the default uncaught exception handler is an UncatchExceptionHandler, and IMService is
 * among the services started.
 */
package com.Calvibex.Leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Calvibex.Leader.exception.UncatchExceptionHandler;
import com.mogujie.tt.imservice.service.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theProgramStarts() {
        CalviBexApp app = (CalviBexApp) RuntimeEnvironment.getApplication();
        assertEquals(app.getApplicationContext(), CalviBexApp.s_context);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncatchExceptionHandler);
        List<String> started = new ArrayList<>();
        // Drains the queue of started-service intents that Robolectric records, so every service
        // started so far is seen.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        // The list of started services becomes the failure message, showing what did start.
        assertTrue(started.toString(), started.contains(IMService.class.getName()));
    }
}
