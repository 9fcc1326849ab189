package cn.renrodex.utils;

import android.app.Activity;

import cn.renrodex.library.util.ShareManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sets up a ShareManager with the app's platforms and the content to share, for screens that
 * share without being a DetailActivity.
 */
public class ShareUtil {
    /**
     * Star name put in the Sina content slot.
     */
    public String mRenrodexName;
    private ShareManager mShareManager;

    /**
     * Must run before setShareConent or getInstance; until then mShareManager is null.
     */
    public void initShare(Activity activity) {
        mShareManager = new ShareManager();
        mShareManager.deletePlatefrom(SHARE_MEDIA.TENCENT);
        mShareManager.sortPlatefrom(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        mShareManager.addSharePlateform(activity);
    }

    public void setShareConent(Activity activity, String title, String content,
                               String image, String targetUrl) {
        // mRenrodexName must be set before this call. WeChat Moments gets no content text.
        mShareManager.share2QQ(activity, title, content, image, targetUrl);
        mShareManager.share2Qzone(activity, title, content, image, targetUrl);
        mShareManager.share2WeChat(activity, title, content, image, targetUrl);
        mShareManager.share2WeCircle(activity, title, image, targetUrl);
        mShareManager.share2Sina(activity, mRenrodexName, title, image, targetUrl);
    }

    public ShareManager getInstance() {
        return mShareManager;
    }
}
