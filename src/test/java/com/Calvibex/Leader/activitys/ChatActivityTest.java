package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.SocketStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private CalviBexApp app;
    private SocketStandIn socket;
    private DbUtils db;
    /**
     * Holds the controller of the latest open() so leave() destroys the activity that is currently
     * open.
     */
    private ActivityController<ChatActivity> chat;

    @Before
    public void session() {
        app = TestEnv.principal();
        socket = TestEnv.socket();
        // Clearing stops waitFor from matching frames left over from an earlier test.
        socket.clear();
        db = app.createDbUtil();
    }

    /** An unread line from a peer as the background service stores it. */
    public static OutlineRecord offline(String rid, String rn, String content, String time) {
        OutlineRecord r = new OutlineRecord();
        // The id is peer id plus time, so two lines from one peer with the same time would share
        // an id.
        r.set_id(rid + time);
        r.setUid("100");
        r.setRId(rid);
        r.setRName(rn);
        r.setContent(content);
        r.setTime(time);
        // 1 is the value the adapter draws on the left as the peer's line, as the last assertion
        // of the first test shows for row 1.
        r.setSendOrRecieve(1);
        return r;
    }

    private ChatActivity open() {
        // The rid extra selects whose stored lines are loaded, and rn becomes the title.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("rid", "200").putExtra("rn", "李老师");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chat.get();
    }

    /** Leaves the chat, so no later test finds it open. */
    @After
    public void leave() {
        // The first test calls this itself and then open() assigns a new controller, so the @After
        // call destroys the second chat, not the first one again.
        chat.pause().stop().destroy();
    }

    @Test
    public void showsTheStoredMessagesWithThePeerAndSendsAText() throws Exception {
        db.save(offline("200", "李老师", "明天开会", "2026-12-01 09:00:00"));
        // This line belongs to peer id 300, so a count of 2 below proves the list is filtered on
        // rId.
        db.save(offline("300", "张妈妈", "别的会话", "2026-12-01 09:30:00"));
        db.save(offline("200", "李老师", "请准时", "2026-12-01 10:00:00"));
        ChatActivity a = open();
        ListView list = a.findViewById(R.id.chat_msglist);
        assertEquals("李老师", ((TextView) a.findViewById(R.id.toptitle)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("请准时", cell(list, 1, R.id.chat_msg_content));
        // Opening the chat leaves no record of this peer with flag 0.
        assertEquals(0, db.count(Selector.from(OutlineRecord.class).where("rId", "=", "200").and("flag", "=", 0)));

        ((EditText) a.findViewById(R.id.chat_et)).setText("收到");
        a.findViewById(R.id.chat_send).performClick();
        // waitFor returns the whole frame holding the text; the frame runs the sender id and name,
        // peer id and name, content and type together with no separators between keys.
        assertEquals("sid:100sn:王园长rid:200rn:李老师c:收到type:text", socket.waitFor("c:收到", 5000));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("收到", cell(list, 2, R.id.chat_msg_content));
        assertEquals("", ((EditText) a.findViewById(R.id.chat_et)).getText().toString());

        // the sent line is kept: opened again, it is there, on the principal's side
        leave();
        // A fresh activity rebuilds the list from the database, so a count of 3 proves the sent
        // line was stored.
        ListView again = open().findViewById(R.id.chat_msglist);
        assertEquals(3, again.getAdapter().getCount());
        LinearLayout mine = (LinearLayout) again.getAdapter().getView(2, null, again);
        assertEquals("收到", ((TextView) mine.findViewById(R.id.chat_msg_content)).getText().toString());
        // Masking with HORIZONTAL_GRAVITY_MASK drops any vertical gravity bits before comparing.
        assertEquals(Gravity.RIGHT, mine.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, ((LinearLayout) again.getAdapter().getView(1, null, again)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void aLineFromThePeerShowsAndIsStoredWhileTheChatIsOpen() throws Exception {
        ChatActivity a = open();
        ListView list = a.findViewById(R.id.chat_msglist);
        assertTrue(socket.awaitClient(5000));
        // This frame comes from sender 300, not the open peer, and must not appear; the next one
        // also carries rm:77.
        socket.push("sid:300sn:张妈妈sc:别的会话st:2026-12-01 15:00:00type:text");
        socket.push("sid:200sn:李老师sc:下午好st:2026-12-01 15:00:00type:textrm:77");
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The wait ends at the first row, so exactly one row here means the frame from 300 was not
        // shown.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("下午好", cell(list, 0, R.id.chat_msg_content));
        List<OutlineRecord> stored = db.findAll(Selector.from(OutlineRecord.class).where("rId", "=", "200"));
        assertEquals(1, stored.size());
        assertEquals("下午好", stored.get(0).getContent());
        // acknowledged as the background service acknowledges the lines it stores
        assertEquals("sid:100sn:王园长rid:200rn:李老师c:77token:type:ran^dom1comid:5", socket.waitFor("c:77", 5000));
    }
}
