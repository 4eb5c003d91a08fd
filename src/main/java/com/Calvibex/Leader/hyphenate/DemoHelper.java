package com.Calvibex.Leader.hyphenate;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * Sets up the chat SDK for the app.
 */
public class DemoHelper {

	private static DemoHelper instance;

	private Map<String, EaseUser> contactList;

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		EMClient.getInstance().init(context, new EMOptions());
	}

	/** Keeps the contacts and gives them to EaseUI as the users' profiles. */
	public void setContactList(Map<String, EaseUser> contactList) {
		this.contactList = contactList;
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				return DemoHelper.this.contactList.get(username);
			}
		});
	}
}
