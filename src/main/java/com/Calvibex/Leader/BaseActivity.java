/*
 * Serves as a common parent activity that gives every screen a shared loading dialog, slide
 * animations for opening and closing, back-key handling and a ready-made list footer. onCreate
 * builds the dialog before any subclass code can call the show, success or dismiss methods, and
 * each of those methods relies on it already existing. Leaving the screen by the back key or the
 * back(View) handler goes through stopActivity, so the closing slide matches the opening slide
 * that the overridden startActivity applies.
 */
package com.Calvibex.Leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

	/**
	 * Created in onCreate and reused for every show call; onDestroy dismisses it so it does not
	 * stay open after the activity is gone.
	 */
	protected ProgressDialog mDialog;

	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;

	public static final int SCANPHOTO = 9;
	public static final int TAKE_PICTURE = 1;//挑用拍照
	public static final int SELECTPHOTOFROMABLUM = 2;//挑用相册
	public static final int SELECTPHOTOFROMABLUM_RESULTCODE = 3;//选择相册照片resultcode
	
	public static final int UPLOADPHOTOFROMABLUM = 4;// 调用相册上传图片
	public static final int UPLOADPHOTOFROMABLUM_RESULTCODE = 5;//调用相册上传图片resultcode
	public static final String UPLOADPFOTO = "uploadphoto";//上传图片
	public static final String PUBLISHSPEECH = "publishspeech";//发布演讲稿
	
	
	private CatchExcep application; 
	protected Activity mContext = this;
	protected TextView titleView;
	
	protected Button doneBt;
	protected TextView footerTextView;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initViews();
	}

	/**
	 * Looks the views up by id, so it only finds them once a layout that contains toptitle and
	 * done has been set.
	 */
	protected void initView(){
		titleView = (TextView) findViewById(R.id.toptitle);
		doneBt = (Button) findViewById(R.id.done);
	}

	public void back(View v) {
		stopActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The switch reads the key code from the event rather than the keyCode parameter.
		// Returning true for back stops the default back handling, so the screen closes only
		// through stopActivity.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: {
			stopActivity();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void stopActivity() {
		finish();
		// This must run right after finish() for the closing slide to take effect; the overridden
		// startActivity uses the matching slide for opening.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	public void send(View v) {
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	/**
	 * Each call builds a new centred footer whose hidden text view replaces the footerTextView
	 * field. A subclass shows or hides the later loading text through that field.
	 */
	public LinearLayout setfooterView(){
		LinearLayout footerLayout = new LinearLayout(this);
		AbsListView.LayoutParams pLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(pLayoutParams);
		footerLayout.setGravity(Gravity.CENTER);
		
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerLayout.addView(footerTextView);
		
		return footerLayout;
	}
	
	protected void print(String name,String text){
		Log.i(name, text);
	}
	
	protected void getDateFromNet(int lvCMode) {
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}
	private void initViews() {
				
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(false);
	}

	/**
	 * 启动mProgressDialog
	 */
	public void showProgressDialog(int startTextResId) {
		// The dialog is shown first and its content set afterwards, and any exception is
		// swallowed. This version always makes the dialog cancelable, overriding the false set in
		// initViews.
		try {
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			mDialog.setCancelable(true);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);//显示加载的字
			tvLoading.setText(startTextResId);
		} catch (Exception e) {
		}
	}

	/**
	 * 启动mProgressDialog
	 */
	public void showProgressDialog(int startTextResId, boolean cancelable) {
		try {
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			mDialog.setCancelable(cancelable);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e) {
		}
	}

	/**
	 * 成功完成任务的提示
	 */
	public void setProgressDialogSuccess(int successTextResId) {
		// Nothing happens unless the dialog is showing. Otherwise it swaps the spinner for the
		// checkmark and replaces the loading text.
		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	/**
	 * 隐藏mProgressDialog
	 */
	public void dismissProgressDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
