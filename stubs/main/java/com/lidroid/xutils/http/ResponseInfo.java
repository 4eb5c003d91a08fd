// Stand-in for xUtils 2's ResponseInfo: a small working replacement written from this app's callers.
package com.lidroid.xutils.http;

/** A successful reply; callers read only the body in {@link #result}. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
