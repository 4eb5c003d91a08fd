// Stand-in for xUtils 2's DbException: a small working replacement written from this app's callers.
package com.lidroid.xutils.exception;

/** Checked exception thrown by every DbUtils operation that fails. */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
