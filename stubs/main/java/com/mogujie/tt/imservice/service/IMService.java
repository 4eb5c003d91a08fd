/*
 * Plain stand-in for the TeamTalk IM client's service (the IM client and its sign-in are not rebuilt):
 * a started Service that the app runs when it starts.
 */
package com.mogujie.tt.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
