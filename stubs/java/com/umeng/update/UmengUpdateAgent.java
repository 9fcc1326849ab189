/* Stand-in for the Umeng update service (not rebuilt): every check answers "no update". */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Update checks: the update listener set at the time the answer arrives on the main looper is
 * told there is no update.
 */
public class UmengUpdateAgent {

    /** The status the listener gets when there is no update. */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;

    public static void setDefault() {
        sUpdateListener = null;
    }

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        // Nothing is downloaded, so the network kind does not matter.
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        // No update means no dialog, so there is no button to report.
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
                }
            }
        });
    }

    public static void forceUpdate(Context context) {
        update(context);
    }
}
