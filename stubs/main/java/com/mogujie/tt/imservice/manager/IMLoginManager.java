/*
 * Plain stand-in for the TeamTalk IM client's login manager (the IM server and its sign-in are not
 * rebuilt): login keeps the identity in LoginSp and posts LoginEvent.LOGIN_OK on EventBus from the
 * main looper, as a successful sign-in would.
 */
package com.mogujie.tt.imservice.manager;

import android.os.Handler;
import android.os.Looper;

import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

public class IMLoginManager {

    private static final IMLoginManager INSTANCE = new IMLoginManager();

    public static IMLoginManager instance() {
        return INSTANCE;
    }

    public void login(String userName, String password) {
        LoginSp.instance().setLoginInfo(userName, password);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(LoginEvent.LOGIN_OK);
            }
        });
    }

    public void login(LoginSp.SpLoginIdentity identity) {
        login(identity.getLoginName(), identity.getPwd());
    }
}
