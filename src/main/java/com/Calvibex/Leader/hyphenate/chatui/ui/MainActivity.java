/*
 * Declares an empty BaseActivity subclass, suppressing the lint NewApi check.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

}
