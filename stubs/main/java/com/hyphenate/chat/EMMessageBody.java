/*
 * Plain stand-in for the Hyphenate chat cloud's message body (the chat cloud is not rebuilt).
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
