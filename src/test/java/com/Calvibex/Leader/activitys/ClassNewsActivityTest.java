/*
 * Tests a class's news list read from GetNewsByClassid1: a first page, a cache that fills a
 * reopened screen without a request, pull-to-refresh, paging on scroll, retrying a failed page,
 * opening an item and deleting one after a confirm dialog. The adapter adds one footer row, so n
 * news give a count of n + 1. Scrolling is simulated by calling the activity's onScroll and
 * onScrollStateChanged directly instead of moving the list.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class ClassNewsActivityTest {

    /**
     * One intent with class id 7 is used for every activity built here; it is only read.
     */
    private static final Intent CLASS7 = new Intent().putExtra("classid", "7");

    @Before
    public void session() {
        TestEnv.principal();
    }

    /** The answer {"ds":[...]} with the news ids given. */
    static String news(int... ids) {
        // The prefix is seven characters, so the length check is false for the first item and true
        // afterwards, putting a comma before every item but the first.
        StringBuilder sb = new StringBuilder("{\"ds\":[");
        for (int i : ids) {
            sb.append(sb.length() > 7 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"新闻").append(i)
                    .append("\",\"centent\":\"内容").append(i).append("\",\"lasttime\":\"2026-12-01 08:00:00\",")
                    .append("\"teaname\":\"李老师\",\"teaid\":\"30\",\"imgsrc\":\"\"}");
        }
        return sb.append("]}").toString();
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.news_title)).getText().toString();
    }

    @Test
    public void listIsCachedRefreshedAndPaged() {
        WEB.answer("GetNewsByClassid1", news(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        ClassNewsActivity first = Robolectric.buildActivity(ClassNewsActivity.class, CLASS7).setup().get();
        assertEquals("7", await("GetNewsByClassid1").field("classid"));
        assertEquals("1", WEB.last("GetNewsByClassid1").field("page"));
        ListView firstList = first.findViewById(R.id.classnewslistview);
        waitUntil(() -> firstList.getAdapter().getCount() == 11); // ten news and the footer

        // opened again: the cache shows the news without asking the server
        ClassNewsActivity a = Robolectric.buildActivity(ClassNewsActivity.class, CLASS7).setup().get();
        ListView list = a.findViewById(R.id.classnewslistview);
        // The count is already 11 with no wait, and the request count is still 1, so the rows came
        // from the cache.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(1, WEB.count("GetNewsByClassid1"));

        // The refresh answer puts news 11 first and leaves out news 10, so a new top row shows the
        // refresh was applied.
        WEB.answer("GetNewsByClassid1", news(11, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        ((PtrClassicFrameLayout) a.findViewById(R.id.classnews_ptrlayout)).autoRefresh();
        // A refresh asks for page 1 again.
        assertEquals("1", await("GetNewsByClassid1", 2).field("page"));
        waitUntil(() -> title(list, 0).equals("新闻11"));

        WEB.answer("GetNewsByClassid1", news(10, 12));
        waitUntil(() -> list.getChildCount() > 0); // laid out: the rows fill the list
        // With first 0, visible 11 and total 11 every row is visible, so going idle afterwards
        // loads the next page.
        a.onScroll(list, 0, 11, 11);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", await("GetNewsByClassid1", 3).field("page"));
        // Ten news plus the two of page 2 plus the footer give 13, with news 12 at row 11.
        waitUntil(() -> list.getAdapter().getCount() == 13);
        assertEquals("新闻12", title(list, 11));

        // Clearing drops the registered answers and the recorded requests, so the next await
        // counts from one again.
        WEB.clear(); // page 3 fails, so it is asked again
        a.onScroll(list, 0, 14, 14);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("3", await("GetNewsByClassid1").field("page"));
        a.onScroll(list, 0, 14, 14);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The page number did not advance after the failed load, so the next scroll asks for page
        // 3 again.
        assertEquals("3", await("GetNewsByClassid1", 2).field("page"));
    }

    @Test
    public void aNewsOpensAndIsDeletedAfterConfirming() {
        WEB.answer("GetNewsByClassid1", news(1, 2, 3));
        ClassNewsActivity a = Robolectric.buildActivity(ClassNewsActivity.class, CLASS7).setup().get();
        ListView list = a.findViewById(R.id.classnewslistview);
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // Position 1 is the second news, id 2, whose teaid 30 is sent as zid.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassNewsItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        assertEquals("30", open.getStringExtra("zid"));
        assertEquals("内容2", open.getStringExtra("content"));
        assertEquals(0, open.getIntExtra("where", -1));

        // the second news is deleted; the refreshed list keeps the first
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除这条班级新闻吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        WEB.answer("DelClassContent", "1");
        // The new list is registered before confirming because a successful delete reloads it.
        WEB.answer("GetNewsByClassid1", news(1, 3));
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("2", await("DelClassContent").field("id"));
        // Two news plus the footer.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新闻3", title(list, 1));

        // refused by the server: nothing changes
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The refusal is registered after the dialog opens but before it is confirmed.
        WEB.answer("DelClassContent", "0");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await("DelClassContent", 2);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // Still two list requests: a refused delete does not reload.
        assertEquals(2, WEB.count("GetNewsByClassid1"));
        // The footer is at position 2 of the two-news list, and the listener returns false,
        // leaving that long press unconsumed.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0)); // the footer
    }
}
