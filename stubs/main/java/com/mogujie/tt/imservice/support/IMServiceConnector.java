/*
 * Plain stand-in for the TeamTalk IM client's service connector (the IM client is not rebuilt): binds
 * IMService and tells the subclass when it is reached or lost; disconnect unbinds it.
 */
package com.mogujie.tt.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mogujie.tt.imservice.service.IMService;
import com.mogujie.tt.utils.Logger;

public abstract class IMServiceConnector {

    protected static Logger logger = Logger.getLogger(IMServiceConnector.class);

    private IMService imService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // a binder of another kind (or none) leaves the service unreached
            if (service instanceof IMService.IMServiceBinder) {
                imService = ((IMService.IMServiceBinder) service).getService();
            }
            onIMServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imService = null;
            IMServiceConnector.this.onServiceDisconnected();
        }
    };

    public abstract void onIMServiceConnected();

    public abstract void onServiceDisconnected();

    public boolean connect(Context context) {
        return context.bindService(new Intent(context, IMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds the service bound by connect. */
    public void disconnect(Context context) {
        context.unbindService(serviceConnection);
        imService = null;
    }

    public IMService getIMService() {
        return imService;
    }
}
