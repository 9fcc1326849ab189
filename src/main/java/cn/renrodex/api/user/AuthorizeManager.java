/*
 * Signs a user in through Sina Weibo, QZone or WeChat with ShareSDK and reports the result to an
 * OnAuthorListener. showUser picks the platform and starts the request. The platform callbacks
 * wrap each outcome in a Message, which UIHandler hands to mShowUserCallback. That callback turns
 * success into a type code plus user id, token, name and photo, and turns error or cancel into a
 * short label. mPlatform is shared between showUser and the callback, so a second showUser before
 * the reply changes which platform the reply is read against.
 */
package cn.renrodex.api.user;

import android.os.Handler;
import android.os.Message;

import cn.renrodex.activity.base.ModelActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class AuthorizeManager {
	private ModelActivity mActivity;
	private Platform mPlatform;
	private OnAuthorListener mListener;

	public AuthorizeManager(ModelActivity activity, OnAuthorListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/** 初始化ShareSDK */
	public static void initSDK(ModelActivity activity) {
		ShareSDK.initSDK(activity);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
	}

	/** 停止SDK的服务，释放资源 */
	public static void stopSDK(ModelActivity activity) {
		ShareSDK.stopSDK(activity);
	}

	/**
	 * 显示用户信息
	 * 
	 * @param platform
	 */
	public void showUser(String platform) {
		mPlatform = ShareSDK.getPlatform(mActivity, platform);
		mPlatform.setPlatformActionListener(mActionListener);
		// QZone goes through authorize(), and its success data is then read from the platform's
		// stored account. Other platforms request the profile with showUser(null).
		if (platform.equals(QZone.NAME)) {
			mPlatform.authorize();
		} else {
			mPlatform.showUser(null);
		}
	}

	// 执行授权,获取用户信息
	private final PlatformActionListener mActionListener = new PlatformActionListener() {

		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

			// Success is marked by what = 1. Error and cancel leave what at 0 and put their
			// outcome code in arg1 and the action in arg2, which sends them to the default branch
			// of handleMessage.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = res;
			UIHandler.sendMessage(msg, mShowUserCallback);
		}

		public void onError(Platform palt, int action, Throwable t) {
			t.printStackTrace();

			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = palt;
			UIHandler.sendMessage(msg, mShowUserCallback);
		}

		public void onCancel(Platform plat, int action) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, mShowUserCallback);
		}
	};

	final Handler.Callback mShowUserCallback = new Handler.Callback() {

		// Maps an action code to a readable name; codes not listed give "UNKNOWN".
		public String actionToString(int action) {
			String actionString = "UNKNOWN";
			switch (action) {
			case 1:
				actionString = "ACTION_AUTHORIZING";
				break;
			case 6:
				actionString = "ACTION_FOLLOWING_USER";
				break;
			case 2:
				actionString = "ACTION_GETTING_FRIEND_LIST";
				break;
			case 5:
				actionString = "ACTION_SENDING_DIRECT_MESSAGE";
				break;
			case 9:
				actionString = "ACTION_SHARE";
				break;
			case 7:
				actionString = "ACTION_TIMELINE";
				break;
			case 8:
				actionString = "ACTION_USER_INFOR";
				break;
			}
			return actionString;
		}

		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int type = 0;
				String userName = "";
				String photo = "";
				String uuid = "";
				String token = "";
				// On success, obj is the platform's result map. Weibo takes id and token from the
				// stored account and name and photo from the map. QZone takes all four from the
				// stored account. WeChat takes all four from the map, with unionid as uuid and
				// openid as token. Any other platform leaves type 0 and empty strings.
				HashMap<String, String> res = (HashMap<String, String>) msg.obj;
				if (mPlatform.getName().equals(SinaWeibo.NAME)) {
					type = 1;
					uuid = mPlatform.getDb().getUserId();
					token = mPlatform.getDb().getToken();
					userName = res.get("name");
					photo = res.get("profile_image_url");
				} else if (mPlatform.getName().equals(QZone.NAME)) {
					type = 10;
					uuid = mPlatform.getDb().getUserId();
					token = mPlatform.getDb().getToken();
					userName = mPlatform.getDb().getUserName();
					photo = mPlatform.getDb().getUserIcon();
				} else if (mPlatform.getName().equals(Wechat.NAME)) {
					type = 13;
					uuid = res.get("unionid");
					token = res.get("openid");
					userName = res.get("nickname");
					photo = res.get("headimgurl");
				}
				mListener.onAuthorizeSuccess(type, uuid, token, userName, photo);
				break;
			default:
				Platform plat = (Platform) msg.obj;
				String actionString = actionToString(msg.arg2);
				// For arg1 of 2 or 3, the label replaces the action name, so a cancelled
				// authorization reports "取消". Other arg1 values keep the name from actionToString.
				switch (msg.arg1) {
				case 1:
					// 成功
					actionString = "成功";
					break;
				case 2:
					// 失败
					actionString = "失败";
					break;
				case 3:
					// 取消
					actionString = "取消";
					break;
				}
				mListener.onAuthorizeError(actionString);
				break;
			}
			// Returning true tells the Handler the message has been handled.
			return true;
		}
	};

	/** 授权监听 */
	public interface OnAuthorListener {

		// 授权成功:type（1 微博，10 qq, 13 微信）
		public void onAuthorizeSuccess(int type, String uuid, String token, String nickName, String headImg);

		/**
		 * Receives a short text label, not the exception; onError only prints the exception.
		 */
		public void onAuthorizeError(String errorMsg);

	}

}
