/*
 * Covers the repair list screen, which has two ViewPager tabs, each a fragment holding its own
 * ListView. GetAllBaoXiu returns every repair and the screen splits them by jindu: in these
 * replies "3" goes to the solved tab and "1" and "2" go to the unsolved one. The tests check the
 * split, the tab buttons following the pager page, opening a repair, pull-to-refresh, and that a
 * recreated activity loads and splits the list again. repair() is also used by RepiarActivityTest
 * to build its input.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.Leader.Baoxiu;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.fragments.IsSolveFragment;
import com.Calvibex.Leader.fragments.UnSolveFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class RepiarTypeActivityTest {

    /**
     * Builds one repair's JSON with a fixed model, description, empty imgurl, times, place and
     * reporter; only id, progress and title vary.
     */
    static String repair(String id, String jindu, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"xinghao\":\"X1\",\"bxintro\":\"坏了\",\"imgurl\":\"\",\"jindu\":\"" + jindu
                + "\",\"bxtime\":\"2026-05-01 09:00:00\",\"wgtime\":\"2026-05-03 17:00:00\",\"dizhi\":\"大一班\",\"bxuname\":\"李老师\"}";
    }

    private RepiarTypeActivity a;

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Returns null until a fragment of that class is attached and has a view, so callers wait on
     * it before reading the adapter.
     */
    private ListView list(Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.classrepiar);
            }
        }
        return null;
    }

    private static int background(int id, RepiarTypeActivity a) {
        // Returns the drawable resource the view's background was created from, which is how the
        // selected tab is told apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splitsRepairsIntoUnsolvedAndSolvedTabs() {
        // Ids 1 and 3 have jindu 1 and 2 and id 2 has jindu 3, which gives two unsolved rows and
        // one solved row.
        WEB.answer("GetAllBaoXiu", "{\"ds\":[" + repair("1", "1", "空调") + "," + repair("2", "3", "门锁") + ","
                + repair("3", "2", "水管") + "]}");
        a = Robolectric.buildActivity(RepiarTypeActivity.class).setup().get();
        assertEquals("9|pw", await("GetAllBaoXiu").field("synnum"));
        waitUntil(() -> list(UnSolveFragment.class) != null && list(IsSolveFragment.class) != null);
        ListView unsolved = list(UnSolveFragment.class);
        assertEquals(2, unsolved.getAdapter().getCount());
        assertEquals(1, list(IsSolveFragment.class).getAdapter().getCount());

        ViewPager vp = a.findViewById(R.id.vp);
        // The unsolved button selects pager page 1 and takes the checked background; moving the
        // pager to page 0 swaps both backgrounds.
        a.findViewById(R.id.unsolve).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(R.drawable.chatsetting_check, background(R.id.unsolve, a));
        vp.setCurrentItem(0);
        assertEquals(R.drawable.chatsetting_check, background(R.id.issolve, a));
        assertEquals(R.drawable.chatsetting_normal, background(R.id.unsolve, a));

        // The first unsolved row is repair id 1, and it opens with type 0.
        shadowOf(unsolved).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(RepiarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("type", -1));
        assertEquals("1", ((Baoxiu) open.getSerializableExtra("baoxiu")).getId());

        ((PtrClassicFrameLayout) ((View) unsolved.getParent())).autoRefresh();
        // autoRefresh on the list's pull-to-refresh parent must trigger a second GetAllBaoXiu.
        waitUntil(() -> WEB.count("GetAllBaoXiu") == 2);
    }

    @Test
    public void aRecreatedScreenListsTheRepairsAgain() {
        WEB.answer("GetAllBaoXiu", "{\"ds\":[" + repair("1", "1", "空调") + "," + repair("2", "3", "门锁") + "]}");
        ActivityController<RepiarTypeActivity> c = Robolectric.buildActivity(RepiarTypeActivity.class).setup();
        await("GetAllBaoXiu");
        // recreate tears the activity down and builds a new one, which must request the list again
        // and fill both tabs from scratch.
        a = c.recreate().get(); // turned, or brought back after the system let it go
        await("GetAllBaoXiu", 2);
        waitUntil(() -> list(UnSolveFragment.class) != null && list(IsSolveFragment.class) != null);
        // One jindu 1 repair and one jindu 3 repair give one row on each tab.
        assertEquals(1, list(UnSolveFragment.class).getAdapter().getCount());
        assertEquals(1, list(IsSolveFragment.class).getAdapter().getCount());
    }
}
