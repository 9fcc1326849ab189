/* Stand-in for loopj android-async-http (a small working replacement written from this app's calls). */
package com.loopj.android.http;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Saves a successful reply's body into the given file.
 */
public abstract class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private final File mFile;

    public FileAsyncHttpResponseHandler(File file) {
        mFile = file;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    @Override
    public void sendResponseMessage(HttpURLConnection connection) throws IOException {
        final int status = connection.getResponseCode();
        // Outside 2xx the body reaches onFailure only as bytes and the file is left as it was,
        // whereas the library writes the body into the file whatever the status.
        if (status < 200 || status >= 300) {
            super.sendResponseMessage(connection);
            return;
        }
        final Header[] headers = getHeaders(connection);
        File parent = mFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(mFile);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(status, headers, mFile);
            }
        });
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, mFile);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error, mFile);
    }
}
