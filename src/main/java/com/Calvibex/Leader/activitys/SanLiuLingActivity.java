/*
 * Plays a live stream from the camera passed in the Intent extra "camera", using the camera SDK's
 * CameraPlayer drawing into a CameraVideoView added at runtime. onCreate builds the player with
 * MyPlayCallback, wires the back and retry buttons and starts the first playback. onPause stops
 * playback and sets isPaused, onResume restarts only when that flag is set, and onDestroy releases
 * the player. MyPlayCallback maps each play status to the spinner and retry button and logs the
 * other player events.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.utils.ToastUtil;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

public class SanLiuLingActivity extends Activity {

	private Camera camera;
	private CameraPlayer mCameraPlayer;
	// 视频播放控件
	private CameraVideoView mVideoView;

	private View mLoadingPb;
	private View mRetryBtn;
	private LinearLayout show;
	private ImageView back;

	View popupView;
	PopupWindow window;
	/**
	 * Without this flag the onResume that follows onCreate would start a second playback on top of
	 * the one onCreate began.
	 */
	private boolean isPaused=false;//onPause停止了播放
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qihu);

		camera=(Camera) getIntent().getSerializableExtra("camera");
		
		try {
			// If the player cannot be created the activity finishes before any view is bound.
			// mCameraPlayer then stays null, which is why the lifecycle methods check it.
			mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera, new MyPlayCallback());
		} catch (Exception e) {
			ToastUtil.showText(getApplicationContext(), "手机暂不支持播放此视频");
			finish();
			return;
		}
		

		FrameLayout fl = (FrameLayout) findViewById(R.id.video_layout);
		show=(LinearLayout)findViewById(R.id.show);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
		});
		mLoadingPb = findViewById(R.id.loading);
		mRetryBtn = findViewById(R.id.retry);
		// Retry repeats the start sequence from onCreate: show the view, resume its rendering,
		// then start playback.
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.onResume();
				mCameraPlayer.startPlay();
			}
		});

		// The view is handed to the player before startPlay runs below, and it is added to
		// video_layout filling it.
		mVideoView = new CameraVideoView(this, null);
		mCameraPlayer.setVideoView(mVideoView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.addView(mVideoView, lp);

		// 页面创建完后应该自动开始播放一次直播视频，开始播放前调用一次mVideoView.onResume();
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.onResume();
		mCameraPlayer.startPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从onPause回来时重新开始播放
		if (mCameraPlayer != null && isPaused) {
			// Cleared first so a later onResume without an intervening onPause does nothing.
			isPaused = false;
			mVideoView.onResume();
			mCameraPlayer.startPlay();
		}
	}

	@Override
	public void onPause() {
		// 播放器要和Activity生命周期一致
		if (mCameraPlayer != null) {
			// Stopping without releasing lets onResume start again on the same player.
			mCameraPlayer.stopPlay();
			isPaused = true;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mCameraPlayer != null) {
			// Releases the player at the end of the activity; nothing uses it after this.
			mCameraPlayer.onDestroy();
		}
		super.onDestroy();
	}

	//初始化PopupWindow
	private void initPopWindow() {
		// Builds a top bar with a fixed title and a hidden send button. The window is not
		// focusable but takes touches, including outside ones. Its back button finishes without
		// the slide animation the main back button uses.
		popupView=View.inflate(this, R.layout.toplayout, null);
		ImageView back=(ImageView)popupView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title=(TextView)popupView.findViewById(R.id.tv_title);
		tv_title.setText("云视频");
		Button send=(Button)popupView.findViewById(R.id.btn_send);
		send.setVisibility(View.GONE);

		window=new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,false);
		window.setAnimationStyle(R.style.AnimationFade);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
	}
	class MyPlayCallback implements PlayerCallback {

		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
			Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg);
			switch (playStatus) {
			// Connecting, waiting and unknown states show the spinner and hide retry.
			case PlayerConnecting:
			case MasterConnecting:
			case PlayerWaiting:
			case Unknown:
				mLoadingPb.setVisibility(View.VISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			case Playing:
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			// No break here: an offline camera shows a toast and then falls through to the failure
			// cases, which hide the spinner and show retry. Statuses not listed leave both views
			// unchanged.
			case CameraOffline: // 摄像机下线
				ToastUtil.showText(SanLiuLingActivity.this,"摄像机离线了");
			case MasterFailed:
			case SoftSwitchOff:
			case PlayerFailed:
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void updatePlayTime(long time) {
		}

		@Override
		public void updateQualityMode(int reso) {
			Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + reso);
		}

		@Override
		public void updateStreamFlow(int dkbps, int dvfps) {
			Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);
		}

		@Override
		public void updateRecordStatus(boolean isRecord, int code, String msg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + isRecord + " code:" + code + " msg:"
					+ msg + " filePath:" + filePath);
		}

		@Override
		public void updateRecordTime(int time) {
			Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
		}

		@Override
		public void updateVolume(float volume) {
			Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
		}

		@Override
		public void notifyStreamBrake() {
			Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
		}

		@Override
		public void updateSnapShot(int errorCode, String errorMsg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorCode + " errorMsg:" + errorMsg + "updateSnapShot:"
					+ filePath);
		}

	}
}
