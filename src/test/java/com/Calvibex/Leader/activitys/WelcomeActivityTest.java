/*
 * Checks that the package's launcher intent names the welcome screen. It also checks that this
 * screen, once started, finishes itself and opens the login screen. The started activity is read
 * only after the finish has been awaited.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void theLauncherOpensTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest through the package manager, so this checks
        // the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        waitUntil(w::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }
}
