/*
 * Last step of password recovery: takes the login id and mobile passed in, checks the two password
 * fields and posts the new password. On a success reply it resets the stored auto-login flag and
 * opens LoginActivity, closing this screen. Any other reply or a network failure only shows a
 * toast.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 找回密码：验证码通过后设置新密码，然后回到登录页
 */
public class ToChangePwdActivity extends Activity {
	private EditText newPwd, conPwd;
	private String loginid, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tochangepwd);
		newPwd = (EditText) findViewById(R.id.npwd);
		conPwd = (EditText) findViewById(R.id.conpwd);
		loginid = getIntent().getStringExtra("loginid");
		mobile = getIntent().getStringExtra("mobile");
	}

	public void saveChange(View v) {
		// Checks run in order: new password blank, confirm blank, then match. Blankness is judged
		// after trimming, but the match and the submitted value use the raw text, so "abc " and
		// "abc" do not match.
		if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(conPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(conPwd.getText(), newPwd.getText())) {
			submit(newPwd.getText().toString());
		} else {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一样请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	private void submit(String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginid", loginid);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("newpassword", password);
		// synnum comes from the "config" preferences and is null if it was never stored.
		params.addBodyParameter("synnum", getSharedPreferences("config", MODE_PRIVATE).getString("synnum", null));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.ResetUserPassword, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The status is the text after the second '>' up to the last '<'. For
						// <?xml ...?><string>修改成功！</string> it is 修改成功！, the only value treated as
						// success.
						String state = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1,
								result.lastIndexOf("<"));
						if (state.equals("修改成功！")) {
							Toast.makeText(getApplicationContext(), "密码修改成功，请重新登陆", Toast.LENGTH_SHORT).show();
							// autoLoginSuccess is set to false in the LoginActivity preferences
							// before the login screen opens with changeisShow true.
							SharedPreferences.Editor editor = getSharedPreferences("LoginActivity", Context.MODE_APPEND).edit();
							editor.putBoolean("autoLoginSuccess", false);
							editor.commit();
							Intent intent = new Intent(ToChangePwdActivity.this, LoginActivity.class);
							intent.putExtra("changeisShow", true);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void back(View v) {
		finish();
		// The slide animation is set after finish, so the closing transition runs left-in,
		// right-out.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
}
