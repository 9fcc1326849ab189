/*
 * Web screen that sets a cookie for each URL before loading it, and that turns off pull-to-refresh
 * on its web view.
 */
package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.WebActivity;
import cn.renrodex.activity.utils.CookieUtils;
import cn.renrodex.util.LogUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class MTWebActivity extends WebActivity {
    private static final String TAG = MTWebActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadUrl(final String url) {
        // The cookie is set before super.loadUrl, so it is in place when this URL loads.
        CookieUtils.setCookie(this, url);
        LogUtils.logI(TAG, url);
        super.loadUrl(url);
    }

    @Override
    public PullToRefreshWebView initContent() {
        final PullToRefreshWebView pullToRefreshWebView = super.initContent();
        // DISABLED turns off the pull gesture for refreshing.
        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        return pullToRefreshWebView;
    }
}
