/*
 * Shows a web page in the inherited WebView and turns links carrying the share scheme into a
 * native share panel, while other links go to the activity's loadUrl. Link parameters are parsed
 * into a key/value map, the title and texts are URL-decoded, and shareConent fills each platform's
 * content before opening the panel set up in initShare. The page title is copied into the title
 * bar, and results from platform login screens are forwarded to UMPlateManger.
 */
package cn.renrodex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.library.util.ShareManager;
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.LogUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 分享WebActivity
 */
public class ShareWebActivity extends WebActivity {
    private ShareManager mShareManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMPlateManger umPlateManger = new UMPlateManger();
        umPlateManger.shareSSOHandler(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first and leaves the activity only at the first page.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void initViews() {
        super.initViews();
        mWebView.setWebViewClient(getRenroDexWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {

            /**
             * 接受标题用来显示
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ((TextView) findViewById(R.id.title_bar_layout).findViewById(R.id.title_text)).setText(title);

            }

        });
        // Every request from this view sends this fixed iPhone user-agent string instead of the
        // default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 8_1_3 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12B466");
    }

    public WebViewClient getRenroDexWebViewClient() {
        return new RenroDexWebViewClient();
    }

    private void initShare() {
        mShareManager = new ShareManager();
        // Tencent is removed and the rest ordered QQ, Qzone, WeChat, WeChat moments, Sina before
        // registering with this activity.
        mShareManager.deletePlatefrom(SHARE_MEDIA.TENCENT);
        mShareManager.sortPlatefrom(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        mShareManager.addSharePlateform(this);
    }

    private void shareConent(Context context, String shareTitle, String shareContent, String shareImageUrl, String shareLink, String sinaShareContent) {
        // Each platform gets its content before startShare opens the panel; Sina receives its own
        // text and the moments call takes no body text.
        mShareManager.share2QQ(context, shareTitle, shareContent, shareImageUrl, shareLink);
        mShareManager.share2Qzone(context, shareTitle, shareContent, shareImageUrl, shareLink);
        mShareManager.share2WeChat(context, shareTitle, shareContent, shareImageUrl, shareLink);
        mShareManager.share2WeCircle(context, shareTitle, shareImageUrl, shareLink);
        mShareManager.share2Sina(context, sinaShareContent, shareImageUrl, shareLink);

        mShareManager.startShare(ShareWebActivity.this);
    }

    class RenroDexWebViewClient extends WebViewClient {
        final static String SHARE_PROTOCOL = "renrodex_share://";

        // 先把"|"转换成";"再分割
        String checkSplit(String url) {
            // Rewrites every '|' as ';' so both work as separators, e.g. "a:1|b:2" becomes
            // "a:1;b:2".
            if (url.contains("|")) {
                char[] ca = url.toCharArray();
                for (int i = 0; i < ca.length; i++)
                    if (ca[i] == '|')
                        ca[i] = ';';

                url = new String(ca);
                return url;
            }
            return url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logI("shouldOverrideUrlLoading", url);

            // The scheme may appear anywhere in the URL; everything after it is parsed.
            if (url.contains(SHARE_PROTOCOL)) {
                url = url.substring(url.indexOf(SHARE_PROTOCOL) + SHARE_PROTOCOL.length());
                url = checkSplit(url);
                String[] string = url.split(";");
                HashMap<String, String> param = new HashMap<String, String>();
                for (int i = 0, imax = string.length; i < imax; i++) {
                    // Only the first ':' splits key from value and later parts are re-joined, so
                    // "k:a:b" stores "a:b" under k; segments of one part or more than five are
                    // skipped, and a repeated key keeps its last value.
                    String[] str = string[i].split(":");
                    if (str.length == 2) {
                        param.put(str[0], str[1]);
                    } else if (str.length == 3) {
                        param.put(str[0], str[1] + ":" + str[2]);
                    } else if (str.length == 4) {
                        param.put(str[0], str[1] + ":" + str[2] + ":" + str[3]);
                    } else if (str.length == 5) {
                        param.put(str[0], str[1] + ":" + str[2] + ":" + str[3] + ":" + str[4]);
                    }
                }

                try {
                    // A missing key gives null here, and the decode call then throws. The catches
                    // below cover that, a malformed escape and the checked exception for "utf-8".
                    String shareTitle = URLDecoder.decode(param.get("shareTitle"), "utf-8");
                    String sinaShareContent = URLDecoder.decode(param.get("sinaShareContent"), "utf-8");
                    String shareContent = URLDecoder.decode(param.get("shareContent"), "utf-8");
                    // The image URL and link are used as sent, without decoding.
                    String shareImageUrl = param.get("shareImageUrl");
                    String shareLink = param.get("shareLink");

                    shareConent(ShareWebActivity.this, shareTitle, shareContent, shareImageUrl, shareLink, sinaShareContent);
                } catch (UnsupportedEncodingException e) {
                } catch (NullPointerException e) {
                } catch (IllegalArgumentException e) {
                }

            } else {
                loadUrl(url);
            }
            // Returns true in both branches so the WebView never loads the clicked URL itself; a
            // failed parse shares nothing.
            return true;
        }

    }
}
