/*
 * Checks that the manifest routes two broadcasts, boot completed and "HaveOutLineMessage", to
 * BootReceiver. It also checks what the receiver starts for each: the background service on boot,
 * and the main screen for an offline message.
 */
package com.Calvibex.Leader.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.TableActivity;
import com.Calvibex.Leader.services.BackgroundServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /** Delivers the broadcast as Android does to the receiver the manifest declares for it. */
    private static void deliver(CalviBexApp app, String action) {
        Intent intent = new Intent(action);
        String receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent(intent).setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        assertEquals(BootReceiver.class.getName(), receiver);
        new BootReceiver().onReceive(app, intent);
    }

    @Test
    public void bootStartsTheServiceAndAnOfflineMessageOpensTheMainScreen() {
        CalviBexApp app = TestEnv.principal();
        // Drains the services already started during setup, so the next one read is the one the
        // boot broadcast started.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        deliver(app, "android.intent.action.BOOT_COMPLETED");
        Intent service = shadowOf(app).getNextStartedService();
        // The started intent is resolved through the package manager, so the check holds whether
        // the service intent is explicit or implicit.
        assertEquals(BackgroundServices.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);

        deliver(app, "HaveOutLineMessage");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("HaveOutLineMessage", main.getAction());
        // A receiver context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
