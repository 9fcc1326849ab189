/* Stand-in for ShareSDK (not rebuilt): every platform signs in the one local account made from the device; nothing is sent. */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    /** Hands the message to the callback on the main looper. */
    public static void sendMessage(Message msg, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
