/*
 * Checks the enrolment status screen. The screen asks CheckEnroll with the session's synnum and
 * comid. For answers 1 and 0 it shows a status text and stores the answer in the static
 * CalviBexApp.zhaostudent; an empty answer shows a no-information text.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhaoStudentActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
        // The static field outlives any one screen, so it is reset before each test.
        CalviBexApp.zhaostudent = "";
    }

    /**
     * Each call registers the answer, builds a fresh screen and returns the status once its text
     * is set.
     */
    private static String state(String answer) {
        WEB.answer("CheckEnroll", answer);
        ZhaoStudentActivity a = Robolectric.buildActivity(ZhaoStudentActivity.class).setup().get();
        TextView state = a.findViewById(R.id.enroll_state);
        waitUntil(() -> state.getText().length() > 0);
        return state.getText().toString();
    }

    @Test
    public void showsWhetherTheSchoolEnrols() {
        assertEquals("本园正在招生", state("1"));
        assertEquals("9|pw", await("CheckEnroll").field("synnum"));
        assertEquals("9", WEB.last("CheckEnroll").field("comid"));
        assertEquals("1", CalviBexApp.zhaostudent);
        // A second screen answered with 0 overwrites the stored value.
        assertEquals("本园招生已关闭", state("0"));
        assertEquals("0", CalviBexApp.zhaostudent);
    }

    @Test
    public void anEmptyAnswerShowsNoEnrolmentNews() {
        assertEquals("暂无招生信息", state(""));
    }
}
