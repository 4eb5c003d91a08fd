package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    /**
     * Casts without checking, so an id that is not an EditText throws ClassCastException.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aChangedPasswordLogsOutAndTheNextLoginStartsEmpty() {
        CalviBexApp app = TestEnv.principal();
        // commit() writes synchronously, so the activity built next already sees the name and the
        // old password that the request later carries.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("username", "wang").putString("pwd", "old").putBoolean("autoLoginSuccess", true).commit();
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The activity leaves a volume key unconsumed and returns false.
        assertFalse(c.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        type(c, R.id.orpwd, "old");
        type(c, R.id.npwd, "new1");
        type(c, R.id.conpwd, "new2");
        c.findViewById(R.id.save).performClick();
        assertEquals("两次输入的密码不一样请重新输入", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before anything is sent, so no request was recorded.
        assertEquals(0, WEB.count("UpdateUserPassword"));

        // The answer is registered before the click because the request goes out asynchronously
        // and await blocks until it is recorded.
        WEB.answer("UpdateUserPassword", "修改成功！");
        type(c, R.id.conpwd, "new1");
        c.findViewById(R.id.save).performClick();
        WebStandIn.Request sent = await("UpdateUserPassword");
        // The expected string has five "|"-separated parts for four fields because the synnum
        // value itself contains a "|".
        assertEquals("wang|old|new1|9|pw", sent.field("loginid") + "|" + sent.field("oldpassword") + "|"
                + sent.field("newpassword") + "|" + sent.field("synnum"));
        // The screen finishes only after the answer arrives off the main thread, so this polls
        // instead of asserting at once.
        waitUntil(c::isFinishing);
        assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "unlogin".equals(i.getAction())));
        Intent back = shadowOf(c).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // back at login: the name stays, the password is asked again and a failed try does no harm
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("wang", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pwd)).getText().toString());
        // The default is true, so reading false proves the flag was written as false.
        assertFalse(app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("autoLoginSuccess", true));
        // An empty answer to the login call counts as a wrong password.
        WEB.answer("CheckLoginLeader1102", "");
        type(login, R.id.pwd, "old");
        login.findViewById(R.id.login).performClick();
        await("CheckLoginLeader1102");
        assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
        // Exactly one login request: the failure is not retried.
        assertEquals(1, WEB.count("CheckLoginLeader1102"));
    }
}
