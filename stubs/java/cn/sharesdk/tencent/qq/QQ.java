/* Stand-in for ShareSDK (not rebuilt): every platform signs in the one local account made from the device; nothing is sent. */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME);
    }
}
