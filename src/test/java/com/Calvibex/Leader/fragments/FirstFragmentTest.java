/*
 * Checks the home tab of the main screen, which shows a grid of functions filtered by the
 * principal's rights. Each test sets the rights string, builds TableActivity and reads the grid.
 * It then compares item labels with expected text, taps items and reads the activity each tap
 * starts. The tests cover full rights, where all nineteen items appear, and a two-right filter
 * that keeps only the granted items.
 */
package com.Calvibex.Leader.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {

    /**
     * The screen each position of the full-rights grid should open, in grid order. RankActivity
     * fills positions 4, 5 and 6, and the test tells those three apart by their "where" extra.
     */
    private static final Class<?>[] SCREENS = { PublishInfoActivity.class, FoodActivity.class,
            RepiarTypeActivity.class, ParkNewsActivity.class, RankActivity.class, RankActivity.class,
            RankActivity.class, CheckActivity.class, TeacherCheckActivity.class, ChatSettingActivity.class,
            TeacherRankActivity.class, ParkWatchActivity.class, AllergyActivity.class, LeaveActivity.class,
            AprovedActivity.class, CarLocationActivity.class, ZhaoStudentActivity.class,
            SearchInfoListActivity.class, SearchInfoActivity_result.class };

    /**
     * Set by grid and read by tap, so grid must run before any tap in a test.
     */
    private TableActivity main;

    /** The home tab of the main screen for a principal with these rights. */
    private GridView grid(String apppower) {
        // The rights are set before the activity is built because the grid is filled during setup.
        TestEnv.principal().setApppower(apppower);
        // setup drives the activity through create, start and resume, so the tab's grid already
        // exists when findViewById runs.
        main = Robolectric.buildActivity(TableActivity.class).setup().get();
        return main.findViewById(R.id.gridView_first);
    }

    private static String label(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvname)).getText().toString();
    }

    private Intent tap(GridView grid, int position) {
        // Clicks with no view and with the position as the item id, which is enough to run the
        // grid's item click listener.
        grid.performItemClick(null, position, position);
        // getNextStartedActivity removes the intent it returns, so each tap reads only the screen
        // that its own click started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fullRightsShowAllNineteenFunctionsEachOpeningItsScreen() {
        // "0" stands for full rights here, as the count of 19 on the next lines shows.
        GridView grid = grid("0");
        assertEquals("王园长园长", ((TextView) main.findViewById(R.id.top_name)).getText().toString());
        assertEquals(19, grid.getAdapter().getCount());
        assertEquals("食谱", label(grid, 1));
        assertEquals("问卷统计", label(grid, 18));
        for (int i = 0; i < 19; i++) {
            // The item label is the failure message, so a mismatch names the function whose screen
            // was wrong.
            assertEquals(label(grid, i), SCREENS[i].getName(), tap(grid, i).getComponent().getClassName());
        }
        // A default of 0 makes a missing "where" extra fail unless the constant is itself 0.
        assertEquals(FirstFragment.classnews, tap(grid, 4).getIntExtra("where", 0));
        assertEquals(FirstFragment.classphoto, tap(grid, 5).getIntExtra("where", 0));
        assertEquals(FirstFragment.teachplan, tap(grid, 6).getIntExtra("where", 0));
    }

    @Test
    public void aFilteredGridShowsOnlyTheGrantedFunctionsAndOpensTheRightRanking() {
        // Rights are a comma-separated list of codes, and only these two functions remain, in
        // their full-grid order.
        GridView grid = grid("APP01,APP05");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("信息发布", label(grid, 0));
        assertEquals("班级新闻", label(grid, 1));
        assertEquals(PublishInfoActivity.class.getName(), tap(grid, 0).getComponent().getClassName());
        Intent news = tap(grid, 1);
        assertEquals(RankActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(FirstFragment.classnews, news.getIntExtra("where", 0));
    }
}
