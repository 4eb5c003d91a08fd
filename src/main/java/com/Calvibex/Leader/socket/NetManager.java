/*
 * Answers whether an active network is connected; init must be called first, because
 * isNetworkConnected uses the stored application context.
 */
package com.Calvibex.Leader.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetManager {

	private static NetManager instance;
	private Context context;

	public static synchronized NetManager instance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service or no active network counts as not connected.
		return info != null && info.isConnected();
	}
}
