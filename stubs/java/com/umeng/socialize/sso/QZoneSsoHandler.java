/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    /**
     * The arguments are ignored.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
