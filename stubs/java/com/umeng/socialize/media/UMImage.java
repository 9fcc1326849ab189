/* Stand-in for the Umeng social SDK (not rebuilt): sign-in gives one local account made from the device; sharing sends nothing and reports done. */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, by its URL. */
public class UMImage {

    /**
     * Keeps nothing; the URL is ignored.
     */
    public UMImage(Context context, String url) {
    }
}
