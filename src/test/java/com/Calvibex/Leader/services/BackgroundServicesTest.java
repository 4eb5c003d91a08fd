package com.Calvibex.Leader.services;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.TableActivity;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.hyphenate.chatui.ui.ConversationListFragment;
import com.Calvibex.Leader.utils.PushUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import stubs.SocketStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private CalviBexApp app;
    /**
     * Kept in a field so stop() destroys it even when an assertion fails partway through.
     */
    private ServiceController<BackgroundServices> service;

    @Before
    public void session() {
        app = TestEnv.principal();
        // all() and the checks read through app.db, so it is set before every test.
        app.db = app.createDbUtil();
    }

    @After
    public void stop() {
        // The timer test destroys the service itself and sets this to null, so it is not destroyed
        // twice.
        if (service != null) service.destroy();
    }

    /**
     * Rows of the given table whose uid is "100". The checked exceptions of findAll are wrapped so
     * callers need not declare them.
     */
    private static List<Object> all(CalviBexApp app, Class<?> table) {
        try {
            return app.db.findAll(Selector.from(table).where("uid", "=", "100"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pullsNoticesAndCheckInNoticesIntoTheDatabaseAndTheNewContentCount() {
        WEB.answer("GetNoticeByRid_Type", "[{\"id\":\"61\",\"sendid\":\"300\",\"sendname\":\"张老师\",\"sendtime\":\"2026-12-17 09:00:00\",\"scontent\":\"开会|下午三点\",\"type\":\"notice\"}]");
        WEB.answer("GetTeacherAllContentCount", "5");
        // The count starts at 3 and the web answers 5, so the new-content count expected below is
        // 5 - 3 = 2.
        CalviBexApp.dynamicnum = 3;
        service = Robolectric.buildService(BackgroundServices.class).create();
        // The single answered notice must land once in each of the two tables.
        waitUntil(() -> all(app, ChatKeng.class).size() == 1 && all(app, ChatCardKeng.class).size() == 1);
        List<String> types = new ArrayList<>();
        for (stubs.WebStandIn.Request r : WEB.requests()) {
            // Records each notice request as "type:rid". Both type 3 and type 2 must have been
            // asked for with rid 100.
            if (r.method.equals("GetNoticeByRid_Type")) types.add(r.field("type") + ":" + r.field("rid"));
        }
        assertTrue(types.toString(), types.contains("3:100") && types.contains("2:100"));
        assertEquals("开会|下午三点", ((ChatKeng) all(app, ChatKeng.class).get(0)).getScontent());
        assertEquals("2026-12-17 09:00:00", ((ChatCardKeng) all(app, ChatCardKeng.class).get(0)).getSendtime());
        waitUntil(() -> CalviBexApp.dynamicnum == 5);
        assertEquals(2, CalviBexApp.newdynamicnum);
        waitUntil(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("youhavenewdynamic".equals(i.getAction())) return true;
            }
            return false;
        });

        // the pulled notice (no noticeType in the answer) is a school notice in the 消息 tab's header
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationListFragment()).commitNow();
        // The header shows the part of "开会|下午三点" after the '|', and a badge of 1 for the one
        // stored notice.
        assertEquals("下午三点", ((TextView) host.findViewById(R.id.notice_lastinfo)).getText().toString());
        assertEquals("1", ((TextView) host.findViewById(R.id.notice_littlecurcle)).getText().toString());
    }

    @Test
    public void aPushedChatLineIsStoredAcknowledgedAndShownInTheChatTab() throws Exception {
        SocketStandIn socket = TestEnv.socket();
        TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
        // The chat tab is opened before the service starts, so its list is on screen when the
        // pushed line arrives.
        main.findViewById(R.id.table_tab_chat).performClick();
        service = Robolectric.buildService(BackgroundServices.class).create();
        assertTrue(socket.awaitClient(5000));
        // The pushed line packs its fields behind the prefixes sid:, sn:, sc:, st:, type: and rm:.
        // The rm value 77 must come back to the socket as the acknowledgement "c:77".
        socket.push("sid:300sn:张老师sc:明天见st:2026-12-17 10:00:00type:textrm:77");
        waitUntil(() -> all(app, OutlineRecord.class).size() == 1);
        OutlineRecord r = (OutlineRecord) all(app, OutlineRecord.class).get(0);
        assertEquals("300", r.getRId());
        assertEquals("明天见", r.getContent());
        assertNotNull(socket.waitFor("c:77", 3000));
        ListView chats = main.findViewById(R.id.chat_list);
        // The list must grow to five rows. The pushed sender is then read from position 4.
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 5);
        assertEquals("张老师", TestEnv.cell(chats, 4, R.id.chatlits_name));

        // A type:notice push is stored as a ChatKeng with noticeType 3, not as an OutlineRecord.
        socket.push("sid:300sn:张老师sc:放学提前st:2026-12-17 11:00:00type:noticerm:78");
        waitUntil(() -> all(app, ChatKeng.class).size() == 1);
        assertEquals(1, app.db.count(Selector.from(ChatKeng.class).where("noticeType", "=", 3)));
    }

    @Test
    public void anEmptyCountIsSkippedAndTheTimersStopWithTheService() throws Exception {
        WEB.answer("GetTeacherAllContentCount", "");
        CalviBexApp.dynamicnum = 3;
        // Snapshot of the live threads, so that only the threads started by creating the service
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        service = Robolectric.buildService(BackgroundServices.class).create();
        TestEnv.await("GetTeacherAllContentCount");
        // The empty answer leaves the count at its starting value of 3.
        assertEquals(3, CalviBexApp.dynamicnum);
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number. Creating the service must
            // start exactly three of them, and each must end within 2 s of destroy.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
        }
        assertEquals(3, timers.size());
        service.destroy();
        service = null;
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    /**
     * One JSON chat line from sender 300, with its content Base64-encoded.
     */
    private static String chat(String id, String type, String content) {
        return "{\"id\":\"" + id + "\",\"sendid\":\"300\",\"sendname\":\"张老师\",\"type\":\"" + type
                + "\",\"scontent\":\"" + Base64.getEncoder().encodeToString(content.getBytes()) + "\"}";
    }

    @Test
    public void pulledChatLinesAreAllStoredWithTheVoiceDurationThenMarkedReadWithTheirSynnum() throws Exception {
        String voice = "https://app.example/voice/30.amr";
        // Gives the voice file a duration of 3000 ms. The stored record's content is then expected
        // as "3," plus the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        StringBuilder batch = new StringBuilder("[" + chat("30", "record", voice));
        for (int i = 31; i < 35; i++) batch.append(",").append(chat("" + i, "text", "第" + i + "条"));
        WEB.answer("GetSlms1013", batch + "]");
        // getSlms is called directly, without the service, and uses the app's synnum.
        PushUtil.getSlms("100", new Handler(Looper.getMainLooper()), app.db, app, app.getSynnum());
        stubs.WebStandIn.Request read = TestEnv.await("UpdateSlms1013");
        // All five ids are marked read in one request, joined in arrival order.
        assertEquals("30,31,32,33,34", read.field("id"));
        assertEquals("9,pw", read.field("synnum"));
        assertEquals(5, all(app, OutlineRecord.class).size());
        // The single "record" line is the row stored with type 2.
        OutlineRecord record = app.db.findFirst(Selector.from(OutlineRecord.class).where("type", "=", 2));
        assertEquals("3," + voice, record.getContent());
    }
}
