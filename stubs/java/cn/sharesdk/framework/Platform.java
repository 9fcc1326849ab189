/* Stand-in for ShareSDK (not rebuilt): every platform signs in the one local account made from the device; nothing is sent. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A platform by name. authorize() and showUser() complete on the main looper with the device's
 * local account.
 */
public class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;

    /** What a share sends; the stand-in sends nothing. */
    public static class ShareParams {
    }

    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    public Platform(Context context, String name) {
        mName = name;
        mDb = new PlatformDb(context, name);
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * This never shows a sign-in and never calls onError or onCancel, unlike ShareSDK, which opens
     * the platform's authorization.
     */
    public void authorize() {
        complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("name", mDb.getUserName());
        res.put("nickname", mDb.getUserName());
        res.put("profile_image_url", mDb.getUserIcon());
        res.put("headimgurl", mDb.getUserIcon());
        res.put("unionid", mDb.getUserId());
        res.put("openid", mDb.getUserId());
        complete(ACTION_USER_INFOR, res);
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, action, res);
                }
            }
        });
    }
}
