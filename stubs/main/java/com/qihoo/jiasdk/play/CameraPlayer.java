/*
 * Plain stand-in for the Qihoo 360 camera SDK's player (a camera device, not rebuilt). On the main
 * thread it reports connecting, then playing (or offline for a camera that is off line), then the
 * play time once a second: the wall clock for live video, or the recording's time from the
 * position given to startPlay(ms) / setPlayTime(ms). startPlay() after startPlay(ms) goes on from
 * that position.
 */
package com.qihoo.jiasdk.play;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.entity.Camera;

public class CameraPlayer {

	static final long CONNECT_MS = 500;
	static final long TICK_MS = 1000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Camera camera;
	private final PlayerCallback callback;
	private CameraVideoView videoView;
	private boolean live = true;
	private long position;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long time = position;
			position += TICK_MS;
			main.postDelayed(this, TICK_MS);
			callback.updatePlayTime(time);
		}
	};

	private final Runnable connecting = new Runnable() {
		@Override
		public void run() {
			callback.updatePlayStatus(PlayEnums.PlayStatus.PlayerConnecting, "connecting");
		}
	};

	private final Runnable playing = new Runnable() {
		@Override
		public void run() {
			if (!camera.isOnline()) {
				callback.updatePlayStatus(PlayEnums.PlayStatus.CameraOffline, "offline");
				return;
			}
			if (live) {
				position = System.currentTimeMillis();
			}
			callback.updatePlayStatus(PlayEnums.PlayStatus.Playing, "playing");
			tick.run();
		}
	};

	public CameraPlayer(Camera camera, PlayerCallback callback) {
		this.camera = camera;
		this.callback = callback;
	}

	public void setVideoView(CameraVideoView videoView) {
		this.videoView = videoView;
	}

	public void startPlay(long ms) {
		live = false;
		position = ms;
		startPlay();
	}

	public void startPlay() {
		stopPlay();
		main.post(connecting);
		main.postDelayed(playing, CONNECT_MS);
	}

	public void setPlayTime(long ms) {
		position = ms;
	}

	public void changeQuality(final int quality) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.updateQualityMode(quality);
			}
		});
	}

	public void stopPlay() {
		main.removeCallbacks(connecting);
		main.removeCallbacks(playing);
		main.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopPlay();
		videoView = null;
	}
}
