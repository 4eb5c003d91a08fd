/*
 * Callback with a single method taking an int TAG to report a result.
 */
package com.Calvibex.Leader;

public interface OnGetResultListener {
	public void onGetListener(int TAG);
}
