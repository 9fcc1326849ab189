/* Replacement for the Umeng feedback service: what the user writes is posted to the feedback host, the stand-in server. */
package com.umeng.fb;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the texts it is handed until sync() has delivered them; it has no screen of its own to open.
 */
public class FeedbackAgent {

    /** The feedback service; stubs/hosts maps its host to the stand-in server. */
    private static final String URL = "http://feedback.example/feedback";

    /** Told on the main thread whether every kept text was delivered. */
    public interface SyncListener {

        void onSynced(boolean sent);
    }

    private final Context mContext;
    private final List<String> mReplies = new ArrayList<String>();

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addUserReply(String text) {
        mReplies.add(text);
    }

    public void sync() {
        sync(null);
    }

    /** Posts the kept texts one by one, off the main thread; a text stays kept until the service has taken it. */
    public void sync(final SyncListener listener) {
        if (mReplies.isEmpty()) {
            if (listener != null) {
                listener.onSynced(true);
            }
            return;
        }
        final String text = mReplies.get(0);
        RequestParams params = new RequestParams();
        params.put("content", text);
        new AsyncHttpClient().post(mContext, URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mReplies.remove(text);
                sync(listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
                    listener.onSynced(false);
                }
            }
        });
    }

    /**
     * Does nothing here, unlike Umeng's, which opens its feedback screen.
     */
    public void startFeedbackActivity() {
    }
}
