/*
 * Plain stand-in for the TeamTalk IM client's service (the IM client and its sign-in are not rebuilt):
 * a started Service that the app runs when it starts, and that IMServiceConnector binds to reach the
 * login manager and the saved sign-in.
 */
package com.mogujie.tt.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.imservice.manager.IMLoginManager;

public class IMService extends Service {

    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    private final IMServiceBinder binder = new IMServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LoginSp.instance().init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IMLoginManager getLoginManager() {
        return IMLoginManager.instance();
    }

    public LoginSp getLoginSp() {
        return LoginSp.instance();
    }
}
