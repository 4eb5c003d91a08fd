/*
 * Follows a password reset from the login screen. ForgetPwdActivity checks the user name and phone
 * with CheckUser, whose answer is either a mismatch or the code that the user must type back. A
 * matching code opens ToChangePwdActivity, which checks both password fields and sends
 * ResetUserPassword with the login id and phone carried over. Success finishes the screen and
 * reopens LoginActivity.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.https;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.Calvibex.Leader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    /**
     * Sets the text of an EditText with the given id.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aCheckedCodeLeadsToANewPasswordAndBackToLogin() {
        // Unlike the other tests here, this one makes no TestEnv.principal() call and starts at
        // the login screen with WEB cleared.
        WEB.clear();
        WEB.useAsProxy();
        https();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), open.getComponent().getClassName());
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class, open).setup().get();
        type(f, R.id.for_uname, "wang");
        type(f, R.id.for_pnum, "13800000000");

        // A "0" answer means the number does not match, and the screen shows a toast.
        WEB.answer("CheckUser", "0");
        f.findViewById(R.id.get_checkcode).performClick();
        await("CheckUser");
        assertEquals("号码不匹配，无法发送验证码", ShadowToast.getTextOfLatestToast());

        // The answer is the code itself; the screen later compares the typed code with it.
        WEB.answer("CheckUser", "4821");
        f.findViewById(R.id.get_checkcode).performClick();
        WebStandIn.Request sent = await("CheckUser", 2);
        assertEquals("wang|13800000000", sent.field("loginid") + "|" + sent.field("mobile"));
        assertEquals("验证码已发送，请等待查收", ShadowToast.getTextOfLatestToast());

        type(f, R.id.for_checkcode, "1111");
        // A wrong code gives a toast and clears the field.
        f.findViewById(R.id.btn_pass).performClick();
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) f.findViewById(R.id.for_checkcode)).getText().toString());
        type(f, R.id.for_checkcode, "4821");
        // The matching code opens ToChangePwdActivity.
        f.findViewById(R.id.btn_pass).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(ToChangePwdActivity.class.getName(), next.getComponent().getClassName());

        ToChangePwdActivity t = Robolectric.buildActivity(ToChangePwdActivity.class, next).setup().get();
        t.findViewById(R.id.save).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(t, R.id.npwd, "abc");
        type(t, R.id.conpwd, "abd");
        t.findViewById(R.id.save).performClick();
        assertEquals("两次输入的密码不一样请重新输入", ShadowToast.getTextOfLatestToast());
        // Neither failed check sent a reset request.
        assertEquals(0, WEB.count("ResetUserPassword"));

        WEB.answer("ResetUserPassword", "修改成功！");
        type(t, R.id.conpwd, "abc");
        t.findViewById(R.id.save).performClick();
        sent = await("ResetUserPassword");
        // The login id and phone typed in ForgetPwdActivity reach the reset request, so they were
        // carried through the intents.
        assertEquals("wang|13800000000|abc", sent.field("loginid") + "|" + sent.field("mobile") + "|" + sent.field("newpassword"));
        waitUntil(t::isFinishing);
        assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(t).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Login is reopened with changeisShow set to true.
        assertTrue(back.getBooleanExtra("changeisShow", false));
    }
}
