/*
 * Checks the teacher statistics ranking. open() answers GetTeacherTongJi with three teachers and
 * waits for three rows. The screen starts on last month with type 2 and the highest count first.
 * Each row shows a name, the active tab's count and a rank. The tests then reverse the order,
 * switch the counted field through the tabs, take a failed load, and pick dates where a start
 * after the end is refused.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.pickDate;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TeacherRankActivityTest {

    /**
     * The counts differ within every field, so each tab gives a single possible order.
     */
    private static final String THREE = "{\"ds\":["
            + "{\"truename\":\"李老师\",\"classphoto\":\"9\",\"classnews\":\"3\",\"jiaoxue\":\"0\",\"dongtai\":\"1\",\"notice\":\"2\"},"
            + "{\"truename\":\"王老师\",\"classphoto\":\"1\",\"classnews\":\"12\",\"jiaoxue\":\"4\",\"dongtai\":\"0\",\"notice\":\"0\"},"
            + "{\"truename\":\"赵老师\",\"classphoto\":\"5\",\"classnews\":\"7\",\"jiaoxue\":\"2\",\"dongtai\":\"6\",\"notice\":\"1\"}]}";

    private TeacherRankActivity a;
    private ListView list;

    @Before
    public void open() {
        TestEnv.principal();
        WEB.answer("GetTeacherTongJi", THREE);
        a = Robolectric.buildActivity(TeacherRankActivity.class).setup().get();
        list = a.findViewById(R.id.listView1);
        await("GetTeacherTongJi");
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    private String row(int position) {
        // Name, count and rank are joined by spaces, the form the assertions compare.
        return cell(list, position, R.id.teacherName) + " " + cell(list, position, R.id.number) + " " + cell(list, position, R.id.rank);
    }

    @Test
    public void ranksTheTeachersForLastMonthByTheTabsCount() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Stepping back one day from the 1st lands on the previous month's last day, the expected
        // endtime.
        c.add(Calendar.DATE, -1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(f.format(c.getTime()), WEB.last("GetTeacherTongJi").field("endtime"));
        // Setting day 1 on that same calendar gives the first day of the previous month, the
        // expected starttime.
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(f.format(c.getTime()), WEB.last("GetTeacherTongJi").field("starttime"));
        // Type 2 is the default tab, and its counts are the classnews field: 12, 7 and 3.
        assertEquals("2", WEB.last("GetTeacherTongJi").field("type"));
        assertEquals("9,pw", WEB.last("GetTeacherTongJi").field("synnum"));
        // The highest count comes first with rank 1.
        assertEquals("王老师 12 1", row(0));
        assertEquals("李老师 3 3", row(2));

        // tv_sort reverses the order, and each teacher keeps its rank, so the bottom teacher now
        // leads with rank 3.
        a.findViewById(R.id.tv_sort).performClick();
        assertEquals("李老师 3 3", row(0));
        assertEquals("王老师 12 1", row(2));

        // classPhoto switches to type 1 and sends a second request; counts come from classphoto
        // (9, 5, 1) and the order stays reversed from the earlier tap.
        a.findViewById(R.id.classPhoto).performClick();
        assertEquals("1", await("GetTeacherTongJi", 2).field("type"));
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("王老师 1 3", row(0));
        assertEquals("李老师 9 1", row(2));

        // a failed load says so, closes the progress dialog and shows the emptied list
        WEB.clear();
        a.findViewById(R.id.notice).performClick();
        await("GetTeacherTongJi");
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aStartAfterTheEndIsRefused() {
        a.findViewById(R.id.bt_start).performClick();
        // Month 0 is January, so the start falls after the default end and is refused with a
        // toast; no request follows, keeping the count at 1.
        pickDate(2099, 0, 1);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("选择的开始时间不能大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WEB.count("GetTeacherTongJi"));

        // Once the end is moved past the start, the pair is accepted and the second request
        // carries both dates.
        a.findViewById(R.id.bt_end).performClick();
        pickDate(2099, 0, 31);
        assertEquals("2099-01-01", await("GetTeacherTongJi", 2).field("starttime"));
        assertEquals("2099-01-31", WEB.last("GetTeacherTongJi").field("endtime"));
    }
}
