// Stand-in for xUtils 2's HttpUtils: a small working replacement written from this app's callers.
// Requests run on a small background pool over HttpURLConnection; callbacks are posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each request on a shared pool of three daemon threads over HttpURLConnection and posts
 * every callback through one main-looper Handler per call, so onStart, posted first, runs before
 * the others. Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, send
 * here returns nothing, and a queued request cannot be stopped.
 */
public class HttpUtils {
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** @param timeoutMillis connect and read timeout */
    public HttpUtils(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    /** Accepted for compatibility; this stand-in caches nothing, so every request goes to the network. */
    public void configCurrentHttpCacheExpiry(long expiryMillis) {
    }

    /**
     * Sends the request in the background. GET puts the params on the query string; POST sends them
     * as a UTF-8 form body. onStart and every later callback run on the main thread, whatever thread calls this.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(main, method, url, params, callBack);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(Handler main, HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            String form = params == null ? "" : params.toFormString();
            String target = url;
            if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                final byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                postLoading(main, callBack, body.length, body.length, true);
            }

            int code = conn.getResponseCode();
            if (code >= 300) {
                String msg = "HTTP " + code + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
                postFailure(main, callBack, new HttpException(msg), msg);
                return;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            int length = conn.getContentLength();
            // The whole body is already in memory when this single progress call is made, whereas
            // xUtils 2 reports download progress repeatedly while the body is being read.
            postLoading(main, callBack, length >= 0 ? length : bytes.size(), bytes.size(), false);

            final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            postFailure(main, callBack, new HttpException(msg, e), msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void postLoading(Handler main, final RequestCallBack<?> callBack, final long total,
            final long current, final boolean uploading) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private static void postFailure(Handler main, final RequestCallBack<?> callBack, final HttpException error,
            final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
