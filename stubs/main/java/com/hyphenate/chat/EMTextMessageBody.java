/*
 * Plain stand-in for the Hyphenate chat cloud's text message body (the chat cloud is not rebuilt).
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
