/*
 * Exercises the staff attendance screens. open() answers the group list and a one-teacher month
 * summary, then waits for that row, so each test starts with group 3 selected and the current
 * month requested. The first test switches group through the horizontal strip and opens a
 * teacher's month. It then checks the late and absent counts, the punch-time cells and the photo
 * viewer, the header's sort captions, and the empty-month path. The second test picks months
 * through the date picker. time() reaches a punch cell by splitting its index into a pair row and
 * a column.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.pickDate;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TeacherCheckActivityTest {

    /**
     * The summary screen and its list are shared by both tests once open() has seen the first row.
     */
    private TeacherCheckActivity a;
    private ListView list;

    @Before
    public void open() {
        TestEnv.principal();
        WEB.answer("GetKaoqingroup", "{\"ds\":[{\"id\":\"3\",\"title\":\"早班组\"},{\"id\":\"4\",\"title\":\"后勤组\"}]}");
        WEB.answer("GetTeacherMonthKQ", "{\"ds\":[{\"truename\":\"李老师\",\"uid\":\"21\",\"title\":\"\",\"cqcount\":\"22\"}]}");
        a = Robolectric.buildActivity(TeacherCheckActivity.class).setup().get();
        list = a.findViewById(R.id.listView_list);
        // The list has no adapter until the summary arrives, so the null check must precede the
        // count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A punch time cell of a day's row (row 0 is the list's header). */
    private static TextView time(ListView days, int row, int index) {
        // Cells sit two to a row inside layout_time: index 3 is row 1, column 1, and index 2 is
        // row 1, column 0.
        ViewGroup times = days.getAdapter().getView(row, null, days).findViewById(R.id.layout_time);
        return (TextView) ((ViewGroup) times.getChildAt(index / 2)).getChildAt(index % 2);
    }

    @Test
    public void showsTheGroupsTeachersAndATeachersMonth() {
        // The screen asks for the current month by default, formatted as yyyy-MM.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals("9|pw", WEB.last("GetKaoqingroup").field("synnum"));
        // kqid is the first group's id, 3, so the first group is selected without a click.
        assertEquals("3", WEB.last("GetTeacherMonthKQ").field("kqid"));
        assertEquals(month, WEB.last("GetTeacherMonthKQ").field("month"));
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.horezontal_scroll)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("后勤组", ((TextView) strip.getChildAt(1).findViewById(R.id.class_zu)).getText().toString());
        assertEquals("李老师", cell(list, 0, R.id.addexam_list_item_text));
        // An empty title shows as the unassigned label.
        assertEquals("未分配", cell(list, 0, R.id.list_banji));
        // The cqcount field lands in the list_qingjia cell.
        assertEquals("22", cell(list, 0, R.id.list_qingjia));

        WEB.answer("GetTeacherMonthKQ", "{\"ds\":[{\"truename\":\"王老师\",\"uid\":\"22\",\"title\":\"保育员\",\"cqcount\":\"20\"},"
                + "{\"truename\":\"赵老师\",\"uid\":\"23\",\"title\":\"厨师\",\"cqcount\":\"21\"}]}");
        // Tapping the second group repeats the request with its id, 4; await with 2 waits for that
        // second request.
        strip.getChildAt(1).performClick();
        assertEquals("4", await("GetTeacherMonthKQ", 2).field("kqid"));
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 now holds the first record of the new answer.
        assertEquals("保育员", cell(list, 0, R.id.list_banji));

        // day 1 late, day 2 absent, days 3 and 4 punctual
        WEB.answer("GetTeacherAttendance", "{\"ds\":["
                + "{\"asj\":\"d 08:10:00\",\"psj\":\"d 17:00:00\",\"atype\":\"2\",\"dtime\":\"08:10:00,17:00:00\",\"timeurl\":\"t1,t2\"},"
                + "{\"asj\":\"\",\"psj\":\"\",\"atype\":\"\",\"dtime\":\"\",\"timeurl\":\"\"},"
                + "{\"asj\":\"d 07:50:00\",\"psj\":\"d 17:30:00\",\"atype\":\"1\",\"dtime\":\"07:50:00,12:00:00,17:30:00\",\"timeurl\":\"u1,u2,u3\"},"
                + "{\"asj\":\"d 07:40:00\",\"psj\":\"d 16:00:00\",\"atype\":\"1\",\"dtime\":\"07:40:00,16:00:00\",\"timeurl\":\"v1,v2\"}]}");
        // Position 1 is the second summary record, uid 23, which is why the month screen asks with
        // tid 23.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("4", open.getStringExtra("kqid"));
        // comid 9 comes from the session.
        assertEquals("9", open.getStringExtra("comid"));
        TeacherMonthActivity m = Robolectric.buildActivity(TeacherMonthActivity.class, open).setup().get();
        assertEquals("23", await("GetTeacherAttendance").field("tid"));
        assertEquals(month, WEB.last("GetTeacherAttendance").field("month"));
        ListView days = m.findViewById(R.id.listView_list);
        // Four days plus the header row give five rows.
        waitUntil(() -> days.getAdapter().getCount() == 5);
        // The title joins the teacher's name, the MM part of yyyy-MM taken by substring(5), and a
        // suffix.
        assertEquals("赵老师" + month.substring(5) + "月考勤", text(m, R.id.title_month));
        // late and absent days, counted once the month has loaded
        assertEquals("1", text(m, R.id.tlatenum));
        // Only the first day has atype 2 and only the second has empty fields, so each count is 1.
        assertEquals("1", text(m, R.id.tearlynum));
        // Row 3 is the third day because row 0 is the header.
        assertEquals(month + "月3号", cell(days, 3, R.id.addexam_list_item_text));
        // Index 2 is the third punch in that day's dtime list.
        assertEquals("17:30:00", time(days, 3, 2).getText().toString());
        // Tapping a punch cell opens the viewer with the day's timeurl list split on commas and
        // the tapped index.
        time(days, 3, 1).performClick();
        Intent show = shadowOf(m).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        assertArrayEquals(new String[] {"u1", "u2", "u3"}, show.getStringArrayExtra("photoUrl"));
        assertEquals(1, show.getIntExtra("index", -1));

        // the header's captions sort the days by arrival, then by leave, latest first
        m.findViewById(R.id.addexam_list_item_shidao).performClick();
        // Sorted by asj, latest first, rows 1 to 3 hold 08:10, 07:50 and 07:40, which leaves the
        // empty day in row 4.
        assertEquals("08:10:00 07:50:00 07:40:00", time(days, 1, 0).getText() + " " + time(days, 2, 0).getText() + " " + time(days, 3, 0).getText());
        // each row keeps its own day
        assertEquals(month + "月3号", cell(days, 2, R.id.addexam_list_item_text));
        m.findViewById(R.id.addexam_list_item_yingdao).performClick();
        // Sorted by psj, latest first, the leave times run 17:30, 17:00, 16:00, which puts the
        // arrivals in the order 07:50, 08:10, 07:40.
        assertEquals("07:50:00 08:10:00 07:40:00", time(days, 1, 0).getText() + " " + time(days, 2, 0).getText() + " " + time(days, 3, 0).getText());

        // an empty month, first loaded or refreshed, closes the progress dialog and empties the list
        WEB.answer("GetTeacherAttendance", "{\"ds\":[]}");
        // A second screen built from the same intent sends the second attendance request, and its
        // dialog becomes the latest one.
        Robolectric.buildActivity(TeacherMonthActivity.class, open).setup();
        await("GetTeacherAttendance", 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((PtrClassicFrameLayout) m.findViewById(R.id.refreshtextframelayout)).autoRefresh();
        await("GetTeacherAttendance", 3);
        // Only the header is left as a child.
        assertEquals(1, days.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedMonthReloadsAndAFutureOneIsRefused() {
        // repiar_in opens the month picker, and pickDate's month is zero-based, so 1 gives
        // February.
        a.findViewById(R.id.repiar_in).performClick();
        pickDate(2024, 1, 1);
        assertEquals("2024-02", await("GetTeacherMonthKQ", 2).field("month"));
        // The button shows the month number after a leading space.
        assertEquals(" 2", text(a, R.id.repiar_in));

        a.findViewById(R.id.repiar_in).performClick();
        // A date after today is refused with a toast, and the label keeps February.
        pickDate(2099, 1, 1);
        waitUntil(() -> "输入的时间不能大于当前时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(" 2", text(a, R.id.repiar_in));
    }
}
