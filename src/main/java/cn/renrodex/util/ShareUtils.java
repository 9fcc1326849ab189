/*
 * Wraps ShareSDK for the app. init sets up the SDK and its timeouts, and showUser fetches a
 * platform's user info and reports it through the caller's listener. platToType and actionToString
 * turn platform names and action codes into strings, and showShare opens the one-key share screen.
 */
package cn.renrodex.util;

import android.content.Context;
import android.text.TextUtils;

import cn.renrodex.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 第三方应用登录工具类
 * 
 */
public class ShareUtils {

	protected static final String TAG = ShareUtils.class.getSimpleName();

	// 初始化ShareSDK
	public static void init(Context context) {
		ShareSDK.initSDK(context);
		// Sets a connect timeout of 5000 and a read timeout of 10000; both setters are static, so
		// they apply to the whole SDK.
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
	}

	/**
	 * 转文字形式
	 */
	public static String actionToString(int action) {
		String name;
		// Codes 3 and 4, and any code not listed, give "UNKNOWN"; for example 9 gives
		// "ACTION_SHARE" and 7 gives "ACTION_TIMELINE".
		switch (action) {
		case 1:
			name = "ACTION_AUTHORIZING";
			break;
		case 2:
			name = "ACTION_GETTING_FRIEND_LIST";
			break;
		case 6:
			name = "ACTION_FOLLOWING_USER";
			break;
		case 5:
			name = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case 9:
			name = "ACTION_SHARE";
			break;
		case 7:
			name = "ACTION_TIMELINE";
			break;
		case 8:
			name = "ACTION_USER_INFOR";
			break;
		default:
			name = "UNKNOWN";
			break;
		}
		return name;
	}

	/**
	 * 显示授权，获取某个平台用户信息
	 * 
	 * @param context
	 * @param platformName
	 *            传递平台名称，eg:SinaWeibo.NAME
	 * @param paListener
	 *            平台授权监听回掉
	 */
	public static void showUser(Context context, String platformName,
			PlatformActionListener paListener) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		platform.setPlatformActionListener(paListener);
		// Requests the user info, authorizing first when needed; the listener gets one outcome.
		platform.showUser(null);
	}

	public static String platToType(String name) {
		String type = null;
		if (SinaWeibo.NAME.equals(name)) {
			type = "weibo";
		} else if (Wechat.NAME.equals(name)) {
			type = "wechat";
		} else if (QQ.NAME.equals(name)) {
			// Any other name, or null, gives null.
			type = "qq";
		}
		return type;
	}

	/**
	 * 分享
	 */
	public static void showShare(Context context,
			PlatformActionListener listener, int ic, String title,
			String text, String imagePath, String imageUrl) {

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(ic, title);
		// 标题
		oks.setTitle(title);

		// 文本超过140字时截断
		oks.setText((TextUtils.isEmpty(text) ? 0 : text.length()) > 140 ? text.substring(0, 139)
				: text);
		oks.setImagePath(imagePath);// 确保SDcard下面存在此张图片
		oks.setImageUrl(imageUrl);
		// 标题的网络链接
		oks.setTitleUrl("http://download.example/mobile/download/110005001/");
		// The share target link is the same link as the title link.
		oks.setUrl("http://download.example/mobile/download/110005001/");
		oks.setCallback(listener);
		// 启动分享GUI
		oks.show(context);
	}

}
