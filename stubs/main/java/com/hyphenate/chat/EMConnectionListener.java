/*
 * Plain stand-in for the Hyphenate chat cloud's connection listener (the chat cloud is not rebuilt).
 */
package com.hyphenate.chat;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
