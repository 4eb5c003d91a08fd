/*
 * Drives the login screen against the scripted web service. stand() clears the service, routes
 * traffic through it and registers the IM service so the app's bind reaches a real instance. One
 * test follows a principal's login: it fills the app's session fields, stores a LoginInfo row and
 * registers the user for IM. The main screen opens once after the web login and again when IM
 * reports success. Other tests cover each local and server refusal with its message, and
 * auto-login from saved credentials, after which a destroyed screen unbinds and ignores a late IM
 * event.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.https;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.LoginInfo;
import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.imservice.event.LoginEvent;
import com.mogujie.tt.imservice.service.IMService;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A principal's login reply. userflag 1 is accepted, comid and password make up the synnum,
     * and the IM registration takes uid, comid and classid from it.
     */
    static final String PRINCIPAL = "{\"ds\":[{\"uid\":\"100\",\"comid\":\"9\",\"classid\":\"7\",\"imageurl\":\"\",\"userflag\":\"1\","
            + "\"password\":\"pw\",\"uname\":\"王园长\",\"sex\":\"女\",\"classname\":\"\",\"popedom\":\"1\",\"apppower\":\"0\",\"ComName\":\"阳光幼儿园\"}]}";

    private CalviBexApp app;

    @Before
    public void stand() {
        WEB.clear();
        WEB.useAsProxy();
        https();
        app = (CalviBexApp) RuntimeEnvironment.getApplication();
        // bindService reaches the IM service only when it is registered
        IMService im = Robolectric.buildService(IMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.onBind(null));
    }

    /**
     * Fills both fields and clicks login without waiting, so callers await the request they
     * expect.
     */
    static void login(LoginActivity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.pwd)).setText(pwd);
        a.findViewById(R.id.login).performClick();
    }

    private Intent nextStarted(LoginActivity a) {
        // A one-element array lets the lambda keep the Intent it found, since a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and waiting covers starts made after asynchronous replies.
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aPrincipalReachesTheMainScreenWithTheSessionSetAndIsRegisteredForIm() throws Exception {
        WEB.answer("CheckLoginLeader1102", PRINCIPAL);
        WEB.answer("teamtalk_regist_with_kindergarten", "{}");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, "wang", "123");
        WebStandIn.Request sent = await("CheckLoginLeader1102");
        // The type field is always Leader.
        assertEquals("wang|123|Leader", sent.field("loginid") + "|" + sent.field("password") + "|" + sent.field("type"));
        assertEquals(TableActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("100", app.getUid());
        assertEquals("王园长", app.getUname());
        assertEquals(1, app.getUserflag());
        assertEquals("9", app.getComid());
        // synnum is comid and password joined by a comma: 9 and pw give 9,pw.
        assertEquals("9,pw", app.getSynnum());
        assertEquals("0", app.getApppower());
        assertEquals("阳光幼儿园", app.getComName());
        assertNotNull(app.db.findById(LoginInfo.class, "100"));

        WebStandIn.Request im = await("teamtalk_regist_with_kindergarten");
        // grade_id is sent from classid, and nick_name_pinyin is derived from uname.
        assertEquals("100|9|7|wangyuanzhang", im.field("user_name") + "|" + im.field("kindergarten_id") + "|" + im.field("grade_id") + "|" + im.field("nick_name_pinyin"));
        // the IM sign-in answers LOGIN_OK: the main screen again, and auto-login from now on
        assertEquals(TableActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // autoLoginSuccess is set only after the IM success, and it is what makes the next start
        // log in by itself.
        assertEquals(true, a.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("autoLoginSuccess", false));
    }

    @Test
    public void refusalsGiveTheirMessageAndStay() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user name and then an empty password are both refused before any request.
        login(a, "", "123");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login(a, "wang", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WEB.count("CheckLoginLeader1102"));

        // An empty reply is taken as a wrong password.
        WEB.answer("CheckLoginLeader1102", "");
        login(a, "wang", "bad");
        await("CheckLoginLeader1102");
        assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());

        // The same principal with userflag 2 is refused, and the session stays unset.
        WEB.answer("CheckLoginLeader1102", PRINCIPAL.replace("\"userflag\":\"1\"", "\"userflag\":\"2\""));
        login(a, "li", "123");
        await("CheckLoginLeader1102", 2);
        assertEquals("只有园长可以登录该版本", ShadowToast.getTextOfLatestToast());
        assertNull(app.getUid());

        // With no answers the request fails and a network message is shown, and clear also resets
        // the count checked below.
        WEB.clear();
        login(a, "wang", "123");
        await("CheckLoginLeader1102");
        assertEquals("登录失败,请检查网络设置", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the click is refused before sending, so the count stays at 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        login(a, "wang", "123");
        assertEquals(app.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(1, WEB.count("CheckLoginLeader1102"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Across all these refusals the screen opened nothing and stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void savedCredentialsLogInByThemselvesOnceAndTheLeftScreenLetsGo() {
        // commit() writes synchronously, so the values are present when the activity reads them
        // during setup.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("username", "wang").putString("pwd", "123").putBoolean("autoLoginSuccess", true).commit();
        LoginSp.instance().setLoginInfo("100", "your-im-password");
        WEB.answer("CheckLoginLeader1102", PRINCIPAL);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        // The saved password is put back into the field.
        assertEquals("123", ((EditText) a.findViewById(R.id.pwd)).getText().toString());
        assertEquals("wang", await("CheckLoginLeader1102").field("loginid"));
        assertEquals(TableActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("100", app.getUid());
        // Lets 2500 ms pass so that a repeated automatic login or a late second start would have
        // shown up.
        long end = System.currentTimeMillis() + 2500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, WEB.count("CheckLoginLeader1102"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // left for the main screen (it finishes when paused): a late IM answer no longer reaches it
        c.pause().stop().destroy();
        // Destroying the screen unbinds its single IM service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // LOGIN_OK is posted on the default EventBus, as the IM sign-in reports success, yet
        // nothing is started.
        EventBus.getDefault().post(LoginEvent.LOGIN_OK);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
