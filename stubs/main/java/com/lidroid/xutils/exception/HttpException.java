// Stand-in for xUtils 2's HttpException: a small working replacement written from this app's callers.
package com.lidroid.xutils.exception;

/** Passed to RequestCallBack.onFailure for an HTTP status >= 300 or a network error. */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
