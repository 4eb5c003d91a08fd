/*
 * Lets a logged-in user change their password by posting the old and new values to a remote
 * service. `saveChange` validates the three fields in order and only calls `submit` when all are
 * filled and the two new entries match. On the service's success text, the auto-login flag is
 * cleared in the "LoginActivity" preferences, the login screen is opened and an "unlogin"
 * broadcast is sent. The back button and back key leave with a slide animation.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Reads the login id from the same "LoginActivity" preferences file that `writePreaference` later
 * updates.
 */
public class ChangePwdActivity extends Activity {
	private EditText oriPwd, newPwd, conPwd;
	private CalviBexApp app;
	private String loginid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_changepw);
		initView();

	}

	private void initView() {
		oriPwd = (EditText) findViewById(R.id.orpwd);
		newPwd = (EditText) findViewById(R.id.npwd);
		conPwd = (EditText) findViewById(R.id.conpwd);
		app = ((CalviBexApp) getApplication());
		// Falls back to an empty id when no username has been stored.
		loginid = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)
				.getString("username", "");
	}

	/**
	 * Click handler that hides the soft keyboard for each of the three password fields' windows.
	 */
	public void hidesoft(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oriPwd.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		imm.hideSoftInputFromWindow(newPwd.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(conPwd.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: original empty,
	 * new empty, confirmation empty, then a mismatch between new and confirmation.
	 */
	public void saveChange(View v) {
		// Emptiness is tested on trimmed text, so a field of only spaces counts as empty, but the
		// untrimmed text is what gets submitted.
		if (TextUtils.isEmpty(oriPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "原密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(conPwd.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.equals(conPwd.getText(), newPwd.getText())){
			submit(oriPwd.getText().toString(),newPwd.getText().toString());
		} else {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一样请重新输入",
						Toast.LENGTH_SHORT).show();
		} 
	}

	private void submit(String oriPwd,String newPwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginid", loginid);
		params.addBodyParameter("oldpassword", oriPwd);
		params.addBodyParameter("newpassword", newPwd);
		// The `synnum` value joins company id and password with "|".
		params.addBodyParameter("synnum", app.getComid()+"|"+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/LBBService.asmx/UpdateUserPassword", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Strips the XML wrapper: for "<?xml ...?><string ...>修改成功！</string>" the
						// first cut gives "<string ...>修改成功！</string>", the second "<string
						// ...>修改成功！", and the next line leaves "修改成功！".
						result = result.substring(result.indexOf(">") + 1);
						result = result.substring(0, result.lastIndexOf("<"));
						String state = result.substring(result.indexOf(">") + 1,result.length());		
						// Only this exact success text counts; any other reply shows the failure
						// toast and keeps the user here.
						if(state.equals("修改成功！")){
							Toast.makeText(getApplicationContext(), "密码修改成功，请重新登陆", Toast.LENGTH_SHORT)
							.show();
							// The preference is written before leaving, so the login screen does
							// not log in automatically with the old password.
							writePreaference();
							backToLogin();
						}else{
							Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT)
							.show();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT)
						.show();
					}
				});

	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
	private void backToLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("changeisShow", true);
		startActivity(intent);
		finish();
		// After the login screen starts and this screen finishes, an "unlogin" broadcast goes to
		// any registered receivers.
		sendBroadcast(new Intent("unlogin"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the exit uses the same slide animation as the back button.
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_BACK:
			stopActivity();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void writePreaference(){
		SharedPreferences.Editor loginEditor = getSharedPreferences(
				"LoginActivity", Context.MODE_APPEND).edit();
		loginEditor.putBoolean("autoLoginSuccess", false);
		loginEditor.commit();
	}
}
