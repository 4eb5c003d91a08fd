/*
 * Covers the leave summary list and its drill-down. LeaveActivity sends GetLeaveCount with the
 * session's synnum and comid and shows one row per child. Pull-to-refresh asks again and replaces
 * the rows. A row click starts LeaveDetailActivity with that child's bid and classid, and the
 * detail screen uses the id to fetch GetLeaveDetails. With no answer the list stays empty and back
 * still closes the screen.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class LeaveActivityTest {

    /**
     * Two children in different classes: the first test checks row 1 and the detail test opens row
     * 0.
     */
    private static final String TWO = "[{\"bid\":\"31\",\"classid\":\"7\",\"classname\":\"大一班\",\"babyname\":\"小明\",\"num\":\"2\"},"
            + "{\"bid\":\"32\",\"classid\":\"8\",\"classname\":\"中二班\",\"babyname\":\"小红\",\"num\":\"1\"}]";

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Asks the adapter for a fresh view of the row, so the check reads what the adapter binds for
     * that position, whatever is on screen.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsChildrenOnLeaveAndRefreshes() {
        WEB.answer("GetLeaveCount", TWO);
        LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        assertEquals("9,pw", await("GetLeaveCount").field("synnum"));
        assertEquals("9", WEB.last("GetLeaveCount").field("comid"));
        ListView list = a.findViewById(R.id.listView_leave);
        // The reply is handled asynchronously, so right after setup the adapter may still be null
        // or empty.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("中二班", text(list, 1, R.id.className));
        // R.id.number is bound to babyname.
        assertEquals("小红", text(list, 1, R.id.number));

        WEB.answer("GetLeaveCount", "[{\"bid\":\"33\",\"classid\":\"7\",\"classname\":\"大一班\",\"babyname\":\"小刚\",\"num\":\"5\"}]");
        PtrClassicFrameLayout ptr = a.findViewById(R.id.leave_ptrlayout);
        ptr.autoRefresh();
        // Waiting on both the request count and the row count makes sure the one-row reply has
        // replaced the two old rows before the check.
        waitUntil(() -> WEB.count("GetLeaveCount") == 2 && list.getAdapter().getCount() == 1);
        // R.id.rank shows num, which is 5 for the new child.
        assertEquals("5", text(list, 0, R.id.rank));
    }

    @Test
    public void aRowOpensThatChildsLeaveRecords() {
        WEB.answer("GetLeaveCount", TWO);
        LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView_leave);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LeaveDetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 0's bid travels as the babyid extra, together with its classid.
        assertEquals("31", open.getStringExtra("babyid"));
        assertEquals("7", open.getStringExtra("classid"));

        WEB.answer("GetLeaveDetails", "{\"ds\":[{\"bname\":\"小明\",\"starttime\":\"2026-12-01 08:00:00\",\"endtime\":\"2026-12-02 17:00:00\",\"content\":\"发烧\"},"
                + "{\"bname\":\"小明\",\"starttime\":\"2026-12-10 08:00:00\",\"endtime\":\"2026-12-10 17:00:00\",\"content\":\"家里有事\"}]}");
        LeaveDetailActivity d = Robolectric.buildActivity(LeaveDetailActivity.class, open).setup().get();
        // The detail screen sends the babyid extra as bid.
        assertEquals("31", await("GetLeaveDetails").field("bid"));
        ListView records = d.findViewById(R.id.listView_detail);
        waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2);
        assertEquals("小明请假详情", ((TextView) d.findViewById(R.id.whosleave)).getText().toString());
        // Each record shows only the day part of its start and end times, joined by a slash, so
        // the clock times are dropped.
        assertEquals("2026-12-01/2026-12-02", text(records, 0, R.id.tv_time));
        assertEquals("家里有事", text(records, 1, R.id.tv_content));
    }

    @Test
    public void aFailingServerLeavesTheScreenUsable() {
        // Nothing is answered for GetLeaveCount here, so the request fails.
        LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        await("GetLeaveCount");
        ListView list = a.findViewById(R.id.listView_leave);
        // After the failure an adapter is still set, just with no rows.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        a.findViewById(R.id.back).performClick();
        assertEquals(true, a.isFinishing());
    }
}
