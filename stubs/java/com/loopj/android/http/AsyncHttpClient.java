/* Stand-in for loopj android-async-http (a small working replacement written from this app's calls). */
package com.loopj.android.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests through HttpURLConnection (http and https) on background threads; the handler
 * gets the outcome on the main looper.
 */
public class AsyncHttpClient {

    /**
     * The connect timeout is 5 seconds here, while the library's default is 10 seconds for both
     * the connect and the read timeout.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Every client shares this one pool of daemon threads, whereas the library gives each client
     * its own cached pool.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    /** Sent with every later request of this client; a second value replaces the first. */
    public synchronized void addHeader(String header, String value) {
        mHeaders.put(header, value);
    }

    /**
     * Returns nothing, so a request cannot be cancelled, unlike the library, whose get and post
     * return a RequestHandle.
     */
    public void get(Context context, String url, ResponseHandlerInterface responseHandler) {
        get(context, url, null, responseHandler);
    }

    public void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String query = params == null ? "" : params.toString();
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        send(url, null, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // Null params still send an empty form body here, where the library sends the post with no
        // body at all.
        send(url, params == null ? new RequestParams() : params, responseHandler);
    }

    private void send(final String url, final RequestParams body, final ResponseHandlerInterface handler) {
        final Map<String, String> headers;
        synchronized (this) {
            headers = new LinkedHashMap<String, String>(mHeaders);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendStartMessage();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        body.writeTo(connection);
                    }
                    handler.sendResponseMessage(connection);
                } catch (IOException e) {
                    // An IOException fails the request at once, while the library by default
                    // retries it several times first.
                    handler.sendFailureMessage(0, null, null, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    handler.sendFinishMessage();
                }
            }
        });
    }
}
