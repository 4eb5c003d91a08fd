/*
 * Plain stand-in for the Baidu location SDK (a location device, not rebuilt): the fix comes from the
 * system property "baidu.location.fix" ("latitude,longitude"); without it there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    /** Reports the set fix once, on the main thread; reports nothing when none is set. */
    public void start() {
        started = true;
        String fix = System.getProperty("baidu.location.fix");
        if (fix == null || fix.indexOf(',') < 0) {
            return;
        }
        final BDLocation location = new BDLocation(Double.parseDouble(fix.substring(0, fix.indexOf(',')).trim()),
                Double.parseDouble(fix.substring(fix.indexOf(',') + 1).trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
