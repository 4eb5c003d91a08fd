/*
 * Lets a user who forgot the password request a verification code and then continue to the
 * password-change screen. Tapping the get-code button checks that the user name and phone are
 * filled in. It then POSTs them, with a stored synnum, to CheckUser. On a positive reply it keeps
 * the code parsed from the response in codeString and starts a 60-second countdown on the button,
 * driven by a background thread that posts to a main-thread Handler. The pass button compares the
 * typed code with codeString before opening ToChangePwdActivity, and leaving by the back button or
 * back key clears the auto-login flag and returns to LoginActivity.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.Calvibex.Leader.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 忘记密码页面
 *
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener{
	private EditText mEtUserName,mEtPhone,mEtCode;
	private CircleImageView icon;
	private CalviBexApp app;
	private Button mBtnGetCode;
	/**
	 * 服务器接口获取验证码
	 */
	private static final String CheckUser="https://app.service.example/AppService.asmx/CheckUser";
	
	private SharedPreferences sp;
	/**
	 * Code parsed from the last successful CheckUser reply; it is null until one arrives, and
	 * String.equals(null) is false, so the pass check cannot match before then.
	 */
	private String codeString;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgetpwd);
		// The config file supplies the synnum value sent with each code request.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private void initView() {
		app=(CalviBexApp)getApplication();
		initImageLoader();
		mEtUserName=(EditText)findViewById(R.id.for_uname);
		mEtPhone=(EditText)findViewById(R.id.for_pnum);
		mEtCode=(EditText)findViewById(R.id.for_checkcode);
		mBtnGetCode=(Button)findViewById(R.id.get_checkcode);
		icon = (CircleImageView) findViewById(R.id.imageView1);
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		/**动态设置控件宽高 基于设备不同**/
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Converts 75 dp to pixels with the screen density, so the avatar keeps roughly the same
		// physical size across densities.
		params.width = DisplayUtil.dip2px(75, displayMetrics.density);
		params.height = DisplayUtil.dip2px(75, displayMetrics.density);
		icon.setLayoutParams(params);
		// Needs the options built by initImageLoader above; the URL comes from the application
		// object, and the empty-URI placeholder is shown if it has none.
		imageLoader.displayImage(app.getImageUrl(),icon,options);
		mBtnGetCode.setOnClickListener(this);
		
	}
	
	/**
	 * Builds separate placeholders for loading, empty URI and failure; RGB_565 uses half the
	 * bitmap memory of ARGB_8888 but drops alpha.
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.touxiang) // resource or drawable
				.showImageOnFail(R.drawable.ic_empty) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Clears the stored auto-login flag before going back to the login screen.
			writePreference();
			Intent back = new Intent(
					ForgetPwdActivity.this,
					LoginActivity.class);
			startActivity(back);
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.get_checkcode:
			// Code entry is enabled only when both fields are non-empty; a blank field disables it
			// again and nothing is sent.
			if(TextUtils.isEmpty(mEtUserName.getText())||TextUtils.isEmpty(mEtPhone.getText())){
				ToastUtil.showText(getApplicationContext(), "用户名和手机号不能为空");
				mEtCode.setEnabled(false);
			}else {
				mEtCode.setEnabled(true);
				requestCheckCode();
			}
				
			break;
		case R.id.btn_pass:
			if(TextUtils.isEmpty(mEtCode.getText())){
				Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}else {
				// The typed code must equal the parsed code exactly, including case and spaces; on
				// a match the trimmed user name and phone are passed along as extras.
				if (mEtCode.getText().toString().equals(codeString)) {
					startActivity(new Intent(ForgetPwdActivity.this, ToChangePwdActivity.class).
							putExtra("loginid", mEtUserName.getText().toString().trim()).
							putExtra("mobile", mEtPhone.getText().toString().trim()));
				}else {
					// A wrong code only clears the field; codeString is kept, so a retry can still
					// match without a new request.
					mEtCode.setText("");
					Toast.makeText(getApplicationContext(), "验证码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
			break;
		default:
			break;
		}
	}

	private void requestCheckCode() {
		// Repeats the onClick guard, so the method sends nothing if either field is empty.
		if (!TextUtils.isEmpty(mEtUserName.getText())&&!TextUtils.isEmpty(mEtPhone.getText())) {
			// If config has no synnum entry, null is passed as its value.
			String synnum = sp.getString("synnum", null);
			RequestParams params=new RequestParams();
			params.addBodyParameter("loginid", mEtUserName.getText().toString());
			params.addBodyParameter("mobile", mEtPhone.getText().toString());
			params.addBodyParameter("synnum", synnum);
			
			HttpUtils utils=new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, CheckUser, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The result flag is the text between the last '>' and the next '<'. For
					// "<a>7</a>", splitting on '>' gives ["<a", "7</a"], and the tail splits on
					// '<' to "7". A one-character flag is treated as a name and phone mismatch.
					String[] split = responseInfo.result.split(">");
					String tail = split[split.length-1];
					String[] split2 = tail.split("<");
					String answer = split2[0];
					if (answer.length()==1) {
						Toast.makeText(getApplicationContext(), "号码不匹配，无法发送验证码", Toast.LENGTH_SHORT).show();
					}else {
						ToastUtil.showText(getApplicationContext(), "验证码已发送，请等待查收");
						startTimer();
						// The code follows the first '/">' sequence and runs up to the next '<'.
						// For '...ns/">4821</x>', start points at '/', start+3 skips the three
						// marker characters, and the code is "4821".
						int start=responseInfo.result.indexOf("/\">");
						int end=responseInfo.result.indexOf("<", start);
						codeString = responseInfo.result.substring(start+3, end);
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/** 验证码倒计时 */
	private void startTimer() {
		new Thread(){
			public void run() {
				// Posts 60 ticks one second apart, with the seconds left (60 down to 1) in arg1
				// and what 0; after the loop, what 1 restores the button.
				for (int i = 60; i > 0; i--){
					Message mes = new Message();
					mes.arg1 = i;
					mes.what = 0;
					handler.sendMessage(mes);	
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(1);
				super.run();
			};
		}.start();
	}
	
	/**
	 * Created while the activity is constructed on the UI thread, so it is bound to the main
	 * looper and the timer thread's messages change the button only there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				// The button stays disabled for the whole countdown, so it cannot start a second
				// request or a second timer.
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setText("  还有"+msg.arg1+"秒");
			}
			if(msg.what == 1 ){
				// Arrives after the last tick and re-enables the button with its original label.
				mBtnGetCode.setText("");
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(R.string.get_check_num);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: clear the flag, open LoginActivity and finish. The event then
		// still falls through to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			writePreference();
			Intent intent=new Intent(ForgetPwdActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void writePreference() {
		// Writes to the LoginActivity preferences file; commit writes synchronously and returns a
		// success flag that is not checked here.
		SharedPreferences sp=getSharedPreferences("LoginActivity", MODE_APPEND);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("autoLoginSuccess", false);
        editor.commit();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the application object when it is destroyed.
		CalviBexApp app=(CalviBexApp)getApplication();
		app.removeActivity(this);
	}
}
