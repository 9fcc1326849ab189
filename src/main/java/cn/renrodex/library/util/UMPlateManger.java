/*
 * Registers social login and sharing platforms with the Umeng social SDK, checks for app updates
 * through the Umeng update agent, and routes SSO activity results to the matching handler. Each
 * add method builds a handler from an app ID and a key or secret and adds it to the SDK. The QQ
 * and Qzone methods cast the context to Activity, so they need an Activity. The two callback
 * methods take an activity result's requestCode, resultCode and Intent, and look up the handler
 * registered for that request code on the login or share controller held in Constans.
 */
package cn.renrodex.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UMPlateManger {

    /**
     * 添加QQ平台支持
     */
    public void addQQPlatefrom(Context context, String appId, String appKey) {

        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId,
                appKey);
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * 添加qzone平台支持
     */
    public void addQzonePlatefrom(Context context, String appId, String appKey) {

        // 添加qzone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 添加微信平台分享
     */
    public void addWXPlatefrom(Context context, String appId, String appSecret) {
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);// 不支持oauth二次刷新
    }

    /**
     * 添加微信朋友圈
     */
    public void addWXCirclePlatefrom(Context context, String appId,
                                     String appSecret) {
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId,
                appSecret);
        // This second WeChat handler is marked as the Moments target before addToSocialSDK
        // registers it.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 注册新浪微博授权回调
     */
    public void setSinaWbSSOHandler(UMSocialService controller) {
        // Sina Weibo takes no app ID here, and its handler is set on the given controller's config
        // rather than added to the SDK directly.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * 检查升级
     */
    public void checkUpdate(final Context context) {
        // 不限于wifi下更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // 检查升级
        UmengUpdateAgent.update(context);
        // 没有新版本时提示
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                // Only the no-update case is handled here, and updateStatus is not read; the
                // listener is registered after update() has been started.
                if (!updateInfo.hasUpdate) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 注册登录sso回调
     */
    public void logoinSSOHandler(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = Constans.mLoginController.getConfig()
                .getSsoHandler(requestCode);
        // A null result means no SSO handler is registered for this request code, so results for
        // other requests are ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 注册分享sso回调
     */
    public void shareSSOHandler(int requestCode, int resultCode, Intent data) {
        // This is the same lookup as the login callback but on the share controller, so login and
        // share results are routed separately.
        UMSsoHandler ssoHandler = Constans.mShareController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
