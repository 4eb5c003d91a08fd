/*
 * Plain stand-in for the Hyphenate chat cloud's message listener (the chat cloud is not rebuilt).
 * onMessageReceived: messages that arrived for this user; onMessageDelivered: messages this user sent,
 * which the stand-in delivers at once.
 */
package com.hyphenate.chat;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);
}
