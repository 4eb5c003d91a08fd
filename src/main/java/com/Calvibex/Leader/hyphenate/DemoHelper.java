/*
 * Keeps one shared helper that starts the chat SDK and links it to the app. init saves the
 * application context, starts EMClient with default options and registers a listener that
 * broadcasts "refreshconversation" whenever messages are received or delivered. setContactList
 * makes EaseUI look up user profiles in the map it is given. init has to run before any message
 * arrives, because the listener sends through appContext.
 */
package com.Calvibex.Leader.hyphenate;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

/**
 * Sets up the chat SDK for the app.
 */
public class DemoHelper {

	private static DemoHelper instance;

	private Map<String, EaseUser> contactList;

	private Context appContext;

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		EMClient.getInstance().init(context, new EMOptions());
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	/** A message sent or received: the conversation list reloads. */
	private EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			appContext.sendBroadcast(new Intent("refreshconversation"));
		}

		@Override
		public void onMessageDelivered(List<EMMessage> messages) {
			appContext.sendBroadcast(new Intent("refreshconversation"));
		}
	};

	/** Keeps the contacts and gives them to EaseUI as the users' profiles. */
	public void setContactList(Map<String, EaseUser> contactList) {
		this.contactList = contactList;
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				// Reads the field on each call, so a later setContactList replaces the map; an
				// unknown username gives null.
				return DemoHelper.this.contactList.get(username);
			}
		});
	}
}
