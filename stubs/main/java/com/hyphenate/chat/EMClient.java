/*
 * Plain stand-in for the Hyphenate chat cloud's client (the chat cloud is not rebuilt): it keeps
 * what the app sets up in memory.
 */
package com.hyphenate.chat;

import android.content.Context;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();
    private Context context;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
    }
}
