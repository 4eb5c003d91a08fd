/*
 * Follows a recorded video from the publish screen to the post: DetailPublishInfo starts a
 * capture, hands the returned file path to RecordVideoActivity, which shows a thumbnail, uploads
 * the thumbnail and then the clip with DynamicUploadImage, and posts both returned addresses
 * through InsertTeacherGrowdiary0415. On success it finishes with result code 5 and deletes the
 * clip, and the publish screen finishes when it gets that code. A clip with no readable frame is
 * never uploaded.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    /**
     * Gives each test its own empty folder for the clip file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRecordedVideoIsUploadedWithItsThumbnailAndPosted() throws Exception {
        TestEnv.principal();
        // a 2 s clip whose middle frame the device can read
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), "video-bytes".getBytes("UTF-8"));
        // The retriever only returns what is registered for this exact path, so the metadata and
        // frame must use the same getPath() the activity will read.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1000000 is the 1 s middle of the 2000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        DetailPublishInfo d = Robolectric.buildActivity(DetailPublishInfo.class, new Intent().putExtra("types", 1)
                .putExtra("typeID", "1").putExtra("showflag", "0").putExtra("comment", "1")).setup().get();
        d.findViewById(R.id.publish_add_video).performClick();
        IntentForResult capture = shadowOf(d).getNextStartedActivityForResult();
        // The capture result carries the clip as a file URI; the screen turns it into a path for
        // the next screen.
        shadowOf(d).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        IntentForResult upload = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(clip.getPath(), upload.intent.getStringExtra("path"));

        RecordVideoActivity r = Robolectric.buildActivity(RecordVideoActivity.class, upload.intent).setup().get();
        // The thumbnail is drawn during setup, before any send.
        assertNotNull(((BitmapDrawable) ((ImageView) r.findViewById(R.id.videopic)).getDrawable()).getBitmap());
        ((EditText) r.findViewById(R.id.video_name)).setText("运动会");
        WEB.answer("DynamicUploadImage", "{\"ds\":[{\"url\":\"v\"}]}"); // no address: the upload fails
        r.findViewById(R.id.sendvideo).performClick();
        await("DynamicUploadImage");
        // The upload reply has no imageurl, so the send stops with the failure toast.
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
        WEB.clear();
        WEB.answer("DynamicUploadImage", "{\"ds\":[{\"imageurl\":\"http://img.example/v\"}]}");
        WEB.answer("InsertTeacherGrowdiary0415", "1");
        r.findViewById(R.id.sendvideo).performClick();
        stubs.WebStandIn.Request diary = await("InsertTeacherGrowdiary0415");
        List<stubs.WebStandIn.Request> files = WEB.requests().stream()
                .filter(q -> q.method.equals("DynamicUploadImage")).collect(Collectors.toList());
        // The thumbnail goes up first, named 123.png, then the clip under its own file name.
        assertEquals("123.png", files.get(0).field("ImagefileName"));
        assertEquals("clip.mp4", files.get(1).field("ImagefileName"));
        // The clip travels Base64-encoded in byteFileStream; decoding must give back the exact
        // bytes written above.
        assertEquals("video-bytes", new String(Base64.decode(files.get(1).field("byteFileStream"), Base64.DEFAULT), "UTF-8"));
        assertEquals("3", diary.field("type"));
        assertEquals("运动会", diary.field("title"));
        // Both uploads got the same reply, so content is the thumbnail address then the clip
        // address, joined by a bar.
        assertEquals("http://img.example/v|http://img.example/v", diary.field("content"));
        waitUntil(r::isFinishing);
        // Result code 5 is the success signal the publish screen acts on.
        assertEquals(5, shadowOf(r).getResultCode());
        // The clip file is deleted once the post succeeds.
        assertFalse(clip.exists());

        shadowOf(d).receiveResult(upload.intent, 5, null);
        // Passing code 5 back to the upload request makes the publish screen finish as well.
        assertTrue(d.isFinishing());
    }

    @Test
    public void aVideoWithoutAThumbnailIsNotSent() throws Exception {
        TestEnv.principal();
        // An empty file with no registered metadata gives no frame, so no thumbnail can be made.
        Intent clip = new Intent().putExtra("path", folder.newFile("clip.mp4").getPath());
        RecordVideoActivity r = Robolectric.buildActivity(RecordVideoActivity.class, clip).setup().get();
        r.findViewById(R.id.sendvideo).performClick();
        waitUntil(() -> "视频上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no thumbnail, nothing is uploaded at all, and the failure leaves the progress
        // dialog closed.
        assertEquals(0, WEB.count("DynamicUploadImage"));
    }
}
