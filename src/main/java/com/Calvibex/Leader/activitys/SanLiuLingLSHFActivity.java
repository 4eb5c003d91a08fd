/*
 * Plays a recorded camera video through the jiasdk player, with a quality toggle and, for SD-card
 * recordings, a seek bar mapped onto a from–to time window that the launching intent gives in
 * seconds. onCreate builds the player with a MyPlayCallback, wires the controls, adds a
 * CameraVideoView to the video_layout frame and starts playback. The callback then shows the
 * loading or retry view from the play status, and moves the seek bar and time label from the
 * reported play time. The lifecycle methods stop playback on pause, restart it on the next resume,
 * and release the player and view on destroy.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.entrys.Camera360VideoListEntry;
import com.Calvibex.Leader.utils.ToastUtil;
import com.Calvibex.Leader.utils.VeDate;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 360回放视频页面
 *
 */
public class SanLiuLingLSHFActivity extends AppCompatActivity {

	private CameraVideoView mVideoView;
	private CameraPlayer mCameraPlayer;
	private View mLoadingPb;
	private View mRetryBtn;
	private Button quality;
	private boolean isSdRecard=false;//是否是sd卡录像
	/**
	 * from and to are in seconds and are multiplied by 1000 before reaching the player; distance
	 * is the window length used in every progress-to-time conversion.
	 */
	private long from=0;
	private long to=0;
	private long distance=0;
	private TextView time;
	private SeekBar seekBar1;
	private RelativeLayout show;
	private Camera camera;
	private List<Camera360VideoListEntry> list;
	
	/**
	 * Keys are the codes passed to changeQuality; there is no key 2, so size() is 3 while the
	 * highest key is 3.
	 */
	private HashMap<Integer, String> qualityValue=new HashMap<Integer, String>();//清晰度
	private int qualityKey=1;
	private ImageView back;
	private PopupWindow window;
	private View popupView;
	private Timer timer=new Timer();
	/**
	 * False while the user drags the seek bar, so player time updates don't overwrite the time the
	 * drag is showing.
	 */
	private boolean canUpPlayTime=true;
	/**
	 * Lets onResume tell a return from onPause apart from the first resume after onCreate, which
	 * has already started playback.
	 */
	private boolean isPaused=false;//onPause停止了播放
	
	/**
	 * Message what 1 hides the seek bar; other codes are ignored.
	 */
	private Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:seekBar1.setVisibility(View.GONE);break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qihulshf);
		
		isSdRecard=getIntent().getExtras().getBoolean("sdrecard",false);
		show=(RelativeLayout)findViewById(R.id.show);
		camera=(Camera) getIntent().getSerializableExtra("camera");
		quality=(Button)findViewById(R.id.quality);
		time=(TextView)findViewById(R.id.time);
		list=(List<Camera360VideoListEntry>) getIntent().getSerializableExtra("list");
		
		qualityValue.put(0, "超清");
		qualityValue.put(1, "流畅");
		qualityValue.put(3, "高清");
		
		// If the player cannot be created the screen closes, and the return keeps the rest of
		// onCreate from using a null player.
		try {
			mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera,
					new MyPlayCallback());
		} catch (Exception e) {
			ToastUtil.showText(getApplicationContext(), "手机暂不支持播放此视频");
			finish();
			return;
		}
		// Seek controls are set up only for SD-card recordings; other playback starts with no time
		// offset further down.
		if(isSdRecard){
			seekBar1=(SeekBar)findViewById(R.id.seekBar1);
			seekBar1.setMax(100);
			// Flips the bar's visibility once at start, so the resulting state depends on its
			// initial visibility in the layout.
			SeekBarChange();
			from=getIntent().getExtras().getLong("from", 0);
			to=getIntent().getExtras().getLong("to", 0);
			distance=to-from;
			// Starts at the window's beginning, converted from seconds to milliseconds.
			mCameraPlayer.startPlay(from*1000);
			seekBar1.setProgress(0);
			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {//手指放开
					canUpPlayTime=true;
					// Maps percent back to absolute time: with from 1000, to 1600 and progress 50,
					// 600*50/100+1000 = 1300 s, so the player seeks to 1300000 ms.
					mCameraPlayer.setPlayTime((distance*seekBar1.getProgress()/100+from)*1000);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {//手指按下
					canUpPlayTime=false;
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {//进度改变时
					time.setText(VeDate.dateToStrLong(new Date((distance*seekBar1.getProgress()/100+from)*1000)));
					// Reaching the maximum, whether by drag or through updatePlayTime, stops
					// playback and closes the screen.
					if(seekBar1.getProgress()==seekBar1.getMax()){//如果已经到100%了，即为playtime已经到to的时间了,那么播放器就可以结束了
						mCameraPlayer.stopPlay();
						finish();
						overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
					}
				}
			});
			
			// Each touch on the show area toggles the seek bar; returning false leaves the touch
			// unconsumed.
			show.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SeekBarChange();
					return false;
				}
			});
			
		}
		
		quality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清晰度编号不连续，跳过2
				qualityKey=(qualityKey+1)%qualityValue.size();
				// From the start value 1: (1+1)%3 = 2 is bumped to 3 (高清); it is then stored as 2,
				// so the next click gives (2+1)%3 = 0 (超清) and the one after gives 1 (流畅), cycling
				// 1, 3, 0.
				if(qualityKey==2){
					qualityKey++;
				}
				quality.setText(qualityValue.get(qualityKey));
				mCameraPlayer.changeQuality(qualityKey);
				// Storing 2 instead of 3 is what lets the next modulo step wrap to 0.
				if(qualityKey==3){
					qualityKey--;
				}
			}
		});
		
		// Applies the default quality, key 1, before the first startPlay.
		quality.setText(qualityValue.get(qualityKey));
		mCameraPlayer.changeQuality(qualityKey);
		

		FrameLayout fl = (FrameLayout) findViewById(R.id.video_layout);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mCameraPlayer.stopPlay();
					finish();
					overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			}
		});
		mLoadingPb = findViewById(R.id.loading);
		mRetryBtn = findViewById(R.id.retry);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry makes the view visible again, resumes its rendering and calls startPlay
				// with no time argument.
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.onResume();
				mCameraPlayer.startPlay();
			}
		});
		// The view is created in code and attached to the player before it is added to the frame
		// and before playback starts.
		mVideoView = new CameraVideoView(this, null);
		mCameraPlayer.setVideoView(mVideoView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.addView(mVideoView, lp);
		mVideoView.setVisibility(View.VISIBLE);

		mVideoView.onResume();
		mCameraPlayer.startPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback stopped by onPause starts again here.
		if (mCameraPlayer != null && isPaused) {
			isPaused = false;
			mVideoView.onResume();
			mCameraPlayer.startPlay();
		}
	}

	@Override
	public void onPause() {
		// Marks the pause so that onResume knows to restart playback.
		if (mCameraPlayer != null) {
			mCameraPlayer.stopPlay();
			isPaused = true;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mCameraPlayer != null) {
			mCameraPlayer.onDestroy();
			mVideoView.onDestroy();
		}
		// Cancels the timer and drops its reference, swallowing any exception so that
		// super.onDestroy still runs.
		try{
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
		}catch (Exception e) {}
		super.onDestroy();
	}

	/**
	 * Builds a full-width, wrap-height popup from toplayout with a back button that finishes the
	 * screen, a fixed title and a hidden send button; it only fills window and popupView and does
	 * not show the popup.
	 */
	private void initPopWindow() {

		popupView = View.inflate(this, R.layout.toplayout, null);
		ImageView back = (ImageView) popupView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) popupView.findViewById(R.id.tv_title);
		tv_title.setText("云视频");
		((Button) popupView.findViewById(R.id.btn_send)).setVisibility(View.GONE);
		// 代表window的宽高
		window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		window.setAnimationStyle(R.style.AnimationFade);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This second setSoftInputMode call replaces the first, so ADJUST_RESIZE is the mode in
		// effect.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

	}
	/**
	 * Toggles the seek bar between VISIBLE and GONE, and does nothing when the bar was never
	 * looked up, as in non-SD playback.
	 */
	private void SeekBarChange(){
		if(seekBar1!=null){
			if(seekBar1.getVisibility()==View.VISIBLE){
				seekBar1.setVisibility(View.GONE);
			}else{
				seekBar1.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * 播放视频回调
	 * 
	 */
	class MyPlayCallback implements PlayerCallback {
		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
			Log.i("PlayerCallback",
					"PlayerCallback updatePlayStatus:" + playStatus + " msg:"
							+ msg);
			// Connecting and waiting states show the spinner, Playing hides both views, and
			// failure states show the retry button; other statuses leave the views as they are.
			switch (playStatus) {
			case Playing:// 播放视频中
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			case Unknown:// 未知状态
			case PlayerWaiting:// 等待播放回调
			case MasterConnecting:// 手机端正在连接设备
			case PlayerConnecting:// 开始连接服务器
				mLoadingPb.setVisibility(View.VISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				break;
			case CameraOffline:// 视频离线
				ToastUtil.showText(SanLiuLingLSHFActivity.this, "摄像机离线了");
				// 提示后继续显示重试按钮
			case PlayerFailed:// 播放失败
			case MasterFailed:// 手机端连接设备失败
			case SoftSwitchOff:// 手机客户端开关置为off
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		/**
		 * This and the callbacks after it, up to updatePlayTime, only log what the player reports.
		 */
		@Override
		public void updateQualityMode(int reso) {
			Log.i("PlayerCallback", "PlayerCallback updateQualityMode:" + reso);
		}

		@Override
		public void updateStreamFlow(int dkbps, int dvfps) {
			Log.i("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:"
					+ dkbps + " dvfps:" + dvfps);
		}

		@Override
		public void updateRecordStatus(boolean isRecord, int code, String msg,
				String filePath) {
			Log.i("PlayerCallback", "PlayerCallback updateCmdResult isRecord:"
					+ isRecord + " code:" + code + " msg:" + msg + " filePath:"
					+ filePath);
		}

		@Override
		public void updateRecordTime(int time) {
			Log.i("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
		}

		@Override
		public void updateVolume(float volume) {
			Log.i("PlayerCallback", "PlayerCallback updateVolume:" + volume);
		}

		@Override
		public void notifyStreamBrake() {
			Log.i("PlayerCallback", "PlayerCallback notifyStreamBrake");
		}

		@Override
		public void updateSnapShot(int errorCode, String errorMsg,
				String filePath) {
			Log.i("PlayerCallback", "PlayerCallback errorCode:" + errorCode
					+ " errorMsg:" + errorMsg + "updateSnapShot:" + filePath);
		}
		
		@Override
		public void updatePlayTime(long playTime) {
			// The time label follows the player only while no drag is in progress.
			if(canUpPlayTime){
				time.setText(VeDate.dateToStrLong(new Date(playTime)));
			}
			// playTime is in ms while from and to are in seconds; playTime 1300000 with from 1000
			// and distance 600 gives (300*100)/600 = 50%. Times outside the window leave the bar
			// unchanged.
			if (playTime / 1000 <= to && playTime / 1000 >= from) {
				seekBar1.setProgress((int) (((playTime / 1000 - from) * 100) / (distance)));
			}
		}
	}
}
