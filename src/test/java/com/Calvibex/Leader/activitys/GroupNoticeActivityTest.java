/*
 * Covers GroupNoticeActivity's group list and the group chat it opens. The list comes from
 * GetMyGroup, and each row's last message and unread badge come from OutlineRecord rows saved in
 * the app's database and from lines pushed over a socket. A SocketStandIn shared by the tests is
 * started before each test, and its port is put into CalviBexApp so the app connects to it. The
 * second test pushes lines, opens GroupChatActivity1 and checks the line the chat sends back.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.entrys.OutlineRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SocketStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeActivityTest {

    private static final SocketStandIn SOCKET = new SocketStandIn();
    private CalviBexApp app;

    @Before
    public void sessionAndSocket() throws Exception {
        app = TestEnv.principal();
        // Set before any activity is built, so the app connects to the local server.
        CalviBexApp.SOCKET_SERVER = "127.0.0.1";
        CalviBexApp.SOCKET_PORT2 = SOCKET.start();
    }

    /** A row as the list shows it now. */
    static String shown(ListView list, int row, int id) {
        // getChildAt only covers rows already laid out, and the row index is the child index.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Queues the group list, builds the screen, checks that the request carries uid 100 and waits
     * until the given number of rows is laid out.
     */
    GroupNoticeActivity groups(String answer, int rows) {
        WEB.answer("GetMyGroup", answer);
        GroupNoticeActivity a = Robolectric.buildActivity(GroupNoticeActivity.class).setup().get();
        assertEquals("100", await("GetMyGroup").field("uid"));
        ListView list = a.findViewById(R.id.list_group);
        waitUntil(() -> list.getChildCount() == rows);
        return a;
    }

    @Test
    public void myGroupsShowLastMessageAndUnreadCountAndOneIsDeleted() throws Exception {
        // The database is created before the records are saved.
        app.createDbUtil();
        for (String text : new String[] {"早上好", "开会了"}) {
            OutlineRecord r = new OutlineRecord();
            // Each record's _id is its own text, so the two ids differ.
            r.set_id(text);
            r.setQ_id("12");
            r.setUid("100");
            r.setContent(text);
            r.setTime("2026-12-01 08:00:00");
            app.db.save(r);
        }
        GroupNoticeActivity a = groups("{\"ds\":[{\"q_id\":\"12\",\"title\":\"教研组\"},{\"q_id\":\"13\",\"title\":\"后勤组\"}]}", 2);
        ListView list = a.findViewById(R.id.list_group);
        assertEquals("教研组", shown(list, 0, R.id.chatlits_name));
        // The later record is shown as the last message, and the two records for group 12 give the
        // badge 2.
        assertEquals("开会了", shown(list, 0, R.id.chatlist_lastinfo));
        assertEquals("2", shown(list, 0, R.id.chatlist_littlecurcle));
        // Group 13 has no records, so its badge is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.chatlist_littlecurcle).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("12", chat.getStringExtra("q_id"));
        assertEquals("教研组", chat.getStringExtra("title"));

        WEB.answer("DeleteGroup", "1");
        WEB.answer("GetMyGroup", "{\"ds\":[{\"q_id\":\"12\",\"title\":\"教研组\"}]}");
        // Long-pressing the second row deletes group 13; the request field is "id".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("13", await("DeleteGroup").field("id"));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        WEB.answer("GetMyGroup", "{\"ds\":[]}"); // the last group goes: the list empties
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("12", await("DeleteGroup", 2).field("id"));
        waitUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void aPushedGroupMessageShowsInTheListAndTheChatWhichSendsOne() throws Exception {
        GroupNoticeActivity a = groups("{\"ds\":[{\"q_id\":\"12\",\"title\":\"教研组\"}]}", 1);
        ListView list = a.findViewById(R.id.list_group);
        // Waits up to 5 seconds for the app to connect and send its login line.
        assertTrue(SOCKET.awaitClient(5000));
        assertNotNull(SOCKET.waitFor("type:login", 5000));
        // The sc value becomes the row's last message, and group:12 sends it to group 12.
        SOCKET.push("sid:5sn:张老师sc:下午开会st:2026-12-01 09:00:00type:textgroup:12");
        waitUntil(() -> shown(list, 0, R.id.chatlist_lastinfo).equals("下午开会"));
        assertEquals("1", shown(list, 0, R.id.chatlist_littlecurcle));

        shadowOf(list).performItemClick(0);
        GroupChatActivity1 c = Robolectric.buildActivity(GroupChatActivity1.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView msgs = c.findViewById(R.id.groupchat_list);
        // The chat opens with the one pushed message.
        assertEquals(1, msgs.getAdapter().getCount());
        assertEquals("下午开会", NoticeActivityTest.text(msgs, 0, R.id.groupchat_content));
        // A line pushed while the chat is open appears in the chat.
        SOCKET.push("sid:5sn:张老师sc:三楼会议室st:2026-12-01 09:01:00type:textgroup:12");
        waitUntil(() -> msgs.getAdapter().getCount() == 2);
        assertEquals("三楼会议室", NoticeActivityTest.text(msgs, 1, R.id.groupchat_content));
        // With the chat open, the list's badge for group 12 is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.chatlist_littlecurcle).getVisibility());

        ((TextView) c.findViewById(R.id.groupchat_et)).setText("收到");
        c.findViewById(R.id.groupchat_send).performClick();
        // The sent line uses the same field layout as the pushed lines, with the sender id 100 and
        // the group 12.
        String line = SOCKET.waitFor("sc:收到", 5000);
        assertTrue(line, line.startsWith("sid:100sn:王园长sc:收到st:") && line.endsWith("type:textgroup:12"));
        waitUntil(() -> msgs.getAdapter().getCount() == 3);
        // Sending clears the input and adds the message to the chat.
        assertEquals("", ((TextView) c.findViewById(R.id.groupchat_et)).getText().toString());

        c.findViewById(R.id.groupchat_members).performClick();
        // The members button opens the member screen with the group's id as qid.
        assertEquals("12", shadowOf(c).getNextStartedActivity().getStringExtra("qid"));
    }
}
