/*
 * Tests the notice screens and holds helpers that other activity tests reuse: text reads a bound
 * row or a view, menu opens the title-bar popup and returns what a chosen item started, and
 * refresh pulls to refresh and waits for the header to settle. The tests follow the user's own
 * notices from cache to server and into one notice. They also cover the school's notices from the
 * menu, including an empty reply, and the send flow through receiver picking and forwarded results
 * to the final toast.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.entrys.NoticeEntry;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * scontent holds title and body split at the bar: lists show the part before it, the detail
     * screen the part after it, and lbbnum is the read count.
     */
    static final String ONE = "[{\"scontent\":\"开会|三点开会\",\"sendname\":\"李老师\",\"sendtime\":\"2026-12-01 08:30:00\",\"lbbnum\":\"3\"}]";

    /**
     * Asks the adapter for a fresh view of the row, so the check reads what is bound for that
     * position.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Requires the menu button to be visible, clicks the chosen popup item and returns the intent
     * it started, consuming it.
     */
    static Intent menu(NoticeActivity a, int item) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.done).getVisibility());
        a.findViewById(R.id.done).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Pulls to refresh and lets the header close (its animation would repost itself forever in a later idle). */
    static void refresh(PtrClassicFrameLayout ptr, ListView list) {
        ptr.autoRefresh();
        // Waiting first for the header to push the list down makes sure the refresh has begun
        // before waiting for it to end.
        waitUntil(() -> list.getTop() > 0);
        waitUntil(() -> list.getTop() == 0 && !ptr.isRefreshing());
        // Moving the clock one second on lets the closing animation run out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // An always-true condition just runs whatever is queued now.
        waitUntil(() -> true);
    }

    @Test
    public void myNoticesShowTheCacheThenTheServersAndOpenOne() {
        TestEnv.principal();
        // Without the bar the notice has no title part, and the reopened list shows it under a
        // fallback title.
        WEB.answer("GetNoticeBySid", ONE.replace("开会|", ""));
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Two requests are made before the test goes on.
        assertEquals("100", await("GetNoticeBySid", 2).field("sid"));
        // For notices, synnum joins comid and password with a bar rather than a comma.
        assertEquals("9|pw", WEB.last("GetNoticeBySid").field("synnum"));
        a.finish();
        WEB.clear();
        // The second screen starts with no answers: it first shows the row stored by the first
        // screen, then its own request fails and the row stays.
        a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.noticelistview);
        assertEquals("通知：通知", text(list, 0, R.id.notice_title));
        waitUntil(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());

        WEB.answer("GetNoticeBySid", ONE);
        refresh(a.findViewById(R.id.notice_ptrlayout), list);
        assertEquals("通知：开会", text(list, 0, R.id.notice_title));
        assertEquals("阅读  3次", text(list, 0, R.id.notice_scan));
        // The time shows a two-digit year and puts the clock time on a second line.
        assertEquals("26-12-01\n08:30:00", text(list, 0, R.id.notice_time));

        shadowOf(list).performItemClick(0);
        NoticeItemActivity item = Robolectric.buildActivity(NoticeItemActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The detail shows the part of scontent after the bar.
        assertEquals("三点开会", text(item, R.id.noticeitem_content));
    }

    @Test
    public void theSchoolsNoticesOpenFromTheMenu() throws Exception {
        CalviBexApp app = TestEnv.principal();
        WEB.answer("GetNoticeByTeacher", ONE);
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        CompanyNoticeActivity c = Robolectric.buildActivity(CompanyNoticeActivity.class, menu(a, R.id.dynamic_sendspeech)).setup().get();
        // The school's notices are asked for by comid.
        assertEquals("9", await("GetNoticeByTeacher").field("comid"));
        ListView list = c.findViewById(R.id.noticelistview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("开会", text(list, 0, R.id.notice_title));
        shadowOf(list).performItemClick(0);
        assertEquals(NoticeItemActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        // no notices any more: the list empties; another user's stored notices stay
        NoticeEntry other = new NoticeEntry();
        other.setUid("200");
        app.db.save(other);
        // A reply of 0 means there are no notices.
        WEB.answer("GetNoticeByTeacher", "0");
        refresh(c.findViewById(R.id.notice_ptrlayout), list);
        assertEquals(0, list.getAdapter().getCount());
        // The one row left is the other user's.
        assertEquals(1, app.db.findAll(Selector.from(NoticeEntry.class)).size());
    }

    @Test
    public void theMenuSendsANoticeToChosenPeopleAndToastsTheResult() {
        TestEnv.principal();
        WEB.answer("GetNoticeBySid", "[]");
        // Scripts the staff and class lists that the receiver picker loads.
        SendNoticeTypeActivityTest.staffAndClasses();
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Intent toSend = menu(a, R.id.dynamic_uploadphoto);
        SendNoticeActivity first = Robolectric.buildActivity(SendNoticeActivity.class, toSend).setup().get();
        // Started without receivers, SendNoticeActivity hands over to the picker and finishes
        // itself.
        assertTrue(first.isFinishing());
        Intent pick = shadowOf(first).getNextStartedActivity();
        // FORWARD_RESULT lets the picker's result go back to NoticeActivity rather than to the
        // finished screen.
        assertTrue((pick.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        SendNoticeTypeActivity p = Robolectric.buildActivity(SendNoticeTypeActivity.class, pick).setup().get();
        ExpandableListView l = SendNoticeTypeActivityTest.picker(p);
        // Picks child 0 of group 1, which becomes the single receiver.
        SendNoticeTypeActivityTest.tap(l, 1, 0);
        p.findViewById(R.id.done).performClick();
        Intent compose = shadowOf(p).getNextStartedActivity();
        SendNoticeActivity s = Robolectric.buildActivity(SendNoticeActivity.class, compose).setup().get();
        assertEquals("接收人：张老师", text(s, R.id.sendnotice_receivers));
        s.findViewById(R.id.done).performClick();
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) s.findViewById(R.id.sendnotice_title)).setText("开会");
        ((TextView) s.findViewById(R.id.sendnotice_content)).setText("三点开会");
        WEB.answer("InsertLms_Notice", "1");
        s.findViewById(R.id.done).performClick();
        assertEquals("开会|三点开会", await("InsertLms_Notice").field("scontent"));
        // rid carries the picked receiver's id, 5 here.
        assertEquals("5", WEB.last("InsertLms_Notice").field("rid"));
        waitUntil(s::isFinishing);

        // Results are passed back by hand: the composer's to the picker, which then finishes, and
        // the picker's to NoticeActivity.
        shadowOf(p).receiveResult(compose, shadowOf(s).getResultCode(), null);
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(toSend, shadowOf(p).getResultCode(), null);
        // Four seconds on the clock let the delayed success toast appear.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        WEB.clear(); // the refresh after sending fails: the waiting dialog closes
        // A result code of 2 also starts a refresh behind a waiting dialog.
        shadowOf(a).receiveResult(toSend, 2, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        waitUntil(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes when the refresh fails as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
