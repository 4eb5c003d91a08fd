package com.Calvibex.Leader.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service handed to the push SDK, which runs its push connection in it.
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
