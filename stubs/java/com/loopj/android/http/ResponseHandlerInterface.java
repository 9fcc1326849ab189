/* Stand-in for loopj android-async-http (a small working replacement written from this app's calls). */
package com.loopj.android.http;

import org.apache.http.Header;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * What AsyncHttpClient tells a handler from its worker thread; the handler moves it to the main
 * looper.
 */
public interface ResponseHandlerInterface {

    void sendStartMessage();

    /** Reads the reply of an opened connection (worker thread). */
    void sendResponseMessage(HttpURLConnection connection) throws IOException;

    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    void sendFinishMessage();
}
