// Stand-in for Vitamio's Log: a small working replacement written from this app's callers.
package io.vov.vitamio.utils;

/** Writes an info line to Android's log. */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
