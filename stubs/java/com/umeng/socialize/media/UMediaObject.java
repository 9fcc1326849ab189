/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.media;

/** Content to share on one platform; nothing is sent, so nothing of it is kept. */
public class UMediaObject {

    public void setTitle(String title) {
    }

    public void setShareContent(String content) {
    }

    public void setTargetUrl(String url) {
    }

    public void setShareImage(UMImage image) {
    }
}
