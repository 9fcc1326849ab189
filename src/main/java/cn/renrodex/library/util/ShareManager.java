/*
 * Prepares and opens the share panel of the static share controller in Constans. addSharePlateform
 * registers QQ, Qzone, WeChat, WeChat moments and Sina handlers. deletePlatefrom and sortPlatefrom
 * change which platforms the panel lists and in what order. Each share2* method stores one
 * platform's content on that same controller. startShare then opens the panel and casts its
 * context to Activity, so it needs an Activity. Because all of this state sits on the static
 * controller, it carries over between ShareManager instances.
 */
package cn.renrodex.library.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {
	/**
	 * Registers platform handlers using the app ids and secrets from Constans.
	 */
	private UMPlateManger mManger=new UMPlateManger();
	
	/**
	 * 1.删除指定平台 使用示例:deletePlatefrom(SHARE_MEDIA.SINA);
	 * @param platforms
	 */
	public void deletePlatefrom(SHARE_MEDIA... platforms){
		// Changes the shared controller's config, so the removal also holds for later panels.
		Constans.mShareController.getConfig().removePlatform(platforms);
	}

	/**
	 2.指定平台排序 使用示例:sortPlatefrom(SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN);
	 * @param platforms
	 */
	public void sortPlatefrom(SHARE_MEDIA... platforms){
		// Platforms are listed in the order passed, and the order stays on the shared config.
		Constans.mShareController.getConfig().setPlatformOrder(platforms);
	}

	/**
	 * 分享开始
	 * @param context
	 */
	public void startShare(Context context){
		// 是否只有已登录用户才能打开分享选择页
	    Constans.mShareController.openShare((Activity) context,false);
	}
	
	/**
	 * 添加分享平台
	 * 3.1添加QQ平台
	 * 3.2添加Qzone平台
	 * 3.3添加微信平台
	 * 3.4 添加微信朋友圈
	 * 3.5 添加新浪微博
     * @param context
	 */
	public void addSharePlateform(Context context){
		 //添加QQ平台
        mManger.addQQPlatefrom(context,Constans.QQ_APPID,Constans.QQ_SECRET);
        //添加Qzone
		mManger.addQzonePlatefrom(context,Constans.QQ_APPID,Constans.QQ_SECRET);
		//添加微信平台
        mManger.addWXPlatefrom(context,Constans.WEIXIN_APPID,Constans.WEIXIN_SECRET);
		//添加微信朋友圈
        mManger.addWXCirclePlatefrom(context,Constans.WEIXIN_APPID,Constans.WEIXIN_SECRET);
		//添加新浪微博
        mManger.setSinaWbSSOHandler(Constans.mShareController);
	}
	
    
	
	/**
	 * 4.1 分享设置qq
	 * @param shareContent  分享内容
	 * @param shareImageUrl   图片URL
	 */
	public void share2QQ(Context context,String shareTitle,String shareContent,String shareImageUrl,String shareLink){
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareContent(shareContent);
	    qqShareContent.setTargetUrl(shareLink);
		// The image is built from the URL with the given context.
		qqShareContent.setShareImage(new UMImage(context, shareImageUrl));
		Constans.mShareController.setShareMedia(qqShareContent);
	}
	
	/**
	 * 4.2 分享到QQ空间
	 * @param context
	 * @param shareTitle
	 * @param shareContent
	 * @param shareImageUrl
	 * @param shareLink
	 */
	public void share2Qzone(Context context,String shareTitle,String shareContent,String shareImageUrl,String shareLink){
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		qzone.setShareImage(new UMImage(context,shareImageUrl));
		qzone.setTargetUrl(shareLink);
		Constans.mShareController.setShareMedia(qzone);
	}
	
	
	/**
	 * 4.3分享到微信
	 * @param shareTitle
	 * @param shareContent
	 * @param shareImageUrl
	 * @param shareLink
	 */
	public void share2WeChat(Context context,String shareTitle,String shareContent,String shareImageUrl,String shareLink){
		// WEIXIN content carries a title, body, image and target link.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(new UMImage(context, shareImageUrl));
		weixinContent.setTargetUrl(shareLink);
		//设置分享内容
        Constans.mShareController.setShareMedia(weixinContent);
	}
	
	/**
	 *4.4分享到微信朋友圈
	 * @param shareTitle
	 * @param shareImageUrl
	 */
	public void share2WeCircle(Context context,String shareTitle,String shareImageUrl,String shareLink){
		CircleShareContent circleMedia = new CircleShareContent();
		// The title serves as both body and title, since this method takes no separate content.
		circleMedia.setShareContent(shareTitle);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(new UMImage(context, shareImageUrl));
		circleMedia.setTargetUrl(shareLink);
		Constans.mShareController.setShareMedia(circleMedia);
	}
	
	/**
	 * 4.5 分享到新浪微博 
     * @param shareTitle
	 * @param shareContent
	 */
	public void share2Sina(Context context,String shareTitle,String shareContent,String shareImageUrl,String shareLink){
        SinaShareContent sinaMedia = new SinaShareContent();
        // Example: title T, content C and link L give "#T#C", then a fixed text, then "L".
        sinaMedia.setShareContent("#"+shareTitle+"#"+shareContent+"\u951b\u581d\u578e\u6d5c\ue0a5\u569c@\u6fb6\u0447\u5bb3\u7f03\u6226\u5bb3\u9422\u5e2e\u7d1a"+shareLink);
		sinaMedia.setShareImage(new UMImage(context, shareImageUrl));
        Constans.mShareController.setShareMedia(sinaMedia);

		// 不默认附带分享位置
		Constans.mShareController.getConfig().setDefaultShareLocation(false);
	}
	
	
	/**
	 * 4.5 分享到新浪微博 
	 * @param shareContent
	 * @param shareLink
	 */
		public void share2Sina(Context context,String shareContent,String shareImageUrl,String shareLink){
	        SinaShareContent sinaMedia = new SinaShareContent();
	        // Content and link are joined with no separator: content "C" and link "L" give "CL".
	        sinaMedia.setShareContent(shareContent+shareLink);
			
			sinaMedia.setShareImage(new UMImage(context, shareImageUrl));
	     
	       
	        // Like the four-argument form, this also turns off the default share location.
	        Constans.mShareController.setShareMedia(sinaMedia);

			// 不默认附带分享位置
			Constans.mShareController.getConfig().setDefaultShareLocation(false);
		}


}
