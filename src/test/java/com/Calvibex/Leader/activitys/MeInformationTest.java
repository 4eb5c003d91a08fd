/*
 * Checks the personal page opened from the main screen's title bar. open() signs in, starts the
 * main screen through TableActivityTest and builds MeInformation from the intent that screen
 * started. The tests read the name and school shown and follow each entry to the screen it starts.
 * They also log out, which must turn auto-login off, reopen login with isShow set and finish both
 * this page and the main screen.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeInformationTest {

    /**
     * Kept so the logout test can see the main screen finish as well.
     */
    private TableActivity main;
    private MeInformation me;

    /** Opened from the main screen's title bar. */
    @Before
    public void open() {
        TestEnv.principal();
        main = TableActivityTest.start();
        main.findViewById(R.id.table_me).performClick();
        me = Robolectric.buildActivity(MeInformation.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks an entry and returns the class name of the screen it started, consuming that start.
     */
    private String open(int entry) {
        me.findViewById(entry).performClick();
        return shadowOf(me).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsThePrincipalAndOpensEachEntry() {
        assertEquals("王园长", ((TextView) me.findViewById(R.id.me_name)).getText().toString());
        assertEquals("阳光幼儿园", ((TextView) me.findViewById(R.id.me_school)).getText().toString());
        assertEquals(ChangePwdActivity.class.getName(), open(R.id.me_changepwd));
        assertEquals(AuthoritySetActivity.class.getName(), open(R.id.me_authority));
        assertEquals(SellerActivity.class.getName(), open(R.id.me_seller));
        assertEquals(OpenActivity.class.getName(), open(R.id.me_open));
        // a key other than back (volume) is left to the system
        assertFalse(me.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void logOutReturnsToLoginWithoutAutoLoginAndClosesTheMainScreen() {
        // Saved credentials with auto-login on, so logout has something to turn off.
        me.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("pwd", "pw").putBoolean("autoLoginSuccess", true).commit();
        me.findViewById(R.id.me_logout).performClick();
        Intent login = shadowOf(me).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isShow", false));
        // Reading with a default of true proves false was written, not merely that the key is
        // absent.
        assertFalse(me.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("autoLoginSuccess", true));
        assertTrue(me.isFinishing());
        // The main screen finishes in response to the logout, possibly later, so it is waited for.
        waitUntil(main::isFinishing);
    }
}
