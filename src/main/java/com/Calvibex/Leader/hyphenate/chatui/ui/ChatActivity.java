/*
 * Hosts one chat conversation. It reads the peer account from the launching intent and hands the
 * whole extras bundle to a ChatFragment. When launched with from set to outline, it logs in again
 * in the background with stored credentials. A static reference to the live instance is set in
 * onCreate and cleared in onDestroy. Login POSTs the saved username, password and app version; the
 * reply is unwrapped down to one JSON object and parsed into LoginInfo. For a non-empty uid with
 * userflag 1, the result is then copied into the application object.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.TableActivity;
import com.Calvibex.Leader.entrys.LoginInfo;
import com.Calvibex.Leader.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.google.gson.Gson;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 聊天页面
 * 通过继承{@linkplain BaseActivity}
 * 使用Fragment{@linkplain ChatFragment}显示聊天内容
 * <p>
 */
public class ChatActivity extends BaseActivity {

    /**
     * 当前activity的单例
     */
    public static ChatActivity activityInstance = null;
    /**
     * 当前聊天页面的Fragment
     */
    private EaseChatFragment chatFragment;

    /** 自动登录URL地址 */
    private static final String checkLoginURL = "https://service.example/Service.asmx/CheckLoginLeader1102";
    /** 自动登录参数对象 */
    private SharedPreferences preferences;

    /**
     * 聊天对象的账号
     */
    String toChatUsername;

    /**
     * new message from
     */
    String type;

    /**
     * Called when the activity is first created.初始化页面
     * <p>
     * 初始化聊天对象（{@linkplain #toChatUsername}）;
     * 创建聊天页面的Fragment{@linkplain ChatFragment};
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);

        // Decides whether background login runs; it is null when the extra is absent, and the
        // constant-first equals below then just skips login.
        type = getIntent().getStringExtra("from");
        activityInstance = this;
        //聊天的具体信息，其中“userId”为toChatUsername即将聊天人的账号
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carried no extras, so launchers must always pass
        // userId; onNewIntent compares against this field and needs it set.
        toChatUsername = bundle.getString("userId");//即将聊天人的环信账号
        //创建聊天页面的Fragment{@linkplain ChatFragment}并将bundle作为参数传递给fragment
        chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        // The container id only exists after setContentView above, so the fragment must be added
        // after it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        if (("outline").equals(type)) {
            login();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps it from pointing at a destroyed activity.
        activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        //如果是同一个聊天对象，则沿用当前页面
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            //聊天对象不同，关闭当前页面并重新打开
            finish();
            // The same intent is restarted so a fresh chat screen opens for the new peer after
            // this one finishes.
            startActivity(intent);
        }


    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; super.onBackPressed is never called, so closing the
        // screen is left to the fragment.
        chatFragment.onBackPressed();
        // When this chat is the only activity in the task, TableActivity is started so going back
        // lands on the main screen instead of leaving the app.
        if (EasyUtils.isSingleActivity(this)) {
            //当前只剩该页面时，跳转到主页面
            Intent intent = new Intent(ChatActivity.this, TableActivity.class);
            startActivity(intent);
            //定义页面切换动画
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
        }
    }

    /**
     * 获取当前聊天对象的账号
     */
    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * 权限请求结果的监听。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to the shared PermissionsManager, which matches them to pending requests;
        // requestCode is not used.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 获得版本名称
     *
     * @return 版本名称
     * @throws Exception 找不到包信息时
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Sent with the login request as the version parameter.
        return packInfo.versionName;
    }

    /**
     * 自动登录
     */
    private void login() {
        preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);//获取SharedPreferences对象
        // Missing keys yield empty strings, so with nothing saved the request still goes out, with
        // an empty loginid and password.
        String username = preferences.getString("username", "");//获取用户名
        String pwd = preferences.getString("pwd", "");//获取密码
        if (username != null && pwd != null) {
            try {
                String version = getVersionName();//获取版本名称
                //向服务器请求登录验证
                RequestParams params = new RequestParams();
                params.addBodyParameter("loginid", username);
                params.addBodyParameter("password", pwd);
                params.addBodyParameter("version", version);
                params.addBodyParameter("type", "Leader");
                HttpUtils http = new HttpUtils();
                // The request is asynchronous and failures are ignored, so the chat screen works
                // whether or not this login succeeds.
                http.send(HttpRequest.HttpMethod.POST, checkLoginURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonMessage = responseInfo.result;
                        // Only replies containing a [ are parsed; any other reply is treated as a
                        // failed login and dropped.
                        if (jsonMessage.indexOf("[") != -1)//[:91
                        {
                            try {
                                // Peels the reply in layers. For <?xml
                                // ...?><string>{"ds":[{"uid":"7"}]}</string>, this step drops the
                                // declaration, and the next one keeps the text between the first >
                                // and the last <, giving {"ds":[{"uid":"7"}]}.
                                jsonMessage = jsonMessage.substring(jsonMessage.indexOf(">") + 1);
                                jsonMessage = jsonMessage.substring(jsonMessage.indexOf(">") + 1, jsonMessage.lastIndexOf("<"));
                                // Strips the outer braces: "ds":[{"uid":"7"}] in the example; a
                                // missing marker makes substring throw into the ignored catch.
                                jsonMessage = jsonMessage.substring(jsonMessage.indexOf("{") + 1, jsonMessage.lastIndexOf("}"));
                                // Keeps the array content, {"uid":"7"}, which must be exactly one
                                // object for Gson to parse it.
                                jsonMessage = jsonMessage.substring(jsonMessage.indexOf("[") + 1, jsonMessage.lastIndexOf("]"));
                                Gson gson = new Gson();
                                LoginInfo loginInfo = gson.fromJson(jsonMessage, LoginInfo.class);
                                // Application state is set only for a non-empty uid whose userflag
                                // is 1; a null uid throws and is swallowed by the catch below.
                                if (!loginInfo.getUid().equals("") && !loginInfo.getUid().isEmpty())
                                    if (loginInfo.getUserflag().equals("1"))
                                        setApplication(loginInfo);//为应用程序对象赋值


                            } catch (Exception ignored) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
            } catch (Exception exception) {
                // An exception before sending, such as from getVersionName, is only logged, and no
                // request is sent.
                Log.i("TAG", exception.toString());
            }
        }
    }

    //设置应用程序对象
    private void setApplication(LoginInfo loginInfo) {
        // The cast requires the manifest to name CalviBexApp as the application class.
        CalviBexApp application = (CalviBexApp) getApplication();
        application.setClassid(loginInfo.getClassid());
        application.setImageUrl(loginInfo.getImageurl());
        application.setSex(loginInfo.getSex());
        application.setUid(loginInfo.getUid());
        application.setUname(loginInfo.getUname());
        application.setClassname(loginInfo.getClassname());
        // parseInt cannot fail here because the caller has already checked that userflag equals 1.
        application.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
        application.setPopedom(loginInfo.getPopedom());
        application.setPersonComid(loginInfo.getComid());
        application.setPersonPassword(loginInfo.getPassword());
        application.setApppower(loginInfo.getApppower());
        // The saved company name, id and password are reused only when they belong to this uid;
        // each one falls back to the login value when its key is missing.
        if (loginInfo.getUid().equals(preferences.getString("personuid", null))) {
            application.setComName(preferences.getString("comName", loginInfo.getComName()));
            application.setComid(preferences.getString("comID", loginInfo.getComid()));
            application.setPassword(preferences.getString("password", loginInfo.getPassword()));
        } else {
            try {
                // For a different or absent saved uid, the previous person's company selection is
                // erased before the login values are used.
                SharedPreferences.Editor edit = preferences.edit();
                edit.remove("comName");
                edit.remove("comID");
                edit.remove("password");
                edit.commit();
            } catch (Exception ignored) {
            }
            application.setComName(loginInfo.getComName());//无保存信息或保存的信息为其他人时默认为登录信息
            application.setComid(loginInfo.getComid());
            application.setPassword(loginInfo.getPassword());
        }

        // Built from the login values whatever selection was applied above; for example, comid 12
        // and password ab give 12,ab.
        application.setSynnum(loginInfo.getComid() + "," + loginInfo.getPassword());
    }

}
