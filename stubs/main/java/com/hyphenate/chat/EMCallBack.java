/*
 * Plain stand-in for the Hyphenate chat cloud's result callback (the chat cloud is not rebuilt).
 */
package com.hyphenate.chat;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
