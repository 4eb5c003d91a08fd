/*
 * Shows and hides the soft keyboard, either through InputMethodManager or by setting the window's
 * soft-input mode.
 */
package com.Calvibex.Leader.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftUtils {
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoft(View v,Context c){
		InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Needs a view attached to a window so that it has a token to hide the keyboard from.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * 显示软键盘
	 */
	public static void showSoft(Context c){
		InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// This toggles the keyboard, so if it is already showing, this call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void hideSoft(Activity c) {
		// Changes the window's mode rather than the keyboard's current state.
		c.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
