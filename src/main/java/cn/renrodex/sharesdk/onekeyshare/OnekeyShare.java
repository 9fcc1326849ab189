package cn.renrodex.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's one-key share panel: it keeps what is to be shared and, as no share
 * panel or platform is available, reports the share to the callback as done (no platform chosen).
 */
public class OnekeyShare {
    /** ShareSDK's action code of a share. */
    private static final int ACTION_SHARE = 9;

    /**
     * Each setter writes one key; calling a setter again overwrites the earlier value.
     */
    private final HashMap<String, Object> mShareParams = new HashMap<String, Object>();
    private PlatformActionListener mCallback;

    public void disableSSOWhenAuthorize() {
        mShareParams.put("disableSSO", true);
    }

    public void setNotification(int icon, String title) {
        mShareParams.put("notificationIcon", icon);
        mShareParams.put("notificationTitle", title);
    }

    public void setTitle(String title) {
        mShareParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mShareParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mShareParams.put("text", text);
    }

    public void setImagePath(String imagePath) {
        mShareParams.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        mShareParams.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        mShareParams.put("url", url);
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        // Without a callback, show does nothing.
        if (mCallback != null) {
            // Hands over a copy of the parameters, so setters called afterwards do not change the
            // map the callback holds; the platform argument is null.
            mCallback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>(mShareParams));
        }
    }
}
