/*
 * Holds two static social controllers, one for sharing and one for login, looked up by different
 * descriptor strings, plus the WEIXIN and QQ credentials LoginManger and ShareManager register.
 */
package cn.renrodex.library.util;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class Constans {
	public static final UMSocialService mShareController = UMServiceFactory.getUMSocialService("com.umeng.share");
	public static final UMSocialService mLoginController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	//微信
	public static final String WEIXIN_APPID="YOUR_WEIXIN_APPID";
	public static final String WEIXIN_SECRET="YOUR_WEIXIN_SECRET";
	
	//qq
	public static final String QQ_APPID="YOUR_QQ_APPID";
	public static final String QQ_SECRET="YOUR_QQ_SECRET";
}
