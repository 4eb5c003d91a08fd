/*
 * Checks the camera screen with no web replies set: the adapter shows three cameras with title and
 * online state, a row tap starts SanLiuLingActivity with the Camera as a serializable extra, and a
 * row's playback button starts SanLiuLingLSHFActivity with the camera, an SD-card flag, a from/to
 * window and a list of recorded pieces.
 */
package com.Calvibex.Leader.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Camera360VideoListEntry;
import com.qihoo.jiasdk.entity.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParkWatchActivityTest {

    @Test
    public void listsTheCamerasAndOpensLiveVideoAndPlayback() {
        ParkWatchActivity a = Robolectric.buildActivity(ParkWatchActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView_camera);
        // Three rows appear right after setup with no reply to wait for, so the list is filled
        // synchronously.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("操场", ((TextView) row.findViewById(R.id.camera_title)).getText().toString());
        assertEquals("离线", ((TextView) row.findViewById(R.id.camera_state)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(SanLiuLingActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("大门", ((Camera) live.getSerializableExtra("camera")).getTitle());

        // The playback button lives inside the row; clicking it on a freshly built view of row 1
        // opens that row's camera, not the row tapped before.
        list.getAdapter().getView(1, null, list).findViewById(R.id.camera_playback).performClick();
        Intent playback = shadowOf(a).getNextStartedActivity();
        assertEquals(SanLiuLingLSHFActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("大一班教室", ((Camera) playback.getSerializableExtra("camera")).getTitle());
        assertTrue(playback.getBooleanExtra("sdrecard", false));
        long from = playback.getLongExtra("from", 0), to = playback.getLongExtra("to", 0);
        // The window is expected to be exactly 3600 apart.
        assertEquals(3600, to - from);
        @SuppressWarnings("unchecked")
        List<Camera360VideoListEntry> pieces = (List<Camera360VideoListEntry>) playback.getSerializableExtra("list");
        // The first piece covers exactly the same from/to as the window.
        assertEquals(from, pieces.get(0).from);
        assertEquals(to, pieces.get(0).to);
    }
}
