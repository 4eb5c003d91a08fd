/*
 * Walks the publishing flow. AttributeActivity2 sets a news type, a class and a reading or comment
 * choice, then opens DetailPublishInfo, which takes pictures from a picker result, checks its
 * fields, uploads each picture and sends InsertTeacherGrowdiary0415. The first test follows a
 * class news item from class choice to a finished publish, including a failed upload and its
 * retry. The second checks which extras AttributeActivity2 puts into the editor intent after a
 * news type is chosen and comments are switched off.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.uploadpic.BucketPicActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailPublishInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Reads the text of a TextView with the given id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row in the list of the most recent AlertDialog.
     */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
    }

    @Test
    public void classNewsForAClassReadByParentsIsPublishedWithPictures() throws Exception {
        WEB.answer("GetClass", "{\"ds\":[{\"classid\":\"7\",\"classname\":\"大一班\"},{\"classid\":\"8\",\"classname\":\"中二班\"}]}");
        // Type 2 shows the class news label; the same 2 comes back as type and newstype in the
        // publish request.
        AttributeActivity2 a = Robolectric.buildActivity(AttributeActivity2.class, new Intent().putExtra("type", 2)).setup().get();
        assertEquals("班级新闻", text(a, R.id.newsType));
        await("GetClass");
        // The first class in the answer is shown by default.
        waitUntil(() -> "大一班".equals(text(a, R.id.classes)));
        a.findViewById(R.id.layout_classes).performClick();
        // Chooses the second class, which sends classid 8 in the publish request.
        choose(1);
        a.findViewById(R.id.popWindow).performClick();
        a.findViewById(R.id.ll3).performClick();
        assertEquals("家长阅读", text(a, R.id.commentType));
        a.findViewById(R.id.startNews).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // Starting the editor finishes the attribute screen.
        assertTrue(a.isFinishing());

        DetailPublishInfo d = Robolectric.buildActivity(DetailPublishInfo.class, edit).setup().get();
        assertEquals("班级新闻", text(d, R.id.toptitle));
        d.findViewById(R.id.publish_add_pic).performClick();
        IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(BucketPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("publishspeech", pick.intent.getStringExtra("where"));
        // newFile already creates the empty files, so the copy needs REPLACE_EXISTING, or
        // Files.copy would throw because the target exists.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = folder.newFile("p" + i + ".png");
            Files.copy(Paths.get("src/main/res/drawable/photo_placeholder.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            paths.add(f.getPath());
        }
        // Hands back the picker result directly with code 3 and the two paths; no picker screen is
        // built.
        shadowOf(d).receiveResult(pick.intent, 3, new Intent().putStringArrayListExtra("paths", paths));
        assertEquals(2, ((GridView) d.findViewById(R.id.publish_pics)).getAdapter().getCount());

        ((EditText) d.findViewById(R.id.publish_title)).setText("春游");
        d.findViewById(R.id.done).performClick();
        // A title without content only gives a toast.
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.publish_content)).setText("明天去公园");
        WEB.answer("SlmsUploadImage", "0"); // an answer without the address: the screen says so
        d.findViewById(R.id.done).performClick();
        // Each of the two pictures sends its own upload.
        await("SlmsUploadImage", 2);
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        // This answer wraps the address in a "ds" list.
        WEB.answer("SlmsUploadImage", "{\"ds\":[{\"imageurl\":\"http://img.example/u.png\"}]}");
        WEB.answer("InsertTeacherGrowdiary0415", "1");
        // Pressing done again uploads both pictures again.
        d.findViewById(R.id.done).performClick();
        stubs.WebStandIn.Request sent = await("InsertTeacherGrowdiary0415");
        assertEquals("2", sent.field("type"));
        assertEquals("明天去公园", sent.field("content"));
        // The two uploaded addresses are joined with "|".
        assertEquals("http://img.example/u.png|http://img.example/u.png", sent.field("imgurl"));
        assertEquals("2", sent.field("newstype"));
        assertEquals("8", sent.field("classid"));
        assertEquals("2", sent.field("showflag"));
        // Waits for the success toast, after which the editor finishes.
        waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isFinishing());
    }

    @Test
    public void infoTakesAChosenNewsType() {
        WEB.answer("GetConfig_New", "{\"ds\":[{\"ID\":\"1\",\"type\":\"园所新闻\"},{\"ID\":\"2\",\"type\":\"活动通知\"}]}");
        WEB.answer("GetClass", "0"); // an answer without a class list
        // Type 1 loads the news types from GetConfig_New.
        AttributeActivity2 a = Robolectric.buildActivity(AttributeActivity2.class, new Intent().putExtra("type", 1)).setup().get();
        await("GetClass");
        await("GetConfig_New");
        // The first news type is shown by default.
        waitUntil(() -> "园所新闻".equals(text(a, R.id.newsType)));
        a.findViewById(R.id.layout_newsType).performClick();
        // Choosing the second type sends its ID, "2", as typeID.
        choose(1);
        assertEquals("活动通知", text(a, R.id.newsType));
        a.findViewById(R.id.comment).performClick(); // comments off
        a.findViewById(R.id.startNews).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // The type extra is passed on as "types".
        assertEquals(1, edit.getIntExtra("types", 0));
        assertEquals("2", edit.getStringExtra("typeID"));
        assertEquals("0", edit.getStringExtra("showflag"));
        assertEquals("2", edit.getStringExtra("comment"));
    }
}
