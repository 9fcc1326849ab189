/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Sign-in through a platform's own app. The stand-in opens no platform app, so there is nothing
 * to register and no result to take back.
 */
public class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
