/*
 * Plain stand-in for the Hyphenate chat cloud's client (the chat cloud is not rebuilt): it keeps
 * the signed-in user, the connection state and, through its chat manager, conversations and messages
 * in memory. init starts with an empty memory, as a fresh process would.
 */
package com.hyphenate.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();
    private Context context;
    private String currentUser;
    private EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private boolean connected = true;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        currentUser = null;
        chatManager = new EMChatManager();
        connectionListeners.clear();
        connected = true;
    }

    /** There is no server: the user is signed in at once and the callback is told so. */
    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stand-in only: the link to the chat cloud comes up or goes down; the connection listeners are told. */
    public void setConnected(boolean connected) {
        this.connected = connected;
        for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected(0);
            }
        }
    }
}
