/*
 * A lazily built singleton runs HTTP GETs on a fixed pool of four threads and posts each outcome
 * to the main looper. checkExecutor must run before the first request, because fetch calls
 * executor.execute and executor is null until then; it also rebuilds the pool after a shutdown.
 * marketapp parses its type string as the request type, so a non-numeric type throws
 * NumberFormatException on the caller's thread before anything is queued. A 200 reply goes to
 * onFetchComplete; another status or an IOException goes to onFetchError.
 */
package com.brineria.xxywtbx.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs GET requests on a thread pool, several at a time, and hands each reply to its callback on
 * the main thread. A reply that is a JSON array is also passed parsed; otherwise jsonData is null.
 */
public class HttpConcurrentFetcher {

    // The market list; the request type is sent as "type" and comes back as requestType.
    private static final String MARKET_URL = "https://market.example/Ufiles/marketapp?type=";

    /**
     * Created on the first getInstance call, under the class lock that method holds.
     */
    private static HttpConcurrentFetcher instance;
    /**
     * Null until checkExecutor runs; only checkExecutor assigns it, under this object's lock.
     */
    private ExecutorService executor;

    public interface FetchCallback {
        /**
         * rawResponse is the body decoded as UTF-8, and bytes is the body as received; jsonData is
         * null when that text is not a JSON array.
         */
        void onFetchComplete(int requestType, String url, JSONArray jsonData, String rawResponse, byte[] bytes);

        void onFetchError(HttpFetcherError error, String url);
    }

    public static class HttpFetcherError extends Exception {
        // HTTP status of the reply, or -1 when none arrived
        public final int code;

        public HttpFetcherError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized HttpConcurrentFetcher getInstance() {
        if (instance == null) {
            instance = new HttpConcurrentFetcher();
        }
        return instance;
    }

    // 线程池未建或已关闭时重建
    public synchronized void checkExecutor() {
        if (executor == null || executor.isShutdown()) {
            // Four worker threads, so at most four requests run at once; further ones wait in the
            // pool's queue.
            executor = Executors.newFixedThreadPool(4);
        }
    }

    public void marketapp(String type, FetchCallback callback) {
        // For type "3", requestType is 3 and the URL is MARKET_URL followed by "3".
        fetch(Integer.parseInt(type), MARKET_URL + type, callback);
    }

    private void fetch(final int requestType, final String url, final FetchCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 30 seconds each for connecting and for reading; a timeout is an IOException,
                    // so it reaches the catch below.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    int status = conn.getResponseCode();
                    // Any status other than 200, including other 2xx codes such as 204, is
                    // reported as an error carrying that status and the server's message.
                    if (status != HttpURLConnection.HTTP_OK) {
                        postError(callback, new HttpFetcherError(status, conn.getResponseMessage()), url);
                        return;
                    }
                    // The whole body is buffered in memory before any callback runs.
                    final byte[] bytes = readAll(conn.getInputStream());
                    final String raw = new String(bytes, StandardCharsets.UTF_8);
                    JSONArray array = null;
                    try {
                        // A body that is a JSON object or plain text throws here and leaves
                        // jsonData null, but the raw text still reaches onFetchComplete.
                        array = new JSONArray(raw);
                    } catch (JSONException ignored) {
                    }
                    final JSONArray jsonData = array;
                    // Callbacks are posted to the main looper, so they run on the UI thread and
                    // may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchComplete(requestType, url, jsonData, raw, bytes);
                        }
                    });
                } catch (IOException e) {
                    // A failure while reading the body after a 200 status also lands here, so code
                    // -1 can follow a successful status line.
                    postError(callback, new HttpFetcherError(-1, e.getMessage()), url);
                } finally {
                    // Runs on every path, including the early return after a non-200 status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void postError(final FetchCallback callback, final HttpFetcherError error, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFetchError(error, url);
            }
        });
    }

    /**
     * Reads in 8 KB chunks until end of stream, and closes the stream even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
