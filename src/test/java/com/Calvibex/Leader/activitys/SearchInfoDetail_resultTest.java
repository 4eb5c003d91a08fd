/*
 * Follows the results path. The audience screen starts the survey list for teachers, which
 * requests GetWjdc_Name_Parent with type "2", and picking a survey opens its result screen, which
 * requests GetWjdcPercentage by name_id. Each result row shows a head count and a percent for
 * every answer, plus a progress bar, with the head counts worked out from the percents and the
 * people total.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchInfoDetail_resultTest {

    @Test
    public void anAudienceIsChosenAndAQuestionnairesResultsShown() {
        TestEnv.principal();
        SearchInfoActivity_result s = Robolectric.buildActivity(SearchInfoActivity_result.class).setup().get();
        // teacherResult leads to the list titled for teacher surveys, and the list's request
        // carries type "2".
        s.findViewById(R.id.teacherResult).performClick();
        Intent list = shadowOf(s).getNextStartedActivity();
        WEB.answer("GetWjdc_Name_Parent", "{\"ds\":[{\"id\":\"3\",\"title\":\"教研问卷\"},{\"id\":\"4\",\"title\":\"培训问卷\"}]}");
        SearchInfoListActivity_result l = Robolectric.buildActivity(SearchInfoListActivity_result.class, list).setup().get();
        assertEquals("2", await("GetWjdc_Name_Parent").field("type"));
        assertEquals("老师问卷调查", ((TextView) l.findViewById(R.id.toptitle)).getText().toString());
        ListView surveys = l.findViewById(R.id.searchinfo_list);
        waitUntil(() -> surveys.getAdapter().getCount() == 2);
        // Item 1 is survey id 4, and its title carries over to the result screen.
        shadowOf(surveys).performItemClick(1);
        Intent open = shadowOf(l).getNextStartedActivity();
        assertEquals(SearchInfoDetail_result.class.getName(), open.getComponent().getClassName());

        WEB.answer("GetWjdcPercentage", "{\"ds\":[{\"id\":\"11\",\"wj_question\":\"饭菜可口吗\",\"answer1\":\"好\",\"answer2\":\"一般\",\"answer3\":\"差\",\"answer4\":\"\","
                + "\"column1\":\"62.5\",\"column2\":\"37.5\",\"column3\":\"\",\"column4\":\"\",\"people\":\"8\"}]}");
        SearchInfoDetail_result a = Robolectric.buildActivity(SearchInfoDetail_result.class, open).setup().get();
        assertEquals("4", await("GetWjdcPercentage").field("name_id"));
        assertEquals("培训问卷", ((TextView) a.findViewById(R.id.searchDetailtitle)).getText().toString());
        ListView rows = a.findViewById(R.id.searchDetail_listview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // With people 8, 62.5% of 8 is 5 and 37.5% of 8 is 3; each head count is shown before its
        // percent.
        assertEquals("( 5人 )62.5%", cell(rows, 0, R.id.a_percent));
        assertEquals("( 3人 )37.5%", cell(rows, 0, R.id.b_percent));
        // An empty column3 leaves the c label empty.
        assertEquals("", cell(rows, 0, R.id.c_percent));
        // The bar shows the percent as a whole number: 62 for 62.5.
        assertEquals(62, ((ProgressBar) rows.getAdapter().getView(0, null, rows).findViewById(R.id.progressBar_a)).getProgress());
    }
}
