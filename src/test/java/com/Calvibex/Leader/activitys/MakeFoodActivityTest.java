/*
 * Covers publishing a day's recipe. A date is picked in a dialog, which sets the day and weekday
 * labels. The meal fields are joined with their labels into one content string and sent with that
 * day to InsertSmsRecipe0509. A reply of 1 or 0 chooses the success or the duplicate-day toast. An
 * empty breakfast is refused before any request.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakeFoodActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void publishesTheRecipeOfAChosenDay() {
        MakeFoodActivity a = Robolectric.buildActivity(MakeFoodActivity.class).setup().get();
        a.findViewById(R.id.ll_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 appears as 03 in the label.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView day = a.findViewById(R.id.time);
        // The label is set from the dialog's callback, which may run after the click returns.
        waitUntil(() -> "2026-03-05".equals(day.getText().toString()));
        assertEquals("星期四", ((TextView) a.findViewById(R.id.week)).getText().toString());

        ((EditText) a.findViewById(R.id.et_food)).setText("牛奶");
        ((EditText) a.findViewById(R.id.et_food2)).setText("米饭");
        WEB.answer("InsertSmsRecipe0509", "1");
        a.findViewById(R.id.postFood).performClick();
        stubs.WebStandIn.Request sent = await("InsertSmsRecipe0509");
        assertEquals("2026-03-05", sent.field("date"));
        // Each meal label is followed directly by its text with no separator, and the empty dinner
        // leaves its label at the end.
        assertEquals("早餐:牛奶午餐:米饭晚餐:", sent.field("content"));
        waitUntil(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Posting the same day again, answered 0, gives the duplicate-day toast.
        WEB.answer("InsertSmsRecipe0509", "0");
        a.findViewById(R.id.postFood).performClick();
        await("InsertSmsRecipe0509", 2);
        waitUntil(() -> "同一天的信息不可用重复添加哦！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptyBreakfastIsRefused() {
        MakeFoodActivity a = Robolectric.buildActivity(MakeFoodActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_food2)).setText("米饭");
        a.findViewById(R.id.postFood).performClick();
        assertEquals("食谱信息不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WEB.count("InsertSmsRecipe0509"));
    }
}
