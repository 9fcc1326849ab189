/*
 * Writes two cookies for the given url into the WebView cookie store and then syncs them. One
 * carries the current user code from the application singleton; the other is a fixed client
 * marker.
 */
package cn.renrodex.activity.utils;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.renrodex.app.MTApplication;

public class CookieUtils {

	public static void setCookie(Activity activity, String url) {
		// Must run before CookieSyncManager.getInstance() below, which throws
		// IllegalStateException if no instance has been created.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// %1$s is replaced by mUserCode. A null user code becomes the literal text "null" in the
		// cookie value.
		String user_cookies = String.format("damai.cn_renrodex_user=%1$s; path=/; domain=.showtix.example",
				MTApplication.getInstance().mUserCode);
		cookieManager.setCookie(url, user_cookies);
		cookieManager.setCookie(url, "ma_renrodex_client=1; path=/; domain=.showtix.example");
		CookieSyncManager.getInstance().sync();
	}
}
