/*
 * Keeps link navigation in the same WebView: each URL is logged and loaded into the view, and
 * returning true marks it handled.
 */
package cn.renrodex.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renrodex.util.LogUtils;

public class SampleWebViewClient extends WebViewClient {

    public static final String TAG = SampleWebViewClient.class.getSimpleName();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.logI(TAG, url);
        view.loadUrl(url);
        return true;
    }
}
