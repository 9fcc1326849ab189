/* Stand-in for ShareSDK (not rebuilt): every platform signs in the one local account made from the device; nothing is sent. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    // No platform is reached over the network, so there is nothing to start, stop or time out.
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
