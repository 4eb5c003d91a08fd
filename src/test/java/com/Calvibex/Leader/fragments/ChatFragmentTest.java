/*
 * Exercises the conversation list fragment, hosted alone in a plain Activity. session() stores
 * three offline messages from two peers in the local xUtils database, and show() attaches the
 * fragment and waits for the expected row count. In both tests rows 0 to 3 are fixed helper rows,
 * followed by one row per peer. The tests check names, last messages, unread badges and the screen
 * each row opens. They also check that reading a chat clears its badge and that a swipe deletes a
 * peer's session but not a fixed row.
 */
package com.Calvibex.Leader.fragments;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static com.Calvibex.Leader.activitys.ChatActivityTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.CardNoticeActivityNew;
import com.Calvibex.Leader.activitys.ChatActivity;
import com.Calvibex.Leader.activitys.GroupNoticeActivity;
import com.Calvibex.Leader.activitys.HaveKeyWordActivity;
import com.Calvibex.Leader.activitys.NoticeActivityNew2;
import com.Calvibex.Leader.entrys.ChatHistory;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private CalviBexApp app;
    private DbUtils db;
    private ActivityController<Activity> host;
    private ListView list;

    @Before
    public void session() throws Exception {
        app = TestEnv.principal();
        // Set by hand because no main screen runs here to store a width.
        app.sethWidth(40);
        db = app.createDbUtil();
        // Two messages from peer 200 and one from 300, so their badges should read 2 and 1.
        db.save(offline("200", "李老师", "明天开会", "2026-12-01 09:00:00"));
        db.save(offline("200", "李老师", "请准时", "2026-12-01 10:00:00"));
        db.save(offline("300", "张妈妈", "孩子发烧了", "2026-12-01 11:00:00"));
    }

    /** The list in a screen of its own, as the main screen's 会话 tab shows it. */
    private void show(int rows) {
        // setup() brings the host to resumed, so the commitNow below builds the fragment's views
        // at once.
        host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commitNow();
        list = host.get().findViewById(R.id.chat_list);
        // The count alone is not enough: the swipe test reads row 4 through getChildAt, so at
        // least five rows must be laid out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() >= 5);
    }

    private String badge(int row) {
        View b = list.getAdapter().getView(row, null, list).findViewById(R.id.chatlist_littlecurcle);
        // null stands for a hidden badge, while a visible badge with no text returns an empty
        // string.
        return b.getVisibility() == View.VISIBLE ? ((android.widget.TextView) b).getText().toString() : null;
    }

    private Intent open(int row) {
        shadowOf(list).performItemClick(row);
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void fixedRowsAndOneSessionPerPeerWithUnreadBadgesEachOpeningItsScreen() throws Exception {
        ChatKeng notice = new ChatKeng();
        notice.setId("n1");
        notice.setUid("100");
        // The content holds a title and a body split by |, and the row shows the body.
        notice.setScontent("放假通知|明天放假");
        notice.setSendtime("2026-12-01 08:00:00");
        db.save(notice);
        // A null peer with a Q_id makes a group message; it feeds the group helper row and adds no
        // peer row, so the count stays 6.
        OutlineRecord group = offline(null, "王老师", "群里好", "2026-12-01 08:30:00");
        group.setQ_id("5");
        db.save(group);
        // One intercepted-word record, which the intercept row later hands on in the wordlist
        // extra.
        WEB.answer("getLmsList", "{\"x\":[{\"scontent\":\"不文明用语\",\"sendname\":\"张三\",\"uname\":\"李四\",\"sendtime\":\"2026-12-01 08:00:00\"}]}");
        show(6);
        // The fragment asks getLmsList when shown, with synnum in the comma form.
        assertEquals("9,pw", await("getLmsList").field("synnum"));

        assertEquals("通知助手", cell(list, 0, R.id.chatlits_name));
        assertEquals("明天放假", cell(list, 0, R.id.chatlist_lastinfo));
        assertEquals("1", badge(0));
        assertEquals("接送助手", cell(list, 1, R.id.chatlits_name));
        assertNull(badge(1));
        assertEquals("拦截助手", cell(list, 2, R.id.chatlits_name));
        assertEquals("群助手", cell(list, 3, R.id.chatlits_name));
        // The group helper's badge is visible but shows no number.
        assertEquals("", badge(3));
        assertEquals("张妈妈", cell(list, 4, R.id.chatlits_name));
        assertEquals("1", badge(4));
        assertEquals("李老师", cell(list, 5, R.id.chatlits_name));
        // Peer 200's row shows the later of its two messages.
        assertEquals("请准时", cell(list, 5, R.id.chatlist_lastinfo));
        assertEquals("2", badge(5));

        assertEquals(NoticeActivityNew2.class.getName(), open(0).getComponent().getClassName());
        assertEquals(CardNoticeActivityNew.class.getName(), open(1).getComponent().getClassName());
        Intent words = open(2);
        assertEquals(HaveKeyWordActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(1, words.getParcelableArrayListExtra("wordlist").size());
        assertEquals(GroupNoticeActivity.class.getName(), open(3).getComponent().getClassName());
        // Peer 200's row passes its id and name as rid and rn.
        Intent chat = open(5);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("200", chat.getStringExtra("rid"));
        assertEquals("李老师", chat.getStringExtra("rn"));

        // read in the chat, the session's badge goes
        host.pause();
        Robolectric.buildActivity(ChatActivity.class, chat).setup().pause();
        host.resume();
        waitUntil(() -> badge(5) == null);
        assertEquals("1", badge(4));
    }

    private void swipeAndTapDelete(int row) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        View r = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, move to 150, up at 100: a leftward drag of 200 px that opens the row's
        // menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        // The row's second child is its menu, and the menu's first child is the delete button.
        View menu = ((ViewGroup) r).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
    }

    @Test
    public void aSessionIsDeletedBySwipeButAFixedRowIsRefused() throws Exception {
        show(6);
        swipeAndTapDelete(4);
        // Deleting peer 300 drops one row and removes its history from the database.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("李老师", cell(list, 4, R.id.chatlits_name));
        assertEquals(0, db.count(Selector.from(ChatHistory.class).where("rid", "=", "300")));

        // Row 3 is the group helper, a fixed row that refuses deletion with a toast and stays in
        // place.
        swipeAndTapDelete(3);
        assertEquals("此项不可删除", ShadowToast.getTextOfLatestToast());
        assertEquals("群助手", cell(list, 3, R.id.chatlits_name));
        assertEquals(5, list.getAdapter().getCount());
    }
}
