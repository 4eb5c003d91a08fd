/*
 * Checks the school news list and its detail screen: the list request carries the session's comid
 * and synnum, each row shows title and time, and a row tap starts ParkNewsDetailActivity, which
 * fetches that item by id. An empty reply shows the no-news text, and a pull-to-refresh sends a
 * second request whose rows replace it.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
public class ParkNewsActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Builds a fresh row view from the adapter, so it reads what the adapter would bind at that
     * position, not what is on screen.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSchoolsNewsAndARowOpensItsDetail() {
        WEB.answer("GetNewByComId2", "[{\"id\":\"5\",\"title\":\"开学典礼\",\"time\":\"2026-09-01\"},"
                + "{\"id\":\"6\",\"title\":\"秋季运动会\",\"time\":\"2026-10-12\"}]");
        ParkNewsActivity a = Robolectric.buildActivity(ParkNewsActivity.class).setup().get();
        // Both values come from TestEnv.principal; for this method synnum joins them with a bar.
        assertEquals("9", await("GetNewByComId2").field("comid"));
        assertEquals("9|pw", WEB.last("GetNewByComId2").field("synnum"));
        ListView list = a.findViewById(R.id.listView_news);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("秋季运动会", text(list, 1, R.id.news_title));
        assertEquals("2026-10-12", text(list, 1, R.id.news_time));
        // The no-news view is hidden whenever rows are present.
        assertEquals(View.GONE, a.findViewById(R.id.nomessage).getVisibility());

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ParkNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        WEB.answer("GetComNewById", "[{\"id\":\"6\",\"title\":\"秋季运动会\",\"time\":\"2026-10-12\",\"content\":\"请穿运动鞋\"}]");
        // The detail activity is built from the very intent the row tap produced, so the id it
        // sends ("6") is the one carried over from row 1.
        ParkNewsDetailActivity d = Robolectric.buildActivity(ParkNewsDetailActivity.class, open).setup().get();
        assertEquals("6", await("GetComNewById").field("id"));
        // Waits for the content, which is filled only after the detail reply is parsed.
        waitUntil(() -> text(d, R.id.detail_content).length() > 0);
        assertEquals("秋季运动会", text(d, R.id.detail_title));
        assertEquals("2026-10-12", text(d, R.id.detail_time));
        assertEquals("请穿运动鞋", text(d, R.id.detail_content));
    }

    @Test
    public void anEmptyAnswerShowsNoNewsAndARefreshFillsTheList() {
        WEB.answer("GetNewByComId2", "[]");
        ParkNewsActivity a = Robolectric.buildActivity(ParkNewsActivity.class).setup().get();
        View empty = a.findViewById(R.id.nomessage);
        // Becomes visible only after the empty reply is handled.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无园所新闻", ((TextView) empty).getText().toString());

        WEB.answer("GetNewByComId2", "[{\"id\":\"7\",\"title\":\"家长会\",\"time\":\"2026-11-03\"}]");
        ((PtrClassicFrameLayout) a.findViewById(R.id.news_ptrlayout)).autoRefresh();
        ListView list = a.findViewById(R.id.listView_news);
        // Both conditions are needed: the second request shows a refresh was sent, and the count
        // of 1 shows its rows replaced the empty state.
        waitUntil(() -> WEB.count("GetNewByComId2") == 2 && list.getAdapter().getCount() == 1);
        assertEquals("家长会", text(list, 0, R.id.news_title));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
