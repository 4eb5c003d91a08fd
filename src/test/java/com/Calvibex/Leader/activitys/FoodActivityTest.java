/*
 * Covers FoodActivity, which lists recipes in a Gallery, loads the selected recipe's page into a
 * WebView and deletes a recipe through a confirmation dialog. GetComBook fills the gallery, and
 * each selection sends GetComBookByNid with the recipe's nid, whose answer is the URL the WebView
 * loads. A confirmed delete sends DelBookContent and is followed by a reload. The empty reload
 * shows the empty-content view.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodActivityTest {

    /**
     * Two recipes, nid 11 and 12, in the "ds" list.
     */
    private static final String TWO = "{\"ds\":[{\"nid\":\"11\",\"title\":\"第一周食谱\",\"addTime\":\"2026-03-02\"},"
            + "{\"nid\":\"12\",\"title\":\"第二周食谱\",\"addTime\":\"2026-03-09\"}]}";

    @Before
    public void session() {
        TestEnv.principal();
    }

    @Test
    public void showsRecipesAndTheSelectedOnesPageAndDeletesOne() {
        // Both answers are queued before setup, because building the screen loads the list and the
        // first recipe's page.
        WEB.answer("GetComBook", TWO);
        WEB.answer("GetComBookByNid", "http://food.example/11.html");
        FoodActivity a = Robolectric.buildActivity(FoodActivity.class).setup().get();
        // The list request carries this fixed synnum value.
        assertEquals("9,pw", await("GetComBook").field("synnum"));
        Gallery gallery = a.findViewById(R.id.gallery);
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
        View item = gallery.getAdapter().getView(1, null, gallery);
        assertEquals("第二周食谱", ((TextView) item.findViewById(R.id.title)).getText().toString());
        // The first recipe is selected without a tap, so its nid 11 is asked for.
        assertEquals("11", await("GetComBookByNid").field("nid"));
        WebView web = a.findViewById(R.id.webFood);
        waitUntil(() -> "http://food.example/11.html".equals(shadowOf(web).getLastLoadedUrl()));

        WEB.answer("GetComBookByNid", "http://food.example/12.html");
        // Selecting position 1 asks for nid 12, and the WebView loads the new answer.
        gallery.setSelection(1);
        waitUntil(() -> "http://food.example/12.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("12", WEB.last("GetComBookByNid").field("nid"));

        WEB.answer("DelBookContent", "1");
        WEB.answer("GetComBook", "{\"ds\":[{\"nid\":\"11\",\"title\":\"第一周食谱\",\"addTime\":\"2026-03-02\"}]}");
        // The long-click listener is called directly with a null view for position 1.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除这条食谱信息吗？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_positive).performClick();
        // The delete carries the nid of the long-pressed recipe.
        assertEquals("12", await("DelBookContent").field("nid"));
        waitUntil(() -> gallery.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        WEB.answer("GetComBook", "{\"ds\":[]}"); // the last one deleted
        // Deletes the only recipe left, at position 0.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await("DelBookContent", 2);
        waitUntil(() -> gallery.getAdapter().getCount() == 0);
        // With no recipes, the empty-content view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pro).getVisibility());
        assertEquals("暂无食谱内容", ((TextView) a.findViewById(R.id.tv_pro)).getText().toString());
    }
}
