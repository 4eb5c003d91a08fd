/*
 * Tests the recorded-video playback screen, opened with a camera, an SD-card flag and a from/to
 * range in epoch seconds. The quality button cycles through three labels, and each change is
 * reported to the player; the test reads these reports back from the PlayerCallback log. For SD
 * playback a seek bar is shown, the time label follows the play position, and the screen finishes
 * once playback passes the end of the range. Time is driven by moving the shadow system clock one
 * second at a time.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.VeDate;
import com.qihoo.jiasdk.Qihoo360Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SanLiuLingLSHFActivityTest {

    /**
     * Start of the SD range in epoch seconds; the time label is checked against VeDate formatting
     * of this value times 1000.
     */
    private static final long FROM = 1_700_000_000L;

    /**
     * from and to are epoch seconds; the non-SD test passes 0 for both.
     */
    private static ActivityController<SanLiuLingLSHFActivity> open(boolean sd, long from, long to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SanLiuLingLSHFActivity.class);
        intent.putExtra("camera", Qihoo360Camera.getCameraList().get(0));
        intent.putExtra("sdrecard", sd);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("list", new ArrayList<>());
        return Robolectric.buildActivity(SanLiuLingLSHFActivity.class, intent).setup();
    }

    /** Lets one second of play pass. */
    private static void second() {
        // Moves the clock forward one second; the always-true wait that follows gives due work a
        // turn before the caller checks the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        waitUntil(() -> true);
    }

    @Test
    public void theQualityButtonCyclesThroughTheThreeQualities() {
        SanLiuLingLSHFActivity a = open(false, 0, 0).get();
        Button quality = a.findViewById(R.id.quality);
        TextView time = a.findViewById(R.id.time);
        // The time label is filled once playback has started, so the button is tapped only after
        // that.
        waitUntil(() -> time.getText().length() > 0);
        assertEquals("流畅", quality.getText().toString());
        quality.performClick();
        assertEquals("高清", quality.getText().toString());
        quality.performClick();
        assertEquals("超清", quality.getText().toString());
        quality.performClick();
        assertEquals("流畅", quality.getText().toString());
        waitUntil(() -> true);
        // Keeps the text after the first ':' of each updateQualityMode log line, in the order it
        // was logged.
        String reported = ShadowLog.getLogsForTag("PlayerCallback").stream().map(l -> l.msg)
                .filter(m -> m.contains("updateQualityMode")).map(m -> m.substring(m.indexOf(':') + 1))
                .collect(Collectors.joining(","));
        // There are four reports: the first at start for 流畅, then one per tap. This maps 流畅 to 1,
        // 高清 to 3 and 超清 to 0.
        assertEquals("1,3,0,1", reported);
        // Without the SD flag the seek bar stays gone.
        assertEquals(View.GONE, a.findViewById(R.id.seekBar1).getVisibility());
    }

    @Test
    public void sdPlaybackMovesTheSeekBarAndClosesAtTheEnd() {
        // The range is four seconds, so each second of play is 25 on the 0–100 bar: one second
        // gives 25 and two give 50.
        ActivityController<SanLiuLingLSHFActivity> c = open(true, FROM, FROM + 4);
        SanLiuLingLSHFActivity a = c.get();
        SeekBar bar = a.findViewById(R.id.seekBar1);
        TextView time = a.findViewById(R.id.time);
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
        // Before any time passes, the label shows the start of the range.
        assertEquals(VeDate.dateToStrLong(new Date(FROM * 1000)), time.getText().toString());
        second();
        assertEquals(25, bar.getProgress());
        assertEquals(VeDate.dateToStrLong(new Date((FROM + 1) * 1000)), time.getText().toString());
        // back from a pause, playback goes on
        c.pause().resume();
        // Playback continues after resume, so the next second reaches 50.
        waitUntil(() -> bar.getProgress() == 50);

        // dragging to 75% moves playback to FROM+3; the next second reaches the end
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag is replayed through the bar's own listener (start tracking, set 75, stop
        // tracking), as a user's drag would run.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(75);
        drag.onStopTrackingTouch(bar);
        second();
        // One second after the drag the bar still reads 75 and the screen is open; the following
        // second ends playback and finishes the screen.
        assertEquals(75, bar.getProgress());
        assertFalse(a.isFinishing());
        second();
        assertTrue(a.isFinishing());
    }
}
