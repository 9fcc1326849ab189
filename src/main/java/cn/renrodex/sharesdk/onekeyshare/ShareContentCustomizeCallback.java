/*
 * Gives a caller each platform with its share parameters to adjust per platform.
 */
package cn.renrodex.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容自定义回调的接口，可对不同平台的分享内容单独定义
 */
public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
