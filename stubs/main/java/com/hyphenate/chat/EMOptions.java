/*
 * Plain stand-in for the Hyphenate chat cloud's client options (the chat cloud is not rebuilt).
 */
package com.hyphenate.chat;

public class EMOptions {
}
