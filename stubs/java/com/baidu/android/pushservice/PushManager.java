/* Stand-in for the Baidu push service (not rebuilt): binding answers at once with ids made from the device; no messages arrive from outside. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * startWork binds this device: the app's PushMessageReceiver (declared in the manifest for
 * PushMessageReceiver.ACTION_RECEIVE) gets onBind with a user id and a channel id made from the
 * device id and the api key. After stopWork the receiver gets no more messages.
 */
public class PushManager {

    private static volatile boolean sWorking;

    public static void startWork(Context context, int loginType, String apiKey) {
        sWorking = true;
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, PushMessageReceiver.ERROR_NO_API_KEY);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String device = androidId != null ? androidId : Build.FINGERPRINT;
            UUID user = UUID.nameUUIDFromBytes((apiKey + ":" + device).getBytes());
            intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
            intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, String.valueOf(user.getMostSignificantBits() & Long.MAX_VALUE));
            intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(user.getLeastSignificantBits() & Long.MAX_VALUE));
        }
        context.sendBroadcast(intent);
    }

    /**
     * Nothing is unbound or reported here, unlike the Baidu service, whose receiver is then told
     * through onUnbind.
     */
    public static void stopWork(Context context) {
        sWorking = false;
    }

    static boolean isWorking() {
        return sWorking;
    }
}
