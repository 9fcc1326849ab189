/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and sharing. Every platform signs in the one local account of this device: its id,
 * token, nickname and avatar URL are made from the device id. Answers come on the main looper.
 */
public class UMSocialService {

    private static final int STATUS_OK = 200;

    private final SocializeConfig mConfig = new SocializeConfig();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(UMediaObject media) {
        // Nothing is sent anywhere, so the content is not kept.
    }

    /**
     * Shows a toast instead of Umeng's share board; forceLogin is ignored.
     */
    public void openShare(final Activity activity, boolean forceLogin) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Never calls onError or onCancel, unlike Umeng, whose sign-in can fail or be cancelled.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String id = getAccountId(context);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Bundle value = new Bundle();
                value.putString("uid", id);
                value.putString("access_token", "token-" + id);
                value.putString("openid", id);
                listener.onComplete(value, platform);
            }
        });
    }

    /**
     * Makes the info locally; Umeng fetches it from the platform.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        String id = getAccountId(context);
        String nickname = platform.name().toLowerCase() + "_" + id.substring(0, 6);
        String avatar = "http://images.example/avatar/" + platform.name().toLowerCase() + "_" + id + ".png";
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", id);
        info.put("unionid", id);
        info.put("openid", id);
        info.put("access_token", "token-" + id);
        info.put("screen_name", nickname);
        info.put("nickname", nickname);
        info.put("profile_image_url", avatar);
        info.put("headimgurl", avatar);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_OK, info);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_OK, null);
            }
        });
    }

    /** A hex id of this device, the same on every call. */
    private static String getAccountId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId != null ? androidId : android.os.Build.FINGERPRINT;
        return String.format("%016x", UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits());
    }
}
