/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.bean;

/** The platforms the app names. */
public enum SHARE_MEDIA {
    /**
     * Umeng's enum names many more platforms.
     */
    QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
