/*
 * Profile screen showing the signed-in user's portrait, name and school from the application
 * object. A single click handler routes each row to its screen. Logging out clears the saved
 * password and auto-login flag, opens the login screen with isShow set, sends the "unlogin"
 * broadcast and closes this screen.
 */
package com.Calvibex.Leader.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的：园长头像、名字、园所，修改密码、权限设置、商家、开门和退出登录
 */
public class MeInformation extends BaseActivity implements View.OnClickListener {

	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_information);
		app = (CalviBexApp) getApplication();
		// Placeholders cover loading, an empty URL and failure. The portrait is cached in memory
		// and on disk, and RGB_565 stores two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(app.getImageUrl(),
				(ImageView) findViewById(R.id.me_portrait), options);
		((TextView) findViewById(R.id.me_name)).setText(app.getUname());
		((TextView) findViewById(R.id.me_school)).setText(app.getComName());
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.me_changepwd).setOnClickListener(this);
		findViewById(R.id.me_authority).setOnClickListener(this);
		findViewById(R.id.me_seller).setOnClickListener(this);
		findViewById(R.id.me_open).setOnClickListener(this);
		findViewById(R.id.me_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every clickable view shares this listener, so a new row needs both a setOnClickListener
		// call in onCreate and a case here.
		switch (v.getId()) {
			case R.id.back:
				stopActivity();
				break;
			case R.id.me_changepwd:
				startActivity(new Intent(this, ChangePwdActivity.class));
				break;
			case R.id.me_authority:
				startActivity(new Intent(this, AuthoritySetActivity.class));
				break;
			case R.id.me_seller:
				startActivity(new Intent(this, SellerActivity.class));
				break;
			case R.id.me_open:
				startActivity(new Intent(this, OpenActivity.class));
				break;
			case R.id.me_logout:
				logout();
				break;
			default:
				break;
		}
	}

	// 退出登录：不再自动登录，回到登录页，关闭主界面
	private void logout() {
		// pwd is emptied and autoLoginSuccess set false; commit writes them synchronously, before
		// the login screen is started.
		SharedPreferences.Editor editor = getSharedPreferences("LoginActivity",
				Context.MODE_APPEND).edit();
		editor.putString("pwd", "");
		editor.putBoolean("autoLoginSuccess", false);
		editor.commit();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isShow", true);
		startActivity(intent);
		// Sent for any receiver registered for "unlogin"; this screen closes itself with finish
		// rather than through the broadcast.
		sendBroadcast(new Intent("unlogin"));
		finish();
	}
}
