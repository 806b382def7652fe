/*
 * Base for the request classes: a subclass builds RequestParams and calls startLoadGet or
 * startLoadPost, and its paserJSON produces the result type T. load calls OnStart on the calling
 * thread, runs the HTTP exchange on a shared pool of daemon threads, and posts the outcome to the
 * main looper. A failure gets OnError with the status or the exception, and any 2xx response gets
 * OnSucceed and then OnEnd. OnEnd receives null when the body is empty or paserJSON throws. A
 * listener must be set before the first request, and each instance holds only one.
 */
package com.renvato.league.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xdroid.request.ex.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求基类：子线程发请求，回调都在主线程
 */
public abstract class AbstractWebLoadManager<T> {

    private static final String BACKEND = "http://203.0.113.10:8080";
    private static final String WEIXIN = "https://api.weixin.qq.com";
    private static final int TIMEOUT = 15000;

    /**
     * The cached pool adds a thread for each concurrent request and reuses idle ones; daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "web-load");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Bound to the main looper, so every callback after OnStart runs on the UI thread, whichever
     * thread started the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnWebLoadListener<T> mListener;

    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnError(String msg, int code);

        void OnSucceed();

        void OnEnd(T result);
    }

    public void setOnWebLoadListener(OnWebLoadListener<T> listener) {
        mListener = listener;
    }

    public abstract T paserJSON(String response);

    /**
     * 设置了系统属性 league.backend 时，用它替换后台和微信接口的地址前缀
     */
    public static String resolve(String url) {
        String backend = System.getProperty("league.backend");
        if (!TextUtils.isEmpty(backend)) {
            if (url.startsWith(BACKEND)) {
                return backend + url.substring(BACKEND.length());
            }
            if (url.startsWith(WEIXIN)) {
                return backend + url.substring(WEIXIN.length());
            }
        }
        return url;
    }

    protected void startLoadGet(String url, RequestParams params) {
        load(url, params, false);
    }

    protected void startLoadPost(String url, RequestParams params) {
        load(url, params, true);
    }

    private void load(final String url, final RequestParams params, final boolean post) {
        // OnStart runs synchronously before the work is queued, so a request started from the UI
        // thread can touch views in it.
        mListener.OnStart();
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String query = encode(params);
                String target = resolve(url);
                // A GET puts the encoded parameters in the query string; a POST sends the same
                // string as the form body below and keeps the URL bare.
                if (!post && !query.isEmpty()) {
                    target += "?" + query;
                }
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(query.getBytes("UTF-8"));
                    }
                }
                final int status = conn.getResponseCode();
                // A non-2xx status stops here: the body is not read and OnEnd is not called.
                if (status < 200 || status >= 300) {
                    postError("HTTP " + status, status);
                    return;
                }
                String response;
                try (InputStream in = conn.getInputStream()) {
                    response = read(in);
                }
                T result = null;
                // An empty body skips parsing, and a parser exception is printed and swallowed; in
                // both cases OnEnd gets null, still after OnSucceed.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        result = paserJSON(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final T entity = result;
                mHandler.post(() -> {
                    mListener.OnSucceed();
                    mListener.OnEnd(entity);
                });
            } catch (Exception e) {
                // Connection, timeout, I/O and encoding failures report code -1 with the exception
                // text, which is never empty.
                postError(e.toString(), -1);
            } finally {
                // disconnect runs on every path, including the early return after a non-2xx
                // status.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private void postError(final String msg, final int code) {
        mHandler.post(() -> mListener.OnError(msg, code));
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Pairs follow the RequestParams iteration order, and a null value becomes the text
            // "null" through String.valueOf.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding, so key "a b" with value "x&y" becomes a+b=x%26y.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The whole body is buffered and decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
