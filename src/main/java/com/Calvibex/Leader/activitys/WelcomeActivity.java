/*
 * Shows the welcome layout, then after one second opens the login screen and finishes itself.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.Calvibex.Leader.R;

/**
 * 欢迎页：启动时短暂显示，然后进入登录页
 */
public class WelcomeActivity extends Activity {

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The runnable is posted with a 1000 ms delay, and finish() removes this screen so Back
		// from login does not come here again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			}
		}, 1000);
	}
}
