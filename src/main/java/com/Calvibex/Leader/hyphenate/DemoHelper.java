package com.Calvibex.Leader.hyphenate;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * Sets up the chat SDK for the app.
 */
public class DemoHelper {

	private static DemoHelper instance;

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		EMClient.getInstance().init(context, new EMOptions());
	}
}
