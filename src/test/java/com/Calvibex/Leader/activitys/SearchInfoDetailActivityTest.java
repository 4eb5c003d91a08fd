/*
 * Walks a questionnaire from the survey list to submission. GetWjdc_Name fills the list, and
 * tapping a survey starts the detail screen with that survey's id, which the screen sends as
 * name_id to GetWjdc. Each question row has four answer buttons. Posting first checks that every
 * question has an answer, then sends InsertWjdcAnswer with the question ids and answer letters
 * each joined by '|'. The reply code picks the toast: "2" reports a repeat submission, and "1"
 * reports success and closes the screen.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchInfoDetailActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Builds the question's row fresh from the adapter and clicks one answer button in it; the
     * later post shows that the choice is kept outside the row view.
     */
    private static void pick(ListView list, int question, int answer) {
        list.getAdapter().getView(question, null, list).findViewById(answer).performClick();
    }

    @Test
    public void aQuestionnaireIsAnswered() {
        WEB.answer("GetWjdc_Name", "{\"ds\":[{\"id\":\"5\",\"title\":\"伙食满意度\"}]}");
        SearchInfoListActivity l = Robolectric.buildActivity(SearchInfoListActivity.class).setup().get();
        await("GetWjdc_Name");
        ListView surveys = l.findViewById(R.id.searchinfo_list);
        waitUntil(() -> surveys.getAdapter().getCount() == 1);
        shadowOf(surveys).performItemClick(0);
        Intent open = shadowOf(l).getNextStartedActivity();
        assertEquals(SearchInfoDetailActivity.class.getName(), open.getComponent().getClassName());

        WEB.answer("GetWjdc", "{\"ds\":[{\"id\":\"11\",\"wj_question\":\"饭菜可口吗\",\"answer1\":\"很好\",\"answer2\":\"好\",\"answer3\":\"一般\",\"answer4\":\"差\"},"
                + "{\"id\":\"12\",\"wj_question\":\"分量够吗\",\"answer1\":\"够\",\"answer2\":\"不够\",\"answer3\":\"偏多\",\"answer4\":\"不清楚\"}]}");
        // Reuses the intent the list screen started, so the survey id travels the same way it
        // would on a device.
        SearchInfoDetailActivity a = Robolectric.buildActivity(SearchInfoDetailActivity.class, open).setup().get();
        assertEquals("5", await("GetWjdc").field("name_id"));
        ListView list = a.findViewById(R.id.searchDetail_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Button d in row 1 shows answer4 of the second question.
        assertEquals("不清楚", TestEnv.cell(list, 1, R.id.d));

        // Only question 0 is answered, so posting is refused on the device and nothing is sent.
        pick(list, 0, R.id.b);
        a.findViewById(R.id.post).performClick();
        assertEquals("还有问题没有回答哦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WEB.count("InsertWjdcAnswer"));

        pick(list, 1, R.id.d);
        WEB.answer("InsertWjdcAnswer", "2");
        a.findViewById(R.id.post).performClick();
        stubs.WebStandIn.Request sent = await("InsertWjdcAnswer");
        // B is chosen for question 11 and D for 12, in question order, giving "11|12" and "B|D".
        assertEquals("11|12", sent.field("question"));
        assertEquals("B|D", sent.field("faction"));
        assertEquals("5", sent.field("name_id"));
        waitUntil(() -> "不能重复提交问卷！".equals(ShadowToast.getTextOfLatestToast()));

        // The same answers are posted again, this time with reply "1".
        WEB.answer("InsertWjdcAnswer", "1");
        a.findViewById(R.id.post).performClick();
        await("InsertWjdcAnswer", 2);
        waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
    }
}
