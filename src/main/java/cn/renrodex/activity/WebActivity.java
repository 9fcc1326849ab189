/*
 * Shows a web page from the intent's "url" extra with JavaScript and DOM storage on. It loads
 * again when a new intent reaches a running instance. Before each load, loadUrl sets three
 * cookies: the user code, a client flag and the app's version code. It sets them only when the
 * URL's host is in the cookie domain. initViews must run before initIntent, since loading needs
 * the WebView and the version code that initViews stores.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.LogUtils;
import cn.renrodex.widget.SampleWebViewClient;

import java.util.Locale;

public class WebActivity extends ModelActivity {
    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Assigned in initViews; null until then, so loadUrl fails if called earlier.
     */
    public WebView mWebView;
    /**
     * Read once in initViews; stays 0 if the package lookup fails.
     */
    private int mVersionCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initTitle();
        initViews();
        initIntent();

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initIntent read the new "url"; the title is not
        // refreshed because initTitle is not called again.
        setIntent(intent);
        initIntent();
    }

    @SuppressWarnings("deprecation")
    private void initIntent() {
        String url = getIntent().getStringExtra("url");
        loadUrl(url);
    }

    public void initTitle() {
        View view = findViewById(R.id.title_bar_layout);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(getIntent().getStringExtra("title"));
        View rightView = view.findViewById(R.id.right_layout);
        rightView.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {
        mVersionCode = getSimpleVersion();
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Together with overview mode below, the page is laid out at its viewport width and then
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                HitTestResult result = ((WebView) v).getHitTestResult();
                // Returning false leaves the long press to the default handling.
                if (null == result) {
                    return false;
                }
                int type = result.getType();
                // Returning true consumes long presses on images and image links, so they get no
                // default handling.
                if (type == HitTestResult.IMAGE_TYPE
                        || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    result.getExtra();
                    return true; // long clicks on images are consumed
                }
                return false;
            }
        });

        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new SampleWebViewClient());
    }

    @SuppressWarnings("deprecation")
    public void loadUrl(final String url) {
        // Cookies are set before the load so the first request already carries them.
        setCookie(this, url);
        mWebView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void setCookie(final Activity activity, final String url) {

        // Must precede the CookieSyncManager.getInstance() sync at the end of this method.
        CookieSyncManager.createInstance(activity);
        final CookieManager cookieManager = CookieManager.getInstance();

        // Cookie acceptance is switched on for every URL, even those that return early below.
        cookieManager.setAcceptCookie(true);
        if (!isCookieDomainUrl(url)) {
            return;
        }
        // For example, a user code of abc gives "damai.cn_renrodex_user=abc; path=/;
        // domain=.ticketsite.example".
        String damaiCnCookies = String.format(
                "damai.cn_renrodex_user=%1$s; path=/; domain=.ticketsite.example",
                MTApplication.getInstance().mSourceUserCode);
        // Formatted with %d, so a failed version lookup sends client_version=0.
        String familyCnCokies = String.format("client_version=%1$d; path=/; domain=.ticketsite.example", mVersionCode);

        cookieManager.setCookie(url, damaiCnCookies);
        cookieManager.setCookie(url, "ma_renrodex_client=1; path=/; domain=.ticketsite.example");
        cookieManager.setCookie(url, familyCnCokies);
        CookieSyncManager.getInstance().sync();
    }

    private static boolean isCookieDomainUrl(final String url) {
        if (url == null) {
            return false;
        }
        // A host equal to the cookie domain, or a subdomain of it, matches because of the leading
        // dot in the suffix check; a host that merely contains the name without that dot does not.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-cased so a host written in mixed case still matches.
        host = host.toLowerCase(Locale.US);
        return host.equals("ticketsite.example") || host.endsWith(".ticketsite.example");
    }

    private int getSimpleVersion() {
        int versionCode = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(
                    getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (Exception e) {
            LogUtils.logE(TAG, "getVersion", e);
        }
        return versionCode;
    }
}
