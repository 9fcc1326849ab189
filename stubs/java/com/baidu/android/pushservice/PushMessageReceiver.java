/* Stand-in for the Baidu push service (not rebuilt): binding answers at once with ids made from the device; no messages arrive from outside. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The base of the app's push receiver. Broadcasts of ACTION_RECEIVE come here: a bind result
 * goes to onBind, a message (extras "message" and "custom_content") to onMessage, the latter only
 * while push works (between startWork and stopWork).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    static final String EXTRA_METHOD = "method";
    static final String METHOD_BIND = "onBind";
    static final String METHOD_MESSAGE = "onMessage";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** The bind error code when the app has no api key. */
    static final int ERROR_NO_API_KEY = 10001;

    /** errorCode 0 means bound; userId and channelId then name this device for the push server. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only bind results and messages are handled; the Baidu receiver's other callbacks, such
        // as onUnbind, do not exist here.
        String method = intent.getStringExtra(EXTRA_METHOD);
        if (METHOD_BIND.equals(method)) {
            onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_APP_ID),
                    intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
                    intent.getStringExtra(EXTRA_REQUEST_ID));
        } else if (METHOD_MESSAGE.equals(method) && PushManager.isWorking()) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }
}
