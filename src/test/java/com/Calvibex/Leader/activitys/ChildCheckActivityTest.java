/*
 * Tests a class's per-child attendance for one day and the month view of one child. The setup
 * starts the screen with class id, date, comid and class name extras and a three-child answer,
 * then waits until all three rows are in the adapter. The tests check how arrival and leave times
 * are shown, opening the punch photos and the month screen, sorting by the time captions, and an
 * answer that is not JSON. tap() clicks a view inside a freshly built row and returns the activity
 * started by it, if any.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.pickDate;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChildCheckActivityTest {

    private ChildCheckActivity a;
    private ListView list;

    @Before
    public void open() {
        TestEnv.principal();
        // The first child has two photo URLs joined by "|"; the second has no arrival and leaves
        // at 11:00; the third arrives later than the first and leaves earlier.
        WEB.answer("GetBabyByKq", "{\"ds\":["
                + "{\"uid\":\"51\",\"babyname\":\"小明\",\"ry\":\"2024-03-05 08:01:02\",\"ly\":\"2024-03-05 17:30:00\",\"minurl\":\"http://img.example/a1.jpg|http://img.example/a2.jpg\",\"maxurl\":\"\"},"
                + "{\"uid\":\"52\",\"babyname\":\"小红\",\"ry\":\"\",\"ly\":\"2024-03-05 11:00:00\",\"minurl\":\"\",\"maxurl\":\"\"},"
                + "{\"uid\":\"53\",\"babyname\":\"小刚\",\"ry\":\"2024-03-05 08:20:00\",\"ly\":\"2024-03-05 17:10:00\",\"minurl\":\"\",\"maxurl\":\"\"}]}");
        Intent start = new Intent().putExtra("classid", "7").putExtra("dtime", "2024-03-05")
                .putExtra("comid", "9").putExtra("classname", "大一班");
        a = Robolectric.buildActivity(ChildCheckActivity.class, start).setup().get();
        list = a.findViewById(R.id.check_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private static Intent tap(Activity activity, ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        // Returns null when the click started no activity, as for a row without photos.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheChildrenOfTheDayAndOpensTheirPhotosAndMonth() {
        assertEquals("7", WEB.last("GetBabyByKq").field("classid"));
        assertEquals("2024-03-05", WEB.last("GetBabyByKq").field("dtime"));
        assertEquals("9|pw", WEB.last("GetBabyByKq").field("synnum"));
        assertEquals("大一班", ((TextView) a.findViewById(R.id.classname)).getText().toString());
        // Only the time after the space in the stored timestamp is shown.
        assertEquals("08:01:02", cell(list, 0, R.id.list_intime));
        assertEquals("17:30:00", cell(list, 0, R.id.list_outtime));
        // no arrival, and a leave before 15:00 does not count
        assertEquals("未打卡", cell(list, 1, R.id.list_intime));
        assertEquals("未打卡", cell(list, 1, R.id.list_outtime));

        Intent show = tap(a, list, 0, R.id.list_intime);
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        // minurl is split on "|" in order, and index 0 is the photo to show first.
        assertArrayEquals(new String[] {"http://img.example/a1.jpg", "http://img.example/a2.jpg"}, show.getStringArrayExtra("photoUrl"));
        assertEquals(0, show.getIntExtra("index", -1));
        // A child with an empty minurl starts nothing and gets a toast.
        tap(a, list, 1, R.id.list_intime);
        assertEquals("没有打卡图片", ShadowToast.getTextOfLatestToast());

        // the child's month
        WEB.answer("GetBabyMonthByKaoqin", "{\"ds\":["
                + "{\"dtime\":\"2024-03-04\",\"asj\":\"2024-03-04 08:05:00\",\"psj\":\"2024-03-04 16:40:00\",\"minurl\":\"http://img.example/m.jpg\",\"maxurl\":\"\"},"
                + "{\"dtime\":\"2024-03-05\",\"asj\":\"\",\"psj\":\"\",\"minurl\":\"\",\"maxurl\":\"\"}]}");
        // Robolectric does not launch the started activity, so the returned intent is used to
        // build the month screen directly.
        Intent open = tap(a, list, 0, R.id.addexam_list_item_name);
        ChildCheck_DetailActivity d = Robolectric.buildActivity(ChildCheck_DetailActivity.class, open).setup().get();
        // bid carries the tapped child's uid, 51.
        assertEquals("51", await("GetBabyMonthByKaoqin").field("bid"));
        // The month screen starts on the current month, not on the month of the day's date extra.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), WEB.last("GetBabyMonthByKaoqin").field("month"));
        assertEquals("小明 月考勤", ((TextView) d.findViewById(R.id.title)).getText().toString());
        ListView days = d.findViewById(R.id.lv_childcheck_detail);
        waitUntil(() -> days.getAdapter().getCount() == 2);
        // The row joins the day's date and the child's name with two spaces.
        assertEquals("2024-03-04  小明", cell(days, 0, R.id.addexam_list_item_name));
        assertEquals("16:40:00", cell(days, 0, R.id.list_outtime));
        assertArrayEquals(new String[] {"http://img.example/m.jpg"}, tap(d, days, 0, R.id.list_intime).getStringArrayExtra("photoUrl"));
        tap(d, days, 1, R.id.list_intime);
        assertEquals("没有打卡图片", ShadowToast.getTextOfLatestToast());

        WEB.answer("GetBabyMonthByKaoqin", "{\"ds\":[{\"dtime\":\"2024-01-09\",\"asj\":\"\",\"psj\":\"\",\"minurl\":\"\",\"maxurl\":\"\"}]}");
        d.findViewById(R.id.selectDate).performClick();
        // Month 0 is January; only year and month are sent, as "2024-01".
        pickDate(2024, 0, 20);
        assertEquals("2024-01", await("GetBabyMonthByKaoqin", 2).field("month"));
        waitUntil(() -> days.getAdapter().getCount() == 1);
        assertEquals("2024-01-09  小明", cell(days, 0, R.id.addexam_list_item_name));
    }

    @Test
    public void theTimeCaptionsSortLatestFirstAndMissingLast() {
        // Sorting by arrival puts 08:20 before 08:01 and the child with no arrival last.
        a.findViewById(R.id.addexam_list_item_intime).performClick();
        assertEquals("小刚", cell(list, 0, R.id.addexam_list_item_name));
        assertEquals("小明", cell(list, 1, R.id.addexam_list_item_name));
        assertEquals("小红", cell(list, 2, R.id.addexam_list_item_name));

        // By leave time 17:30 comes before 17:10, and the child whose 11:00 leave is not counted
        // ends last.
        a.findViewById(R.id.addexam_list_item_outtime).performClick();
        assertEquals("小明", cell(list, 0, R.id.addexam_list_item_name));
        assertEquals("小刚", cell(list, 1, R.id.addexam_list_item_name));
        assertEquals("小红", cell(list, 2, R.id.addexam_list_item_name));
    }

    @Test
    public void anAnswerWithoutJsonIsAFailedLoad() {
        WEB.answer("GetBabyByKq", "Server Error");
        // A second activity is built from the same intent, so its load is the second GetBabyByKq
        // request.
        Robolectric.buildActivity(ChildCheckActivity.class, a.getIntent()).setup();
        await("GetBabyByKq", 2);
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
