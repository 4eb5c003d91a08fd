// Stand-in for xUtils 2's HttpRequest: a small working replacement written from this app's callers,
// which use only its nested HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
