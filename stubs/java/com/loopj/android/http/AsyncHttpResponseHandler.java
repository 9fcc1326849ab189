/* Stand-in for loopj android-async-http (a small working replacement written from this app's calls). */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives a request's outcome on the main looper: onStart, then onSuccess (2xx) or onFailure,
 * then onFinish. The url and params of the request can be kept on it for the caller.
 */
public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {

    /**
     * Callbacks always run on the main looper here, while the library posts them to the looper of
     * the thread that created the handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RequestParams mParams;
    private String mUrl;

    public RequestParams getParams() {
        return mParams;
    }

    public void setParams(RequestParams params) {
        mParams = params;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void sendStartMessage() {
        post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    @Override
    public void sendResponseMessage(HttpURLConnection connection) throws IOException {
        final int status = connection.getResponseCode();
        final Header[] headers = getHeaders(connection);
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        final byte[] body = in == null ? null : readAll(in);
        // Only 2xx counts as success here, while the library treats every status below 300 as
        // success.
        if (status >= 200 && status < 300) {
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(status, headers, body);
                }
            });
        } else {
            // The library reports such a status with an HttpResponseException that carries the
            // status code, not with an IOException.
            sendFailureMessage(status, headers, body, new IOException("HTTP " + status + " " + connection.getResponseMessage()));
        }
    }

    @Override
    public void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    @Override
    public void sendFinishMessage() {
        post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    protected void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    static Header[] getHeaders(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // The status line comes under a null name.
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new BasicHeader(entry.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Copies what is left of in to out; closes neither. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
