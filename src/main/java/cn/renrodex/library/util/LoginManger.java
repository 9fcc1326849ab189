/*
 * Runs third-party login through the shared login controller in Constans. Each thirdLogin_*
 * registers its platform and calls oauthVerify, and a completed authorization calls getInfo to
 * fetch the profile. getInfo turns the returned map into an entity and hands it to the matching
 * OnLoginListener overload, so setOnLoginListener has to be called before a login starts. For QQ,
 * the entity is the shared instance from QQReturnInfoEntity.getInstance(): auth fields are set in
 * oauthVerify and profile fields in getInfo. WEIXIN and SINA get a new entity built in getInfo
 * alone. The static thirdLogout revokes authorization for a numeric platform code.
 */
package cn.renrodex.library.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.renrodex.library.entity.QQReturnInfoEntity;
import cn.renrodex.library.entity.SinaReturnInfoEntity;
import cn.renrodex.library.entity.WXReturnInfoEntity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class LoginManger {

	/**
	 * Registers platform handlers with the app ids and secrets from Constans before authorization
	 * starts.
	 */
	private UMPlateManger mManger=new UMPlateManger();
	
	/**
	 * 第三方登陆回调
	 */
    public OnLoginListener mLoginListener;
    /**
     * Needs to be set before any profile reply, because getInfo calls it directly.
     */
    public void setOnLoginListener(OnLoginListener listener){
    	this.mLoginListener = listener;
    }
    /**
     * One overload per platform entity; getInfo picks the overload through the entity type it
     * builds.
     */
    public interface OnLoginListener{
    	public void onCommplete(SinaReturnInfoEntity entity);
    	public void onCommplete(QQReturnInfoEntity entity);
		public void onCommplete(WXReturnInfoEntity entity);
    }
	
	/**
	 * 微信登陆
	 * 
	 * @param context
	 */
	public void thirdLogin_wx(Context context) {
        mManger.addWXPlatefrom(context, Constans.WEIXIN_APPID, Constans.WEIXIN_SECRET);
		oauthVerify(Constans.mLoginController, context, SHARE_MEDIA.WEIXIN);
	}
	/**
	 * QQ登陆
	 * 
	 * @param context
	 */
	public void thirdLogin_qq(Context context) {
        mManger.addQQPlatefrom(context, Constans.QQ_APPID, Constans.QQ_SECRET);
		oauthVerify(Constans.mLoginController, context, SHARE_MEDIA.QQ);
	}

	/**
	 * sina登陆
	 * 
	 * @param context
	 */
	public void thirdLogin_sina(Context context) {
		// SINA takes no id or secret here; only the SSO handler is set on the login controller.
		mManger.setSinaWbSSOHandler(Constans.mLoginController);
		oauthVerify(Constans.mLoginController, context, SHARE_MEDIA.SINA);
	}
	
	
	/**
	 * 第三方授权认证
	 * 
	 * @param snsController
	 * @param context
	 * @param plateform
	 */
	public void oauthVerify(final UMSocialService snsController, final Context context, final SHARE_MEDIA plateform) {
		
		// Error and cancel each show a short toast; completion goes on to getInfo.
		SocializeListeners.UMAuthListener listener = new SocializeListeners.UMAuthListener() {

			public void onStart(SHARE_MEDIA platform) {
				
			}

			public void onError(SocializeException e,SHARE_MEDIA platform) {
				Toast.makeText(context, "\u93ba\u581f\u6f48\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT).show();
			}
			
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if(plateform==SHARE_MEDIA.QQ){
					QQReturnInfoEntity entity=QQReturnInfoEntity.getInstance();
					// The shared QQ entity is reset first, so no values from an earlier login
					// remain.
					entity.setUid(null);
					entity.setAccess_token(null);
					entity.setOpenid(null);
					// Auth fields are filled only when a non-empty uid came back; access_token is
					// preferred, and access_key is used when it is absent.
					if(value!= null &&  !TextUtils.isEmpty(value.getString("uid"))){
						entity.setUid(value.getString("uid"));
						if(value.getString("access_token") !=null){
						entity.setAccess_token(value.getString("access_token"));
						}else if(value.getString("access_key") !=null){
				        entity.setAccess_token(value.getString("access_key"));
						}
						
						// openid is stored as given, even when it is null.
						entity.setOpenid(value.getString("openid"));
					}
					// The profile is fetched even when no uid came back; the auth fields are then
					// left empty.
					getInfo(snsController,context, plateform);
				}else{
					getInfo(snsController,context, plateform);
				}
			}

			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(context, "\u93ba\u581f\u6f48\u9359\u6828\u79f7", Toast.LENGTH_SHORT).show();
			}
		};
		snsController.doOauthVerify(context, plateform, listener);
	}

	/**
	 * 获取授权平台的用户信息
	 * 
	 * @param snsController
	 * @param context
	 * @param plateform
	 */
	public void getInfo(UMSocialService snsController,Context context, final SHARE_MEDIA plateform) {

		SocializeListeners.UMDataListener listener = new SocializeListeners.UMDataListener() {

			public void onStart() {

			}

			public void onComplete(int status, Map<String, Object> info) {
            // Only status 200 with a map builds an entity; any other result is only logged with
            // its status.
            if(status == 200 &&info != null){
                    if(plateform==SHARE_MEDIA.QQ){
                    	QQReturnInfoEntity entity=QQReturnInfoEntity.getInstance();
                    	// String.valueOf turns a missing key into the text "null" rather than a
                    	// null reference.
                    	entity.setScreen_name(String.valueOf(info.get("screen_name")));
                    	entity.setProfile_image_url(String.valueOf(info.get("profile_image_url")));
                    	mLoginListener.onCommplete(entity);
                    }
                    if(plateform==SHARE_MEDIA.WEIXIN){
                    	// WEIXIN and SINA build a new entity on each call.
                    	WXReturnInfoEntity entity=new WXReturnInfoEntity();
                    	entity.setHeadimgurl(String.valueOf(info.get("headimgurl")));
                    	entity.setNickname(String.valueOf(info.get("nickname")));
                    	entity.setUnionid(String.valueOf(info.get("unionid")));
                    	entity.setOpenid(String.valueOf(info.get("openid")));
                    	mLoginListener.onCommplete(entity);
                    }
                   if(plateform==SHARE_MEDIA.SINA){
                	    SinaReturnInfoEntity entity=new SinaReturnInfoEntity();
                    	entity.setScreen_name(String.valueOf(info.get("screen_name")));
                    	entity.setUid(String.valueOf(info.get("uid")));
                    	entity.setAccess_token(String.valueOf(info.get("access_token")));
                    	entity.setProfile_image_url(String.valueOf(info.get("profile_image_url")));
                    	mLoginListener.onCommplete(entity);
                    }
                }else{
                    Log.d("TestData", "\u9359\u6220\u6553\u95bf\u6b12\ue1e4\u951b\ufffd"+status);
                }
			

			}
		};
		snsController.getPlatformInfo(context, plateform, listener);
	}
	
	/**
	 * Code 10 maps to QQ, 1 to SINA and 13 to WEIXIN; any other code leaves plateform null, so
	 * nothing is revoked.
	 */
	public static void thirdLogout(final Context context,int threeType) {
		SHARE_MEDIA plateform=null;
		switch (threeType) {
		case 10:
			//qq
			plateform=SHARE_MEDIA.QQ;
			break;
		case 1:
			//xinlang
			plateform=SHARE_MEDIA.SINA;
			break;
		case 13:
			//weixin
			plateform=SHARE_MEDIA.WEIXIN;
			break;
		default:
			break;
		}
		if(plateform!=null)		
		Constans.mLoginController.deleteOauth(context, plateform, new SocializeListeners.SocializeClientListener(){ 
			@Override 
			public void onStart() { 
			} 
			@Override 
			public void onComplete(int status, SocializeEntity entity) { 
				// Status 200 means the authorization was removed; a toast reports either outcome.
				if (status == 200) { 
					Toast.makeText( context, "\u95ab\ufffd\u9351\u70d8\u579a\u9354\ufffd.", Toast.LENGTH_SHORT).show(); 
				} else { 
					Toast.makeText(context, "\u95ab\ufffd\u9351\u54c4\u3051\u7490\ufffd", Toast.LENGTH_SHORT).show(); 
				} 
	 		}  
		});
	}
}
