/*
 * Runs one flow from an album's photo grid to an upload and back. A content provider under the
 * "media" authority serves three image rows, and ClassPhotoListActivity loads the album's photos
 * from WEB. A tapped tile opens ShowImageActivity. The upload button leads through
 * BucketPicActivity and ImageGridActivity, whose results are handed back by hand with
 * receiveResult, and the last WEB answers make the grid reload. Each WEB answer is queued before
 * the action that sends its request, and await yields the recorded request so its fields can be
 * checked.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.uploadpic.BucketPicActivity;
import com.Calvibex.Leader.uploadpic.ImageGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ClassPhotoListActivityTest {

    /** Plays the device's MediaStore images: the rows inserted, in these columns. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Each row holds the id, path, bucket id and bucket name, in the same order as the cursor
         * columns built in query.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // The id is the list size plus one, so rows are numbered from 1 in insertion order.
            rows.add(new Object[] {rows.size() + 1, v.get(Media.DATA), v.get(Media.BUCKET_ID), v.get(Media.BUCKET_DISPLAY_NAME)});
            // After the add, the size equals the new row's id, so the returned Uri ends with that
            // id.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // The projection, selection and sort order are ignored: every query returns all rows
            // in insertion order.
            MatrixCursor c = new MatrixCursor(new String[] {Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME});
            rows.forEach(c::addRow);
            return c;
        }
    }

    /**
     * The copied pictures live here and are deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoPhotosArePickedUploadedAndShown() throws Exception {
        TestEnv.principal();
        // MediaStore's authority is "media", so inserts and queries on Media.EXTERNAL_CONTENT_URI
        // reach MediaStoreImages.
        Robolectric.setupContentProvider(MediaStoreImages.class, "media");
        String[] paths = new String[3];
        File camera = folder.newFolder("Camera");
        for (int i = 0; i < 3; i++) { // two pictures in Camera, one in Screenshots
            // Files for i = 0 and 1 go into the Camera folder and the file for i = 2 goes into the
            // root, matching the bucket values below.
            File f = new File(i < 2 ? camera : folder.getRoot(), "p" + i + ".png");
            // Copies a real PNG so that each stored path points to an image file that can be
            // decoded.
            Files.copy(Paths.get("src/main/res/drawable/photo_placeholder.png"), f.toPath());
            paths[i] = f.getPath();
            ContentValues v = new ContentValues();
            v.put(Media.DATA, paths[i]);
            // Bucket "1" gets two rows and bucket "2" gets one, which makes two albums for the
            // bucket grid.
            v.put(Media.BUCKET_ID, i < 2 ? "1" : "2");
            v.put(Media.BUCKET_DISPLAY_NAME, i < 2 ? "Camera" : "Screenshots");
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        }

        // Queued before the activity is built, because setup() already asks for the album's
        // photos.
        WEB.answer("GetClassPhotoByPhotoid0408", "[{\"id\":\"1\",\"photourl\":\"http://img.example/a.jpg\"},{\"id\":\"2\",\"photourl\":\"http://img.example/b.jpg\"}]");
        ClassPhotoListActivity a = Robolectric.buildActivity(ClassPhotoListActivity.class, new Intent()
                .putExtra("photoid", "51").putExtra("photoname", "春游").putExtra("photosize", "2")).setup().get();
        // The photo list request carries the photoid extra from the launching intent.
        assertEquals("51", await("GetClassPhotoByPhotoid0408").field("photoid"));
        GridView grid = a.findViewById(R.id.photo_grid);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Taps the second tile, position 1.
        shadowOf(grid).performItemClick(1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets every URL of the album in list order, and an index that points at the
        // tapped photo.
        assertArrayEquals(new String[] {"http://img.example/a.jpg", "http://img.example/b.jpg"}, view.getStringArrayExtra("photoUrl"));
        assertEquals(1, view.getIntExtra("index", 0));

        // 上传 → the device's albums → the pictures of one
        a.findViewById(R.id.done).performClick();
        // pick.intent is kept, because it is reused when the final result is handed back to the
        // list activity.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BucketPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("uploadphoto", pick.intent.getStringExtra("where"));
        // Robolectric records started activities without running them, so each next screen is
        // built by hand from the recorded intent.
        BucketPicActivity b = Robolectric.buildActivity(BucketPicActivity.class, pick.intent).setup().get();
        GridView buckets = b.findViewById(R.id.gridview);
        // Three rows in two buckets give two albums.
        assertEquals(2, buckets.getAdapter().getCount());
        shadowOf(buckets).performItemClick(0);
        IntentForResult images = shadowOf(b).getNextStartedActivityForResult();
        // The image grid is started for a result with request code 4.
        assertEquals(4, images.requestCode);

        ImageGridActivity g = Robolectric.buildActivity(ImageGridActivity.class, images.intent).setup().get();
        GridView imageGrid = g.findViewById(R.id.image_grid);
        // Selects two images, and the done button's label then shows the count.
        shadowOf(imageGrid).performItemClick(0);
        shadowOf(imageGrid).performItemClick(1);
        assertEquals("完成(2)", ((Button) g.findViewById(R.id.done)).getText().toString());
        g.findViewById(R.id.done).performClick();
        assertEquals(5, shadowOf(g).getResultCode());
        Intent picked = shadowOf(g).getResultIntent();
        // Only the two Camera pictures come back, so the first bucket tapped above is the Camera
        // one.
        assertEquals(Arrays.asList(paths[0], paths[1]), picked.getStringArrayListExtra("paths"));
        // Returning code 5 to the bucket screen makes it finish and pass the same code on.
        shadowOf(b).receiveResult(images.intent, 5, picked);
        assertTrue(b.isFinishing());
        assertEquals(5, shadowOf(b).getResultCode());

        // Both uploads get the same answer, so the joined URL list below holds that address twice.
        WEB.answer("SlmsUploadImage", "[{\"imageurl\":\"http://img.example/up.jpg\"}]");
        WEB.answer("InsertClassPhoto", "1");
        WEB.answer("GetClassPhotoByPhotoid0408", "[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"},{\"id\":\"4\"}]");
        // Forwards the bucket screen's result intent to the list activity with code 5, which
        // starts the uploads.
        shadowOf(a).receiveResult(pick.intent, 5, shadowOf(b).getResultIntent());
        assertEquals("51", await("InsertClassPhoto").field("photoid"));
        assertEquals("http://img.example/up.jpg,http://img.example/up.jpg", WEB.last("InsertClassPhoto").field("imgurl"));
        // The file names are sorted, so the check does not depend on the order in which the two
        // uploads were sent.
        assertEquals(Arrays.asList("p0.png", "p1.png"), WEB.requests().stream().filter(r -> r.method.equals("SlmsUploadImage"))
                .map(r -> r.field("ImagefileName")).sorted().collect(Collectors.toList()));
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        // The title shows the reloaded count of 4, not the "2" passed in the launching intent.
        assertEquals("春游（4张）", ((TextView) a.findViewById(R.id.toptitle)).getText().toString());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
}
