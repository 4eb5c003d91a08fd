/*
 * Tests the attendance overview: school totals from GetComCountByKq and a per-class list from
 * GetClassByKq, both requested for one date. The setup registers a twelve-class answer so the list
 * can scroll, then waits for the totals request and for all twelve rows in the adapter. The tests
 * check the figures derived from the answers, opening a class, choosing a date in a picker and
 * refusing a future one, failed loads, and a wheel dialog of classes that highlights and scrolls
 * to the chosen row.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.pickDate;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    private CheckActivity a;
    private ListView list;

    @Before
    public void open() {
        TestEnv.principal();
        // ry is 20, ly is 5 and sumbaby is 30; the captions below are built from these three
        // numbers.
        WEB.answer("GetComCountByKq", "{\"ds\":[{\"ry\":\"20\",\"ly\":\"5\",\"sumbaby\":\"30\"}]}");
        // three classes, then nine more so that the list can scroll
        StringBuilder classes = new StringBuilder("{\"ds\":[{\"classid\":\"7\",\"classname\":\"大一班\",\"sd\":\"18\",\"yd\":\"20\"},"
                + "{\"classid\":\"8\",\"classname\":\"小二班\",\"sd\":\"0\",\"yd\":\"0\"}");
        // i runs from 2 to 11, adding ten classes with ids "22" to "211" and names 班2 to 班11; with
        // the two above that makes twelve rows, and i = 8 gives id "28", which the class picker
        // test uses.
        for (int i = 2; i < 12; i++) {
            classes.append(",{\"classid\":\"2").append(i).append("\",\"classname\":\"班").append(i).append("\",\"sd\":\"1\",\"yd\":\"2\"}");
        }
        WEB.answer("GetClassByKq", classes.append("]}").toString());
        a = Robolectric.buildActivity(CheckActivity.class).setup().get();
        list = a.findViewById(R.id.listView_list);
        await("GetComCountByKq");
        // The adapter is null until the first answer is applied, hence the null check.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysTotalsAndClassesAndOpensAClass() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today is formatted as yyyy-MM-dd in the default time zone, the same form the request
        // carries.
        assertEquals(today, WEB.last("GetClassByKq").field("dtime"));
        assertEquals("9|pw", WEB.last("GetClassByKq").field("synnum"));
        assertEquals(today, WEB.last("GetComCountByKq").field("dtime"));
        assertEquals("阳光幼儿园", text(R.id.tv_zhundianlv));
        // 20/30 is ry over sumbaby, and 15 below is ry minus ly.
        assertEquals("20/30", text(R.id.latenum));
        assertEquals("5/10", text(R.id.earlynum));
        assertEquals("15", text(R.id.schoolnum));
        assertEquals("大一班", cell(list, 0, R.id.addexam_list_item_text));
        assertEquals("18/20", cell(list, 0, R.id.list_banji));
        // 90.00% is sd over yd (18/20) with two decimals; the second class has yd 0 and shows
        // 0.00% instead of failing on the division.
        assertEquals("90.00%", cell(list, 0, R.id.list_qingjia));
        assertEquals("0.00%", cell(list, 1, R.id.list_qingjia));

        // Row 1 is the second class, so the started intent carries its id and name together with
        // the date and comid.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChildCheckActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("8", open.getStringExtra("classid"));
        assertEquals(today, open.getStringExtra("dtime"));
        assertEquals("9", open.getStringExtra("comid"));
        assertEquals("小二班", open.getStringExtra("classname"));
    }

    @Test
    public void aPickedDateReloadsAndAFutureOneIsRefused() {
        // no school totals that day, and a class without its expected count
        WEB.answer("GetComCountByKq", "{\"ds\":[]}");
        WEB.answer("GetClassByKq", "{\"ds\":[{\"classid\":\"7\",\"classname\":\"大一班\",\"sd\":\"0\"}]}");
        a.findViewById(R.id.child_data).performClick();
        // The month is zero-based here, so (2024, 2, 5) is the fifth of March and is sent as
        // "2024-03-05".
        pickDate(2024, 2, 5);
        assertEquals("2024-03-05", await("GetClassByKq", 2).field("dtime"));
        assertEquals("2024-03-05", await("GetComCountByKq", 2).field("dtime"));
        assertEquals("2024-03-05", text(R.id.child_data));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // A class with no yd field also shows 0.00%.
        assertEquals("0.00%", cell(list, 0, R.id.list_qingjia));

        a.findViewById(R.id.child_data).performClick();
        // A date in the future is refused: a toast, the date label unchanged and no third class
        // request.
        pickDate(2099, 0, 1);
        // The toast may appear after the pick returns, so this waits for it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("输入的时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals("2024-03-05", text(R.id.child_data));
        assertEquals(2, WEB.count("GetClassByKq"));

        // answers without JSON (an error page) are failed loads, not a crash
        WEB.answer("GetComCountByKq", "Server Error");
        WEB.answer("GetClassByKq", "Server Error");
        a.findViewById(R.id.child_data).performClick();
        pickDate(2024, 2, 6);
        await("GetClassByKq", 3);
        await("GetComCountByKq", 3);
        // After failed loads the previous single row is still shown.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theClassPickerMarksAndScrollsToTheClass() {
        // GetClass lists the classes in another order: 班8 is its second, the attendance list's row 8
        WEB.answer("GetClass", "{\"ds\":[{\"classid\":\"7\",\"classname\":\"大一班\"},{\"classid\":\"28\",\"classname\":\"班8\"}]}");
        a.findViewById(R.id.child_class).performClick();
        // Opening the picker first requests the class list for comid 9.
        assertEquals("9", await("GetClass").field("comid"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The wheel is the first child of the dialog's custom view.
        View wheel = ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // drag the wheel up by one row
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 3 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 2 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 2 * row, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());

        assertEquals("班8", text(R.id.child_class));
        // The highlight goes to row 8 of the attendance list, where id 28 sits, while row 1 stays
        // white, so the match is by class, not by the picker's index.
        assertEquals(a.getResources().getColor(R.color.lightblue), background(8));
        assertEquals(a.getResources().getColor(R.color.white), background(1));
        // The list scrolls asynchronously, so this waits until it has moved.
        waitUntil(() -> list.getFirstVisiblePosition() > 0);
        // getChildAt indexes visible rows, so the first visible position is subtracted; row 8 ends
        // a third of the display height below the list's top.
        assertEquals(a.getWindowManager().getDefaultDisplay().getHeight() / 3,
                list.getChildAt(8 - list.getFirstVisiblePosition()).getTop());
    }

    /**
     * Builds a fresh row for the position and reads its color; the cast fails if the background is
     * not a plain ColorDrawable.
     */
    private int background(int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((ColorDrawable) row.findViewById(R.id.lllayout).getBackground()).getColor();
    }
}
