/*
 * Plain stand-in for the TeamTalk IM client's saved sign-in (the IM client is not rebuilt): the last
 * login name and password, in SharedPreferences.
 */
package com.mogujie.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSp {

    private static final String FILE_NAME = "login.ini";
    private static final String KEY_LOGIN_NAME = "loginName";
    private static final String KEY_PWD = "pwd";
    private static final LoginSp INSTANCE = new LoginSp();

    private SharedPreferences sharedPreferences;

    public static LoginSp instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setLoginInfo(String loginName, String pwd) {
        sharedPreferences.edit().putString(KEY_LOGIN_NAME, loginName).putString(KEY_PWD, pwd).commit();
    }

    /** The saved sign-in, or null when there is none. */
    public SpLoginIdentity getLoginIdentity() {
        String loginName = sharedPreferences.getString(KEY_LOGIN_NAME, null);
        if (loginName == null) {
            return null;
        }
        return new SpLoginIdentity(loginName, sharedPreferences.getString(KEY_PWD, null));
    }

    public static class SpLoginIdentity {
        private final String loginName;
        private final String pwd;

        public SpLoginIdentity(String loginName, String pwd) {
            this.loginName = loginName;
            this.pwd = pwd;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
