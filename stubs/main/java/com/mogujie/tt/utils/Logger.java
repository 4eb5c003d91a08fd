/*
 * Plain stand-in for the TeamTalk IM client's logger (the IM client is not rebuilt): writes to
 * android.util.Log under the class's simple name.
 */
package com.mogujie.tt.utils;

import android.util.Log;

public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
