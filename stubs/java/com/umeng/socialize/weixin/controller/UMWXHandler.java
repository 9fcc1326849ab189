/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    /**
     * All arguments are ignored.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setRefreshTokenAvailable(boolean available) {
    }

    public void setToCircle(boolean toCircle) {
    }
}
