/*
 * Plain stand-in for the TeamTalk IM client's chat screen (the IM client is not rebuilt): a small
 * screen naming the peer of the session it was opened for.
 */
package com.mogujie.tt.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MessageActivity extends Activity {

    public static final String KEY_SESSION_KEY = "sessionKey";
    public static final String KEY_PEER_ID = "peerId";
    public static final String KEY_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(18);
        name.setText(getIntent().getStringExtra(KEY_NAME));
        setContentView(name);
    }
}
