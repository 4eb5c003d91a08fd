/*
 * Drives the repair detail screen through Robolectric. Each test builds one repair from the shared
 * JSON helper, passes it as the Serializable "baoxiu" extra with a "type" extra, and waits for the
 * screen's single list row. The row is then used in place: its photo grid, its dispatch button
 * (staff loaded by GetZpCont, notice posted by UpdateBaoXiuZp) and its solved/unsolved buttons
 * (UpdateBaoXiuState). Scripted WEB replies decide success or failure, and the outcome is read
 * from toasts. Each test runs after TestEnv.principal() in @Before.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.Baoxiu;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class RepiarActivityTest {

    /**
     * Two URLs give the photo grid a second cell to tap, and that tap must hand both URLs back in
     * the same order.
     */
    private static final String[] PHOTOS = { "http://img.example/a.jpg", "http://img.example/b.jpg" };

    @Before
    public void session() {
        TestEnv.principal();
    }

    /** Opens a repair the way the tab pages do and returns its one row once it is drawn. */
    private View open(String jindu, int type) {
        // The id "7" and the title, model, description and place from the helper come back in the
        // dispatch request checked below.
        Baoxiu b = new Gson().fromJson(RepiarTypeActivityTest.repair("7", jindu, "空调"), Baoxiu.class);
        // The screen reads imgurl as Base64 of the URLs joined with '|', so the two URLs become
        // one encoded string before the repair is passed in.
        b.setImgurl(Base64.getEncoder().encodeToString(String.join("|", PHOTOS).getBytes(StandardCharsets.UTF_8)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("baoxiu", b);
        Intent intent = new Intent().putExtras(bundle).putExtra("type", type);
        a = Robolectric.buildActivity(RepiarActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview_repiar);
        // The row is drawn asynchronously, so getChildAt would return null before this wait.
        waitUntil(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    /**
     * Set by open so each test can read the intents the screen starts.
     */
    private RepiarActivity a;

    @Test
    public void showsTheRepairWithItsPhotosAndDispatchesIt() {
        View row = open("1", 0);
        // The expected text is the screen's label followed by only the date part of the helper's
        // wgtime value.
        assertEquals("期望完成时间：2026-05-03", ((TextView) row.findViewById(R.id.finish_time)).getText().toString());
        GridView grid = row.findViewById(R.id.image_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Builds cell 1 from the adapter and clicks it, which must start ShowImageActivity with
        // every URL and index 1.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), photo.getComponent().getClassName());
        assertArrayEquals(PHOTOS, photo.getStringArrayExtra("photoUrl"));
        assertEquals(1, photo.getIntExtra("index", -1));

        // One staff member with uid 55; the row shows the name and the mobile number run together.
        WEB.answer("GetZpCont", "{\"ds\":[{\"uid\":\"55\",\"truename\":\"张师傅\",\"mobile\":\"13800000000\"}]}");
        row.findViewById(R.id.distribute).performClick();
        await("GetZpCont");
        LinearLayout teachers = row.findViewById(R.id.repiar_send);
        waitUntil(() -> teachers.getChildCount() == 1);
        assertEquals("张师傅13800000000", ((TextView) teachers.getChildAt(0)).getText().toString());
        // No UpdateBaoXiuZp reply is queued yet, so the call fails and the failure toast follows.
        teachers.getChildAt(0).performClick(); // the notice does not get through
        await("UpdateBaoXiuZp");
        assertEquals("派送失败，请重试", ShadowToast.getTextOfLatestToast());
        // The staff list is opened again before the retry, this time with reply "1" queued.
        row.findViewById(R.id.distribute).performClick();
        WEB.answer("UpdateBaoXiuZp", "1");
        teachers.getChildAt(0).performClick();
        stubs.WebStandIn.Request sent = await("UpdateBaoXiuZp", 2);
        assertEquals("7", sent.field("id"));
        assertEquals("55", sent.field("rid"));
        // The notice text is built from the repair's title, model, description, the date part of
        // wgtime and the place, all taken from the helper JSON.
        assertEquals("[报修派单通知]  空调X1坏了请务必在2026-05-03日之前前往大一班进行维修!", sent.field("scontent"));
        waitUntil(() -> "已通知对方".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSolvedRepairIsNotDispatched() {
        // A repair with jindu "3", opened with type 1, is the solved case: dispatch is refused on
        // the device, the staff list stays hidden and GetZpCont is never requested.
        View row = open("3", 1);
        row.findViewById(R.id.distribute).performClick();
        assertEquals("已解决,不可派单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.repiar_send).getVisibility());
        assertEquals(0, WEB.count("GetZpCont"));
    }

    @Test
    public void setsARepairSolvedOrUnsolved() {
        View row = open("1", 0);
        // doornot reveals the solved and unsolved choices.
        row.findViewById(R.id.doornot).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.repiar_type).getVisibility());
        WEB.answer("UpdateBaoXiuState", "1");
        // dynamic_uploadphoto2 posts state "3" for the repair's id, and reply "1" gives the
        // success toast.
        row.findViewById(R.id.dynamic_uploadphoto2).performClick();
        assertEquals("3", await("UpdateBaoXiuState").field("state"));
        assertEquals("7", WEB.last("UpdateBaoXiuState").field("id"));
        waitUntil(() -> "状态提交成功".equals(ShadowToast.getTextOfLatestToast()));

        WEB.answer("UpdateBaoXiuState", "0");
        // dynamic_sendspeech2 posts state "1", and reply "0" gives the failure toast.
        row.findViewById(R.id.dynamic_sendspeech2).performClick();
        assertEquals("1", await("UpdateBaoXiuState", 2).field("state"));
        waitUntil(() -> "状态提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
