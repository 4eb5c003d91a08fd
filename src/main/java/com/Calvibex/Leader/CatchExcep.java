package com.Calvibex.Leader;

import android.app.Activity;
import android.app.Application;

/**
 * The application's base: it keeps the open activities and installs the crash handler through
 * init() when the process starts.
 */
public abstract class CatchExcep extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public abstract void init();

	public abstract void addActivity(Activity activity);

	public abstract void removeActivity(Activity activity);

	public abstract void finishActivity();
}
