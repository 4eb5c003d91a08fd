package com.Calvibex.Leader.exception;

import android.util.Log;

import com.Calvibex.Leader.CatchExcep;

/**
 * The default handler for uncaught exceptions: it logs the crash and closes the app's activities.
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UncatchException";
	private final CatchExcep application;

	public UncatchExceptionHandler(CatchExcep application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		application.finishActivity();
	}
}
