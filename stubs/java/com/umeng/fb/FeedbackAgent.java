/* Stand-in for the Umeng feedback service (not rebuilt); the app's feedback screen is its own. */
package com.umeng.fb;

import android.content.Context;

/**
 * Has no feedback conversation to sync and no screen of its own to open.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
