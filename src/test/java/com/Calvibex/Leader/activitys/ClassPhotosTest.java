/*
 * Covers a class's album grid in ClassPhotos: showing albums and opening one, creating an album
 * through CreateAlbumActivity, deleting one in delete mode, and paging with pull gestures and the
 * header and footer refresh callbacks. The @Before method builds the screen for class 7 with two
 * albums and waits until three album loads have been sent and the grid holds both. Each test then
 * queues WEB answers, triggers an action and checks the request fields and the grid. Request
 * counts taken beforehand let await(name, n) wait for the one request that the action sends.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassPhotosTest {

    /**
     * Two albums, ids 51 and 52; the slashes in the URLs are JSON-escaped.
     */
    private static final String ALBUMS = "[{\"id\":\"51\",\"title\":\"春游\",\"sumcount\":\"12\",\"photourl\":\"http:\\/\\/img.example\\/1.jpg\"},"
            + "{\"id\":\"52\",\"title\":\"六一\",\"sumcount\":\"3\",\"photourl\":\"http:\\/\\/img.example\\/2.jpg\"}]";

    private ClassPhotos a;
    private GridView grid;

    @Before
    public void open() {
        TestEnv.principal();
        WEB.answer("GetPhotoAlbumByClassID", ALBUMS);
        a = Robolectric.buildActivity(ClassPhotos.class,
                new Intent().putExtra("classid", "7").putExtra("classname", "大一班")).setup().get();
        grid = a.findViewById(R.id.classphoto_listview);
        await("GetPhotoAlbumByClassID", 3); // initView, onCreate and onResume each load
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    /**
     * Asks the adapter for a new view with no recycled view, so the result reflects the adapter's
     * current data rather than an on-screen child.
     */
    private View tile(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Opens the top menu, then clicks the item inside the most recent popup window.
     */
    private void menu(int item) {
        a.findViewById(R.id.topmenubt).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void albumsShowAndOpen() {
        assertEquals("7", WEB.last("GetPhotoAlbumByClassID").field("classid"));
        // The first load asks for page 1.
        assertEquals("1", WEB.last("GetPhotoAlbumByClassID").field("page"));
        assertEquals("六一", ((TextView) tile(1).findViewById(R.id.classphoto_item_title)).getText().toString());
        // The count label is the sumcount value with a suffix.
        assertEquals("3张", ((TextView) tile(1).findViewById(R.id.classphoto_item_count)).getText().toString());

        shadowOf(grid).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassPhotoListActivity.class.getName(), open.getComponent().getClassName());
        // The open intent carries the tapped album's id, title and sumcount.
        assertEquals("51", open.getStringExtra("photoid"));
        assertEquals("春游", open.getStringExtra("photoname"));
        assertEquals("12", open.getStringExtra("photosize"));
    }

    @Test
    public void anAlbumIsCreatedAndTheGridReloads() {
        menu(R.id.create_album);
        ShadowActivity.IntentForResult create = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CreateAlbumActivity.class.getName(), create.intent.getComponent().getClassName());
        CreateAlbumActivity c = Robolectric.buildActivity(CreateAlbumActivity.class, create.intent).setup().get();

        // An empty title only gives a toast.
        c.findViewById(R.id.done).performClick();
        assertEquals("相册名称不能为空", ShadowToast.getTextOfLatestToast());

        // Queued before the valid click that sends InsertPhotoAlbum.
        WEB.answer("InsertPhotoAlbum", "1");
        ((EditText) c.findViewById(R.id.album_title)).setText("运动会");
        c.findViewById(R.id.done).performClick();
        assertEquals("运动会", await("InsertPhotoAlbum").field("title"));
        // The class id comes from the ClassPhotos launch intent, passed through to the create
        // screen.
        assertEquals("7", WEB.last("InsertPhotoAlbum").field("classid"));
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // The count taken here lets await below pick out the one load that follows the created
        // album.
        int before = WEB.count("GetPhotoAlbumByClassID");
        // ALBUMS.substring(1) drops the leading "[", so the new album 53 is joined in front of 51
        // and 52, which makes three.
        WEB.answer("GetPhotoAlbumByClassID", "[{\"id\":\"53\",\"title\":\"运动会\",\"sumcount\":\"0\",\"photourl\":\"\"},"
                + ALBUMS.substring(1));
        // A RESULT_OK from the create screen makes ClassPhotos reload from page 1.
        shadowOf(a).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertEquals("1", await("GetPhotoAlbumByClassID", before + 1).field("page"));
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("运动会", ((TextView) tile(0).findViewById(R.id.classphoto_item_title)).getText().toString());
    }

    @Test
    public void deleteModeDeletesAnAlbum() {
        // The delete mark is hidden until delete mode is on.
        assertEquals(View.GONE, tile(0).findViewById(R.id.delete_markView).getVisibility());
        menu(R.id.delete_album);
        View mark = tile(1).findViewById(R.id.delete_markView);
        assertEquals(View.VISIBLE, mark.getVisibility());

        int before = WEB.count("GetPhotoAlbumByClassID");
        WEB.answer("DelPhotoAlbum", "1");
        // Cuts ALBUMS just after the first "}", then closes the array, which leaves only album 51
        // in the reload.
        WEB.answer("GetPhotoAlbumByClassID", ALBUMS.substring(0, ALBUMS.indexOf("},") + 1) + "]");
        // Clicking the mark on the second tile deletes album 52.
        mark.performClick();
        assertEquals("52", await("DelPhotoAlbum").field("id"));
        // Waits both for the shorter grid and for a reload sent after the delete.
        waitUntil(() -> grid.getAdapter().getCount() == 1 && WEB.count("GetPhotoAlbumByClassID") > before);
        assertEquals("删除相册成功", ShadowToast.getTextOfLatestToast());
        // After a delete, delete mode is off again.
        assertEquals(View.GONE, tile(0).findViewById(R.id.delete_markView).getVisibility());
    }

    /**
     * A down, a move and an up at x = 100, 20 ms apart; a fromY smaller than toY drags downward.
     */
    private void pull(float fromY, float toY) {
        View view = a.findViewById(R.id.main_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingTheGridDownReloadsAndUpAsksForMore() {
        // Waits until both tiles are laid out before the gestures are sent.
        waitUntil(() -> grid.getChildCount() == 2);
        int before = WEB.count("GetPhotoAlbumByClassID");
        // A 300-pixel downward drag reloads page 1.
        pull(100, 400);
        assertEquals("1", await("GetPhotoAlbumByClassID", before + 1).field("page"));

        // An empty answer for the next page.
        WEB.answer("GetPhotoAlbumByClassID", "");
        // An upward drag asks for page 2, and the empty answer leaves the grid at two albums.
        pull(400, 100);
        assertEquals("2", await("GetPhotoAlbumByClassID", before + 2).field("page"));
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void morePagesKeepTheGridWhereItIsAndFollowOnAfterAFailureAndARefresh() {
        // Builds ten albums with ids 60 to 69; a comma goes before each album except the first.
        StringBuilder ten = new StringBuilder("[");
        for (int i = 60; i < 70; i++) {
            ten.append(i > 60 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"a\",\"sumcount\":\"1\",\"photourl\":\"\"}");
        }
        WEB.clear(); // the server is away: page 2 fails and is asked again
        // The refresh callbacks are called directly with a null view.
        a.onFooterRefresh(null);
        assertEquals("2", await("GetPhotoAlbumByClassID").field("page"));
        WEB.answer("GetPhotoAlbumByClassID", ten + "]");
        // After the failed request, the retry still asks for page 2, so a failure does not move
        // the page on.
        a.onFooterRefresh(null);
        assertEquals("2", await("GetPhotoAlbumByClassID", 2).field("page"));
        // 2 albums plus 10 = 12.
        waitUntil(() -> grid.getAdapter().getCount() == 12);
        // Scrolls to the last album so the grid's first visible position is above 0.
        grid.setSelection(11);
        waitUntil(() -> grid.getFirstVisiblePosition() > 0);
        int first = grid.getFirstVisiblePosition();
        a.onFooterRefresh(null);
        assertEquals("3", await("GetPhotoAlbumByClassID", 3).field("page"));
        // The same answer is appended again as page 3, which gives 22.
        waitUntil(() -> grid.getAdapter().getCount() == 22);
        // Appending a page keeps the grid's scroll position.
        assertEquals(first, grid.getFirstVisiblePosition());

        a.onHeaderRefresh(null); // another first album: the list starts again from page 1
        assertEquals("1", await("GetPhotoAlbumByClassID", 4).field("page"));
        // A header refresh replaces the list with page 1's ten albums instead of appending them.
        waitUntil(() -> grid.getAdapter().getCount() == 10);
        a.onFooterRefresh(null);
        // After that, the footer asks for page 2 again.
        assertEquals("2", await("GetPhotoAlbumByClassID", 5).field("page"));
    }
}
