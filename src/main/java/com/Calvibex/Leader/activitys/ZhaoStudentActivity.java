/*
 * Shows whether the school is enrolling. onCreate wires the back button and calls checkenroll,
 * which posts comid and a "comid|password" synnum to CheckEnroll behind a progress dialog. The
 * flag in the answer is kept in CalviBexApp.zhaostudent and picks one of three texts.
 */
package com.Calvibex.Leader.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 园所招生：查询本园招生状态，"1" 开放，"0" 关闭
 */
public class ZhaoStudentActivity extends BaseActivity {

	private TextView enroll_state;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_student);
		app = (CalviBexApp) this.getApplication();
		enroll_state = (TextView) findViewById(R.id.enroll_state);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopActivity();
			}
		});
		checkenroll();
	}

	private void checkenroll() {
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.CheckEnroll,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						// Both callbacks close the dialog opened in checkenroll; a failed request
						// shows the same text as an unknown flag.
						dismissProgressDialog();
						enroll_state.setText("暂无招生信息");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissProgressDialog();
						String result = response.result;
						// The flag follows the second ">": <?xml ...?><string>1</string> gives
						// "1</string>", which is cut at "<" to "1".
						String body = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
						String flag = body.substring(0, body.indexOf("<"));
						// Stored in the static field even when it is neither "1" nor "0".
						CalviBexApp.zhaostudent = flag;
						if (flag.equals("1")) {
							enroll_state.setText("本园正在招生");
						} else if (flag.equals("0")) {
							enroll_state.setText("本园招生已关闭");
						} else {
							enroll_state.setText("暂无招生信息");
						}
					}
				});
	}
}
