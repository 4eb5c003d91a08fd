/*
 * Checks the live camera screen, which receives a camera from Qihoo360Camera.getCameraList() as
 * its "camera" extra. A playable camera puts a CameraVideoView in video_layout and shows the
 * loading view until the video plays, and a pause followed by a resume shows loading once more.
 * The camera at index 2 ends in the offline toast and a retry button; tapping retry goes back to
 * loading before retry shows again. Without the extra the screen shows a toast and finishes.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.Calvibex.Leader.R;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SanLiuLingActivityTest {

    /**
     * Picks the camera by its index in the SDK's list; which index is offline is set by that list.
     */
    private static ActivityController<SanLiuLingActivity> open(int camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SanLiuLingActivity.class);
        intent.putExtra("camera", Qihoo360Camera.getCameraList().get(camera));
        return Robolectric.buildActivity(SanLiuLingActivity.class, intent).setup();
    }

    @Test
    public void liveVideoLoadsThenPlays() {
        ActivityController<SanLiuLingActivity> c = open(0);
        SanLiuLingActivity a = c.get();
        View loading = a.findViewById(R.id.loading), retry = a.findViewById(R.id.retry);
        assertTrue(((FrameLayout) a.findViewById(R.id.video_layout)).getChildAt(0) instanceof CameraVideoView);
        // Loading must first become visible and then invisible, and retry stays hidden through a
        // good start.
        waitUntil(() -> loading.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        waitUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        // back from a pause, the live video plays again
        c.pause().resume();
        // Resuming starts the live video again, so the loading view shows once more before it
        // hides.
        waitUntil(() -> loading.getVisibility() == View.VISIBLE);
        waitUntil(() -> loading.getVisibility() == View.INVISIBLE);
        // The back button finishes the activity.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOfflineCameraOffersRetry() {
        SanLiuLingActivity a = open(2).get();
        View loading = a.findViewById(R.id.loading), retry = a.findViewById(R.id.retry);
        // Retry appears only once the camera is found offline, together with the offline toast and
        // a hidden loading view.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("摄像机离线了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // Tapping retry hides the button and shows loading; the camera is still offline, so retry
        // comes back.
        retry.performClick();
        waitUntil(() -> loading.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutACameraTheScreenCloses() {
        // No camera extra is given here.
        SanLiuLingActivity a = Robolectric.buildActivity(SanLiuLingActivity.class).setup().get();
        assertEquals("手机暂不支持播放此视频", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
