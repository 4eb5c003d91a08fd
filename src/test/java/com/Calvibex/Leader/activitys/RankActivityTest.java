/*
 * Runs RankActivity three times, once for each value 1 to 3 of the "where" extra, which picks the
 * web method, the title and the class screen a row opens. Each run checks the first request's type
 * "0" and its synnum, the row fields, the request sent by each period tab, and the classid passed
 * on a row tap.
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

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void threeRankingsByPeriodOpenTheirClassScreens() {
        // The three arrays are read in step by where - 1, so their orders must match.
        String[] methods = {"GetLeaderClassPhoto", "GetLeaderJiaoxue", "GetLeaderNews"};
        String[] titles = {"班级照片", "教学内容", "班级新闻"};
        Class<?>[] opens = {ClassPhotos.class, TeachPlanActivity.class, ClassNewsActivity.class};
        for (int where = 1; where <= 3; where++) {
            String method = methods[where - 1];
            WEB.answer(method, "[{\"classid\":\"7\",\"classname\":\"大一班\",\"sort\":\"12\"},"
                    + "{\"classid\":\"8\",\"classname\":\"中二班\",\"sort\":\"5\"}]");
            RankActivity a = Robolectric.buildActivity(RankActivity.class,
                    new Intent().putExtra("where", where)).setup().get();
            assertEquals("0", await(method).field("type"));
            // Here synnum joins comid and password with a comma, unlike the bar other screens use.
            assertEquals("9,pw", WEB.last(method).field("synnum"));
            assertEquals(titles[where - 1], ((TextView) a.findViewById(R.id.title_rank)).getText().toString());
            ListView list = a.findViewById(R.id.listView1);
            waitUntil(() -> list.getAdapter().getCount() == 2);
            assertEquals("中二班", text(list, 1, R.id.className));
            assertEquals("5", text(list, 1, R.id.number));
            // The rank shown is the row position plus one (row 1 gives "2"), not the sort value,
            // which shows as the number.
            assertEquals("2", text(list, 1, R.id.rank));

            int[] tabs = {R.id.term, R.id.month, R.id.week, R.id.all};
            String[] types = {"1", "2", "3", "0"};
            for (int t = 0; t < tabs.length; t++) {
                a.findViewById(tabs[t]).performClick();
                // The load sent request 1, so tab t sends request t + 2; the all tab sends type
                // "0" again.
                assertEquals(types[t], await(method, t + 2).field("type"));
            }

            shadowOf(list).performItemClick(1);
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(opens[where - 1].getName(), open.getComponent().getClassName());
            // The classid of the tapped row (row 1, "8") is passed on as a string extra.
            assertEquals("8", open.getStringExtra("classid"));
        }
    }
}
