/*
 * Plain stand-in for the TeamTalk IM client's UI helper (the IM client is not rebuilt): the tips for
 * sign-in and connection failures, and opening the stand-in's chat screen with a peer.
 */
package com.mogujie.tt.utils;

import android.content.Context;
import android.content.Intent;

import com.Calvibex.Leader.R;
import com.mogujie.tt.imservice.event.LoginEvent;
import com.mogujie.tt.imservice.event.SocketEvent;
import com.mogujie.tt.ui.activity.MessageActivity;

public class IMUIHelper {

    public static int getLoginErrorTip(LoginEvent event) {
        switch (event) {
            case LOGIN_AUTH_FAILED:
                return R.string.tt_login_error_auth_failed;
            default:
                return R.string.tt_login_error_failed;
        }
    }

    public static int getSocketErrorTip(SocketEvent event) {
        switch (event) {
            case REQ_MSG_SERVER_ADDRS_FAILED:
                return R.string.tt_req_msg_server_addrs_failed;
            default:
                return R.string.tt_connect_msg_server_failed;
        }
    }

    /** Opens the chat with a peer; sessionKey is "sessionType_peerId" (1 = one-to-one). */
    public static void openChatActivity(Context context, String sessionKey, int peerId, String name) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(MessageActivity.KEY_SESSION_KEY, sessionKey);
        intent.putExtra(MessageActivity.KEY_PEER_ID, peerId);
        intent.putExtra(MessageActivity.KEY_NAME, name);
        context.startActivity(intent);
    }
}
