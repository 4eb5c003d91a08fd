/*
 * Runs the leader login screen: it checks credentials against a web service, signs the user into
 * the IM service, syncs the kindergarten's contact list into the local IM database, then opens
 * TableActivity. onCreate connects the IM service connector and registers for EventBus events.
 * onResume restores saved credentials and, when both are present, calls login() two seconds later
 * through mHandler. login() parses the server reply and, for userflag "1", starts relationship,
 * imRegister and updataimg. IM login results arrive as LoginEvent and SocketEvent and also lead to
 * TableActivity. State is shared through the "LoginActivity" and "config" SharedPreferences and
 * the CalviBexApp object.
 */
package com.Calvibex.Leader.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.entrys.ContactGroup;
import com.Calvibex.Leader.entrys.LoginInfo;
import com.Calvibex.Leader.entrys.UserList;
import com.Calvibex.Leader.utils.NetworkUtil;
import com.Calvibex.Leader.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mogujie.tt.DB.DBInterface;
import com.mogujie.tt.DB.entity.UserEntity;
import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.DB.sp.SystemConfigSp;
import com.mogujie.tt.imservice.event.LoginEvent;
import com.mogujie.tt.imservice.event.SocketEvent;
import com.mogujie.tt.imservice.manager.IMLoginManager;
import com.mogujie.tt.imservice.service.IMService;
import com.mogujie.tt.imservice.support.IMServiceConnector;
import com.mogujie.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 描述：登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Context mContext = this;
	private EditText username, pwd;
	private TextView login;
	private CircleImageView profile_image;
	private SharedPreferences preferences;
	private static final String LOGIN_TAG = "Login";
	/**
	 * nowUsername and nowPwd are captured in onResume from the saved values; when both are
	 * non-empty they mark the automatic-login path, which decides whether the progress dialog is
	 * dismissed on failure. loginuid is set only inside setApplication's caller branch and is
	 * appended to loginsign.
	 */
	private String nowUsername = "", nowPwd = "", loginuid = "";;// 登录前的用户名与密码
	/**
	 * Read from the "isShow" and "changeisShow" extras; when either is true, onResume clears the
	 * password field and no delayed login is started.
	 */
	private Boolean isShow = false;
	private Boolean changeIsShow = false;
	protected ProgressDialog mDialog;
	/**
	 * Set in onDestroy so that showProgressDialog does not call show() on a destroyed activity's
	 * window.
	 */
	private Boolean mIsDestroyed = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferences sp;

	private List<ContactGroup> contactList;// 联系人信息集合
	// 打开的界面
	private static final int LOGIN = 0;// 登录页面
	private static final int FORGET = 1;// 密码
	private DbUtils db;// 该界面支持数据库操作
	private InputMethodManager intputManager;// 软键盘管理类
	private String type;// 来源页面标识，传给下一个页面

	/**
	 * Both flags come from intent extras and are forwarded unchanged as "account_removed" and
	 * "conflict" to every TableActivity intent.
	 */
	private boolean isAccountRemoved = false;// 在别处登陆时自动登陆使用
	private boolean isConflictDialog = false;// 踢下线对话框停留

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread; this lets the sleeping worker in onResume trigger login(), which reads and updates
	 * views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN:
					login();
					break;
				case 1002:
					openActivity(LOGIN);
					break;
			}
		}
	};

	/**
	 * The check-login reply is JSON wrapped in markup; onSuccess in login() strips the wrapper by
	 * index arithmetic.
	 */
	private static final String checkLoginURL = "https://api.example/LBBService.asmx/CheckLoginLeader1102";
	private static final String imRegisterURL = "https://im.example/login/teamtalk_regist_with_kindergarten";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The config store must be initialised before it is read; the login server default is
		// written only when no value is stored, so an existing setting is kept.
		SystemConfigSp.instance().init(getApplicationContext());

		if (TextUtils.isEmpty(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER))) {
			SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, "http://203.0.113.10:8080/msg_server");
		}
		// Connecting here lets onIMServiceConnected fire later; the matching disconnect and
		// EventBus unregister are in onDestroy.
		imServiceConnector.connect(this);
		EventBus.getDefault().register(this);
		setContentView(R.layout.login);
		// Views are looked up only after setContentView, because findViewById needs the inflated
		// layout.
		initViews();

		Intent intent = getIntent();
		isShow = intent.getBooleanExtra("isShow", false);
		changeIsShow = intent.getBooleanExtra("changeisShow", false);

		isAccountRemoved = getIntent().getBooleanExtra("account_removed", false);// 在别处登陆时自动登陆使用
		isConflictDialog = getIntent().getBooleanExtra("conflict", false);// 踢下线对话框停留
		type = intent.getStringExtra("from");

		// Must run before init(), which uses imageLoader and options to show the avatar.
		initImageLoader();
		init();
	}

	protected void onResume() {
		// Prefs are reloaded on every resume; the saved username is always restored, but the saved
		// password only on the normal path below.
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		username.setText(preferences.getString("username", ""));

		if (!isShow && !changeIsShow) {

			pwd.setText(preferences.getString("pwd", ""));

			nowUsername = username.getText().toString();// 登陆前name
			nowPwd = pwd.getText().toString();// 登陆前密码
			// Automatic login happens only when both saved values are non-empty; the dialog is
			// shown first and login() runs two seconds later on the UI thread.
			if (!nowUsername.equals("") && !nowPwd.equals("")) {
				showProgressDialog("登录中，请稍后..");
				new Thread() {
					public void run() {

						// Blocks only the worker thread for 2 × 1000 = 2000 ms before posting
						// LOGIN.
						Calculation.calculate(2);
						mHandler.sendEmptyMessage(LOGIN);
					}
				}.start();
			}
		} else {
			pwd.setText("");
		}

		// autoLoginSuccess is true after an earlier onLoginSuccess; if the delayed login above was
		// not started because a saved value was empty, login() runs now, and its empty-field
		// checks then show the matching toast.
		autoLoginSuccess = preferences.getBoolean("autoLoginSuccess", false);
		if (autoLoginSuccess && (nowUsername.equals("") || nowPwd.equals(""))) {// 已保存的账号密码在上面登录，不再登录第二次
			login();
		}
		super.onResume();
	}

	/**
	 * Sleeps the calling thread for seconds × 1000 ms; an interruption ends the wait early and is
	 * ignored.
	 */
	public static class Calculation {
		public static void calculate(int seconds) {
			try {
				Thread.sleep(seconds * 1000);
			} catch (Exception e) {

			}
		}
	}

	protected void onPause() {
		super.onPause();

		// Fields are saved on every pause and the activity then finishes, so starting
		// TableActivity ends this screen and leaves it out of the back stack.
		writePreference();
		finish();

	}

	private void init() {
		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		profile_image = (CircleImageView) findViewById(R.id.profile_image);

		// The avatar URL comes from the "config" prefs; an empty stored URL makes the loader show
		// its empty-URI image.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String headUrl = sp.getString("headUrl", "");
		String imgName = sp.getString("headName", "");
		if (headUrl != null) {

			imageLoader.displayImage(headUrl, profile_image, options);

		}

	}

	private void initImageLoader() {
		this.imageLoader = ImageLoader.getInstance();
		// Shows a default image while loading and a placeholder for an empty URL or a failed load;
		// it caches in memory and on disk and decodes as RGB_565, which uses two bytes per pixel
		// instead of four.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.touxiang).showImageOnFail(R.drawable.touxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void doForget(View v) {
		forgetPwd();
	}

	/**
	 * Sent as "version" with the login request; a lookup failure propagates to login()'s outer
	 * catch, and no request is sent.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	// 登录按钮
	private void login() {
		String un = username.getText().toString().trim();
		String password = pwd.getText().toString().trim();

		// With no network, the dialog is dismissed only on the automatic path (isShow false and
		// both saved values non-empty); this same condition is repeated in every failure branch
		// below.
		if (!NetworkUtil.isConnect(this)) {
			if (isShow || nowUsername.equals("") || nowPwd.equals("")) {
			} else {
				dismissProgressDialog();// 加载动画结束
			}
			ToastUtil.showText(mContext, R.string.network_disconnect);
			return;
		}

		// toString() never returns null, so once both trimmed fields are non-empty the request
		// branch always runs.
		if ("".equals(un)) {
			Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (un != null && password != null) {
			try {
				Log.i(LOGIN_TAG, "登陆中");
				String version = getVersionName();// 获取当前版本号
				RequestParams params = new RequestParams();
				params.addBodyParameter("loginid", un);
				params.addBodyParameter("password", password);
				params.addBodyParameter("version", version);
				params.addBodyParameter("type", "Leader");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, checkLoginURL, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CalviBexApp.isFirstLogin = false;
						Log.i(LOGIN_TAG, "登陆成功");
						String result = responseInfo.result;

						// A "[" anywhere in the reply is taken as success; any other reply is
						// reported as a wrong password.
						if (result.indexOf("[") != -1) {

							try {
								// Example reply <?xml…?><s a="b">{"k":[{"uid":"42"}]}</s>: after
								// the first ">" the text is <s a="b">…</s>; between the next ">"
								// and the last "<" it is {"k":[{"uid":"42"}]}; the outer braces
								// are removed, then the text between "[" and "]" gives
								// {"uid":"42"} for Gson.
								String afterDeclaration = result.substring(result.indexOf(">") + 1);
								String payload = afterDeclaration.substring(afterDeclaration.indexOf(">") + 1,
										afterDeclaration.lastIndexOf("<"));
								String inBraces = payload.substring(payload.indexOf("{") + 1,
										payload.lastIndexOf("}"));
								String userJson = inBraces.substring(inBraces.indexOf("[") + 1,
										inBraces.lastIndexOf("]"));

								Gson gson = new Gson();
								LoginInfo loginInfo = gson.fromJson(userJson, LoginInfo.class);

								// 获取用户关系
								relationship(loginInfo.getUid(), loginInfo.getComid(), loginInfo.getClassid());
								// 暂存用户信息在SharedPreferences中
								preferences.edit().putString("kindergarten_id", loginInfo.getComid()).commit();
								preferences.edit().putString("img", loginInfo.getImageurl()).commit();
								preferences.edit().putString("grade_id", loginInfo.getClassid()).commit();

								Intent intent = new Intent();

								// 判断用户ID是否为空
								if (!loginInfo.getUid().equals("") && !loginInfo.getUid().isEmpty()) {
									// 判断用户版本和用户权限
									if (loginInfo.getUserflag().equals("1")) {// 幼儿园版本，园长权限

										// 判断当前用户和上一登录用户是否同一个
										if (!username.getText()
												.equals(preferences.getString("username", ""))) {
											// setApplication fills CalviBexApp and loginuid only
											// inside this comparison's branch.
											loginuid = loginInfo.getUid();
											setApplication(loginInfo);
										}
										// IM服务注册

										imRegister(loginInfo.getUid(), "your-im-password", loginInfo.getUname(),
												ToPinyin(loginInfo.getUname()), loginInfo.getImageurl(),
												loginInfo.getComid(), loginInfo.getClassid());
										updataimg(loginInfo.getUid(), loginInfo.getImageurl());

										// A long concatenated with a String gives digits; for
										// example 123 and "42" give "12342". If loginuid is still
										// empty, only the timestamp digits remain.
										CalviBexApp.loginsign = System.currentTimeMillis() + loginuid;
										// 跳转到表格页面
										intent.putExtra("from", type);
										intent.setClass(getApplicationContext(), TableActivity.class);
										intent.putExtra("conflict", isConflictDialog);
										intent.putExtra("account_removed", isAccountRemoved);
										startActivity(intent);

									} else {// 不是园长

										if (isShow || nowUsername.equals("") || nowPwd.equals("")) {
										} else {
											dismissProgressDialog();// 加载动画结束
										}

										Toast.makeText(getApplicationContext(), "只有园长可以登录该版本", Toast.LENGTH_SHORT).show();
									}
									// 将用户信息存到SharedPreferences中
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("comid", loginInfo.getComid());
									edit.putString("passwprd", loginInfo.getPassword());
									edit.commit();
								} else {

									if (isShow || nowUsername.equals("") || nowPwd.equals("")) {
									} else {
										dismissProgressDialog();// 加载动画结束
									}

									Toast.makeText(getApplicationContext(), "账号信息错误！", Toast.LENGTH_SHORT).show();

								}
							} catch (Exception e) {

							}
						} else {

							if (isShow || nowUsername.equals("") || nowPwd.equals("")) {
							} else {
								dismissProgressDialog();// 加载动画结束
							}

							// dismissProgressDialog checks isShowing, so calling it twice after
							// the branch above does nothing more.
							dismissProgressDialog();// 加载动画结束
							Toast.makeText(getApplicationContext(), "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isShow || nowUsername.equals("") || nowPwd.equals("")) {
						} else {
							dismissProgressDialog();// 加载动画结束
						}
						Toast.makeText(getApplicationContext(), "登录失败,请检查网络设置", Toast.LENGTH_SHORT).show();
						Log.i(LOGIN_TAG, "登录失败:" + msg);
					}
				});
				Log.i(LOGIN_TAG, "点击登录");
			} catch (Exception e) {
				// Only failures before the request is sent land here, such as getVersionName;
				// request errors go to onFailure.
				Log.i("TAG", e.toString());
			}
		}
	}

	// IM服务注册
	public void imRegister(final String user_name, final String password, String nick_name, String nick_name_pinyin,
						   String head_img, String kindergarten_id, String grade_id) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", user_name);
		params.addBodyParameter("password", password);
		params.addBodyParameter("nick_name", nick_name);
		params.addBodyParameter("nick_name_pinyin", nick_name_pinyin);
		// app_type "1" is sent as a fixed value; the other fields come from the check-login reply.
		params.addBodyParameter("app_type", "1");
		params.addBodyParameter("head_img", head_img);
		params.addBodyParameter("kindergarten_id", kindergarten_id);
		params.addBodyParameter("grade_id", grade_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply body is ignored; the IM login runs only if the service is already
				// bound, otherwise no IM login starts from here.
				if (imService != null) {// 在线登陆
					imService.getLoginManager().login(user_name, password);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	private void setApplication(LoginInfo loginInfo) {
		CalviBexApp application = (CalviBexApp) getApplication();
		application.setClassid(loginInfo.getClassid());

		application.setImageUrl(loginInfo.getImageurl());
		application.setSex(loginInfo.getSex());
		application.setUid(loginInfo.getUid());

		application.setUname(loginInfo.getUname());
		application.setClassname(loginInfo.getClassname());
		// The caller runs this only for userflag "1", so parseInt yields 1 here; a non-numeric
		// flag would throw NumberFormatException.
		application.setUserflag(Integer.parseInt(loginInfo.getUserflag()));// 用户版本
		application.setPopedom(loginInfo.getPopedom());// 权限设置

		application.setPersonComid(loginInfo.getComid());// 个人的园所ID
		application.setPersonPassword(loginInfo.getPassword());// 个人的密码

		application.setApppower(loginInfo.getApppower());// 版本权限设置

		// 给ComName赋值
		if (loginInfo.getUid().equals(preferences.getString("personuid", null))) {
			application.setComName(preferences.getString("comName", loginInfo.getComName()));
			application.setComid(preferences.getString("comID", loginInfo.getComid()));
			application.setPassword(preferences.getString("password", loginInfo.getPassword()));
		} else {
			try {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("comName");
				editor.remove("comID");
				editor.remove("password");
				editor.commit();
			} catch (Exception e) {

			}

			application.setComName(loginInfo.getComName());
			application.setComid(loginInfo.getComid());
			application.setPassword(loginInfo.getPassword());
		}

		// For comid 7 and password p, synnum becomes "7,p", stored both in the application and in
		// "config".
		application.setSynnum(loginInfo.getComid() + "," + loginInfo.getPassword());
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("synnum", loginInfo.getComid() + "," + loginInfo.getPassword());
		edit.commit();
		// The database helper must exist before application.db is used; a LoginInfo row is saved
		// only when none exists for this uid, so later logins leave the stored row unchanged.
		application.createDbUtil();
		try {
			application.db.createTableIfNotExist(LoginInfo.class);
			if (application.db.findById(LoginInfo.class, loginInfo.getUid()) == null) {
				application.db.save(loginInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void openActivity(int type) {
		Intent intent = new Intent();

		// Only FORGET picks a target class; any other type starts an intent with no component.
		switch (type) {
			case FORGET:// 密码
				intent.setClass(getApplicationContext(), ForgetPwdActivity.class);
				break;




			default:
				break;
		}

		startActivity(intent);
		// Applies the slide-in/slide-out animation to the transition just started.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}

	private void forgetPwd() {
		openActivity(FORGET);
	}

	// 写入preference
	private void writePreference() {
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		CalviBexApp application = (CalviBexApp) getApplication();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username.getText().toString());
		// Uses the typed username itself as a key mapping to the uid; for example, username "u1"
		// stores key "u1" → the current uid.
		editor.putString(username.getText().toString(), application.getUid());
		editor.putString("pwd", pwd.getText().toString());
		editor.putString("popedom", application.getPopedom());
		// personuid is what setApplication compares against on the next login to decide whether
		// saved comName, comID and password apply.
		editor.putString("personuid", application.getUid());

		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Set before dismissing so that a late showProgressDialog call does nothing.
		mIsDestroyed = true;
		dismissProgressDialog();
		EventBus.getDefault().unregister(this);
		imServiceConnector.disconnect(this);
		super.onDestroy();
	}

	private void getAndroid() {
		final CalviBexApp application = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", application.getComid());
		params.addBodyParameter("uid", application.getUid());
		params.addBodyParameter("uname", application.getUname());
		params.addBodyParameter("type", "Teacher");
		// synnum here joins comid and password with "|", unlike the "," used in setApplication.
		params.addBodyParameter("synnum", application.getComid() + "|" + application.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/LBBService.asmx/GetAndroid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Takes the text after the second ">", then up to the next "<"; for
						// <a><b>3.1</b>, version becomes "3.1".
						String substring = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
						String version = substring.substring(0, substring.indexOf("<"));

					}
				});
	}

	private void initViews() {
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		mDialog = new ProgressDialog(this, R.style.Dialog);
		// The dialog can be closed with back or an outside touch, so a pending login may finish
		// with no dialog showing.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示ProgressDialog
	 */
	public void showProgressDialog(String startTextResId) {
		if (!mIsDestroyed) {
			mDialog.show();
			// Calling setContentView after show() replaces the layout that ProgressDialog installs
			// when it is first shown; tv_loading exists only in this custom layout.
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		}
	}

	/**
	 * 修改当前ProgressDialog状态为成功
	 *
	 * @param successTextResId
	 */
	public void setProgressDialogSuccess(int successTextResId) {
		// Works only after showProgressDialog has installed progress_bar_dialog; it swaps the
		// spinner for the checkmark and does nothing if the dialog is hidden.
		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	/**
	 * 隐藏ProgressDialog
	 */
	public void dismissProgressDialog() {
		// The null and isShowing checks make repeated calls, such as those from several failure
		// branches, do nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				// The dialog is shown before login(), which on several failure paths leaves it
				// open for manual clicks.
				showProgressDialog("登录中，请稍后...");
				login();
				break;

			default:
				break;
		}
	}

	/**
	 * Set once onLoginSuccess runs; after that, late IM failure and socket events are ignored.
	 */
	private boolean loginSuccess;
	private Handler uiHandler = new Handler();

	/**
	 * Static, so shared by all instances; it is refreshed from prefs in onResume and
	 * onIMServiceConnected.
	 */
	private static boolean autoLoginSuccess = false;

	private IMService imService;
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {

		@Override
		public void onServiceDisconnected() {
		}

		@Override
		public void onIMServiceConnected() {
			logger.d("login#onIMServiceConnected");
			// An automatic IM login needs a stored identity with a non-empty password, the
			// autoLoginSuccess flag from prefs and a uid already set in CalviBexApp.
			imService = imServiceConnector.getIMService();
			try {
				if (imService != null) {
					IMLoginManager mgr = imService.getLoginManager();
					LoginSp mLoginSp = imService.getLoginSp();
					if (mgr == null || mLoginSp == null) {
						// nothing
					} else {
						LoginSp.SpLoginIdentity loginIdentity = mLoginSp.getLoginIdentity();
						// 能够自动登录
						if (loginIdentity != null && !TextUtils.isEmpty(loginIdentity.getPwd())) {

							autoLoginSuccess = preferences.getBoolean("autoLoginSuccess", false);
							if (autoLoginSuccess && ((CalviBexApp) getApplication()).getUid() != null) {// 会话未设好时由网页登录进入主页
								handleGotLoginIdentity(loginIdentity);
							}
						}
					}
				}
			} catch (Exception e) {
				logger.w("loadIdentity failed");
			}
		}
	};

	private void handleGotLoginIdentity(final LoginSp.SpLoginIdentity loginIdentity) {

		// Runs after 500 ms on the main-thread handler; LOGIN_OK or a failure event then arrives
		// through EventBus.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (imService != null && imService.getLoginManager() == null) {

				}
				imService.getLoginManager().login(loginIdentity);
			}
		}, 500);
	}

	/**
	 * EventBus calls onEventMainThread on the main thread; both success kinds navigate, and
	 * failures are handled only until a success has been seen.
	 */
	public void onEventMainThread(LoginEvent event) {
		switch (event) {
			case LOCAL_LOGIN_SUCCESS:
			case LOGIN_OK:
				onLoginSuccess();
				break;
			case LOGIN_AUTH_FAILED:
			case LOGIN_INNER_FAILED:
				if (!loginSuccess) {
					onLoginFailure(event);
				}
				break;
		}
	}

	public void onEventMainThread(SocketEvent event) {
		switch (event) {
			case REQ_MSG_SERVER_ADDRS_FAILED:
			case CONNECT_MSG_SERVER_FAILED:
				if (!loginSuccess) {
					onSocketFailure(event);
				}
				break;
		}
	}

	private void onLoginSuccess() {
		loginSuccess = true;
		// Persisting the flag enables the automatic paths in onResume and onIMServiceConnected on
		// later starts.
		preferences.edit().putBoolean("autoLoginSuccess", true).commit();
		Log.d("哈哈", "登录成功");
		Intent intent = new Intent();

		CalviBexApp.loginsign = System.currentTimeMillis() + loginuid;
		intent.putExtra("from", type);
		intent.setClass(getApplicationContext(), TableActivity.class);
		intent.putExtra("conflict", isConflictDialog);
		intent.putExtra("account_removed", isAccountRemoved);
		startActivity(intent);

	}

	/**
	 * Opens TableActivity with the same extras as the success path, so the user proceeds even when
	 * IM login fails.
	 */
	private void onLoginFailure(LoginEvent event) {
		String errorTip = getString(IMUIHelper.getLoginErrorTip(event));

		Intent intent = new Intent();

		CalviBexApp.loginsign = System.currentTimeMillis() + loginuid;
		intent.putExtra("from", type);
		intent.setClass(getApplicationContext(), TableActivity.class);
		intent.putExtra("conflict", isConflictDialog);
		intent.putExtra("account_removed", isAccountRemoved);
		startActivity(intent);

	}

	/**
	 * Like onLoginFailure, a socket failure still opens TableActivity with the same extras.
	 */
	private void onSocketFailure(SocketEvent event) {
		Intent intent = new Intent();

		String errorTip = getString(IMUIHelper.getSocketErrorTip(event));
		CalviBexApp.loginsign = System.currentTimeMillis() + loginuid;
		intent.putExtra("from", type);
		intent.setClass(getApplicationContext(), TableActivity.class);
		intent.putExtra("conflict", isConflictDialog);
		intent.putExtra("account_removed", isAccountRemoved);
		startActivity(intent);

	}

	String UseridURL = "https://im.example/login/user_kindergarten_relationship";
	String UserListURL = "https://im.example/login/get_kindergarten_users";
	private String updataimgUri = "https://im.example/login/update_head_img";

	// 获取用户与幼儿园的关系
	public void relationship(final String user_id, final String kindergarten_id, String grade_id) {// 参数一：用户的UID

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("kindergarten_id", kindergarten_id);
		params.addBodyParameter("grade_id", grade_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UseridURL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 根据幼儿园Id获取人员列表
				getUserList(kindergarten_id);

			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈", e.toString());
			}
		});
	}

	// 根据幼儿园Id获取人员列表
	public void getUserList(final String kindergarten_id) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("kindergarten_id", kindergarten_id);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UserListURL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {

				// Parsing and the database batch insert run on a new thread, off the UI thread
				// that delivered the callback.
				new Thread() {

					@Override
					public void run() {
						super.run();
						List<UserList> listPersonByGson = getListPersonByGson(responseInfo.result);

						List<UserEntity> userEntities = new ArrayList<UserEntity>();

						for (int i = 0; i < listPersonByGson.size(); i++) {
							UserEntity userEntity = new UserEntity();

							// The numeric id string fills both id and peerId; a non-numeric id or
							// other numeric field throws before the try below, ending the thread
							// with nothing written.
							userEntity.setId((long) Integer.parseInt(listPersonByGson.get(i).getId()));
							userEntity.setPeerId(Integer.parseInt(listPersonByGson.get(i).getId()));
							userEntity.setGender(1);
							userEntity.setMainName(listPersonByGson.get(i).getNick());
							userEntity.setPinyinName("");
							userEntity.setRealName(listPersonByGson.get(i).getNick());
							userEntity.setAvatar(listPersonByGson.get(i).getAvatar());
							userEntity.setPhone(listPersonByGson.get(i).getPhone());
							userEntity.setEmail(listPersonByGson.get(i).getEmail());
							userEntity.setDepartmentId(Integer.parseInt(listPersonByGson.get(i).getDepartId()));
							userEntity.setStatus(Integer.parseInt(listPersonByGson.get(i).getStatus()));
							userEntity.setCreated(Integer.parseInt(listPersonByGson.get(i).getCreated()));
							userEntity.setUpdated(Integer.parseInt(listPersonByGson.get(i).getUpdated()));

							userEntities.add(userEntity);
						}
						try {
							// The database is opened per kindergarten id before the batch insert;
							// a failure in either step is logged only.
							DBInterface.instance().initDbHelp(LoginActivity.this, Integer.parseInt(kindergarten_id));
							DBInterface.instance().batchInsertOrUpdateUser(userEntities);
						} catch (Exception e) {
							Log.e("erroy", e.toString());

						}
					}
				}.start();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈", e.toString());
			}
		});

	}

	public List<UserList> getListPersonByGson(String jsonString) {
		List<UserList> list = new ArrayList<UserList>();
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<UserList> element type for Gson; the
		// ArrayList made above is replaced by Gson's result.
		list = gson.fromJson(jsonString, new TypeToken<List<UserList>>() {
		}.getType());
		return list;
	}

	// 转换姓名为拼音
	public static String ToPinyin(String chinese) {
		String pinyinStr = "";
		char[] newChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Characters up to 128 are copied as they are; others take the first lowercase, toneless
		// reading, so "王a" becomes "wanga". A format exception drops that character, and a null
		// name throws from toCharArray.
		for (int i = 0; i < newChar.length; i++) {
			if (newChar[i] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);
					// 非汉字字符没有拼音，原样保留
					if (pinyins != null && pinyins.length > 0) {
						pinyinStr += pinyins[0];
					} else {
						pinyinStr += newChar[i];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinStr += newChar[i];
			}
		}
		return pinyinStr;
	}

	// 更新头像
	public void updataimg(final String user_id, String head_img) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("head_img", head_img);
		HttpUtils http = new HttpUtils();
		// The success reply is ignored; failures are only logged.
		http.send(HttpRequest.HttpMethod.POST, updataimgUri, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈", e.toString());
			}
		});
	}

}
