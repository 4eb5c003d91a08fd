/*
 * Drives the main tabbed screen under Robolectric in a principal's session. The tests check three
 * things: starting the screen loads the teacher and class lists into the application object and
 * starts the background service; each tab button switches the title and the shown fragment; and
 * the broadcasts the screen listens for hide or show its top and bottom bars, or finish it.
 * start() builds the screen with the extras a login hands over. shown() checks that a support
 * fragment is both attached and visible.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.fragments.ChatFragment;
import com.Calvibex.Leader.fragments.ContactsFragment;
import com.Calvibex.Leader.hyphenate.chatui.ui.ConversationListFragment;
import com.Calvibex.Leader.services.BackgroundServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

    private CalviBexApp app;

    @Before
    public void session() {
        app = TestEnv.principal();
        // The first test waits for both lists to become non-null, so they must start out null or
        // the wait would pass before anything loaded.
        app.setTeachers(null);
        app.setClasses(null);
    }

    /** Started as LoginActivity starts it after a principal's login. */
    static TableActivity start() {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TableActivity.class)
                .putExtra("from", (String) null).putExtra("conflict", false).putExtra("account_removed", false);
        // setup() runs create, start, resume and visible, so the views and any fragment committed
        // during creation exist once it returns.
        return Robolectric.buildActivity(TableActivity.class, i).setup().get();
    }

    private static String title(TableActivity a) {
        return ((TextView) a.findViewById(R.id.toptitle)).getText().toString();
    }

    /** The tab's fragment is attached and visible. */
    static boolean shown(TableActivity a, Class<?> tab) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment can sit in the manager's list while hidden, so visibility is checked as
            // well as type.
            if (tab.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    @Test
    public void startFillsTheSessionListsAndStartsTheService() {
        // Canned answers for the two web methods the screen calls on start, each a JSON array of
        // one record.
        WEB.answer("GetTeacherByT", "[{\"uid\":\"101\",\"truename\":\"李老师\",\"title\":\"教师\",\"imageurl\":\"\",\"fmobile\":\"\"}]");
        WEB.answer("GetClassBabyByTeacher", "[{\"classid\":\"7\",\"classname\":\"大一班\",\"classbaby\":[{\"uid\":\"201\",\"babyname\":\"小明\"}]}]");
        TableActivity a = start();
        // The loads complete after start() returns, so the test polls until each list is set
        // before reading it.
        waitUntil(() -> app.getTeachers() != null && app.getClasses() != null);
        assertEquals("李老师", app.getTeachers().get(0).getTruename());
        assertEquals("小明", app.getClasses().get(0).getClassbaby().get(0).getBabyname());
        // The teacher request carries the session's synnum, and the class request is keyed by the
        // signed-in uid, 100 here.
        assertEquals("9|pw", WEB.last("GetTeacherByT").field("synnum"));
        assertEquals("100", WEB.last("GetClassBabyByTeacher").field("uid"));
        // A positive width shows the screen stored one in the application object.
        assertTrue(app.gethWidth() > 0);
        boolean started = false;
        // Drains every recorded service start, since the background service need not be the first
        // one started.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            started |= BackgroundServices.class.getName().equals(s.getComponent().getClassName());
        }
        assertTrue(started);
        assertEquals("首页", title(a));
    }

    @Test
    public void tabsShowTheirFragmentsAndTheTitleBarOpensMe() {
        TableActivity a = start();
        // The title changes at once on a click, but the fragment appears only after its
        // transaction runs, hence the wait.
        a.findViewById(R.id.table_tab_message).performClick();
        assertEquals("消息", title(a));
        waitUntil(() -> shown(a, ConversationListFragment.class));
        a.findViewById(R.id.table_tab_chat).performClick();
        // The chat tab uses the framework fragment manager and its own container, table_chat,
        // which replaces table_content rather than sharing it.
        waitUntil(() -> a.getFragmentManager().findFragmentById(R.id.table_chat) instanceof ChatFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.table_chat).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.table_content).getVisibility());
        a.findViewById(R.id.table_tab_contacts).performClick();
        assertEquals("通讯录", title(a));
        // Leaving the chat tab hides its container again.
        assertEquals(View.GONE, a.findViewById(R.id.table_chat).getVisibility());
        waitUntil(() -> shown(a, ContactsFragment.class) && !shown(a, ConversationListFragment.class));

        // The title bar's table_me view opens MeInformation; only the started intent is checked.
        a.findViewById(R.id.table_me).performClick();
        assertEquals(MeInformation.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void barsHideAndShowOnBroadcastsAndUnloginFinishes() {
        TableActivity a = start();
        View top = a.findViewById(R.id.table_top);
        View bottom = a.findViewById(R.id.table_bottom);
        // Each broadcast action is delivered through the looper, so every resulting state is
        // awaited rather than asserted at once.
        a.sendBroadcast(new Intent("hidetopandbottom"));
        waitUntil(() -> top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);
        a.sendBroadcast(new Intent("showtopandbottom"));
        waitUntil(() -> top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);
        // unlogin makes the screen finish itself.
        a.sendBroadcast(new Intent("unlogin"));
        waitUntil(a::isFinishing);
    }
}
