/* Stand-in for ShareSDK (not rebuilt): every platform signs in the one local account made from the device; nothing is sent. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/** The signed-in account of a platform: the device's one local account. */
public class PlatformDb {

    private final String mUserId;
    private final String mPlatformName;

    PlatformDb(Context context, String platformName) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId != null ? androidId : Build.FINGERPRINT;
        mUserId = String.format("%016x", UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits());
        mPlatformName = platformName.toLowerCase();
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * This token is made up here; ShareSDK keeps the one the platform issues.
     */
    public String getToken() {
        return "token-" + mUserId;
    }

    public String getUserName() {
        return mPlatformName + "_" + mUserId.substring(0, 6);
    }

    public String getUserIcon() {
        return "http://images.example/avatar/" + mPlatformName + "_" + mUserId + ".png";
    }
}
