/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Settings of the share board and of sign-in through platform apps. The stand-in shows no board
 * and opens no platform app, so these settings change nothing and no sign-in result comes back.
 */
public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler handler) {
    }

    /**
     * Always null, unlike Umeng, which returns the matching registered handler.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
    }

    public void setDefaultShareLocation(boolean shareLocation) {
    }
}
