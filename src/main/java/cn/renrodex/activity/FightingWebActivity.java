/*
 * Keeps browsing inside this web view. Back returns to the member's QA home page, and the screen
 * closes only when that page is already showing. Every link is loaded through the activity's own
 * loadUrl.
 */
package cn.renrodex.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renrodex.util.LogUtils;

public class FightingWebActivity extends WebActivity {
	private boolean mGoFind;

	@Override
	public void onBackPressed() {
		String homePage = "http://qa.example/m/fancybox/qa/" + mRenrodexId + "/";
		String url = mWebView.getUrl();

		mGoFind = homePage.equals(url);

		if (mGoFind) {
			super.onBackPressed();
		} else {
			// History is cleared before reloading the home page, so the next back press finds the
			// home URL and closes the screen.
			mWebView.clearHistory();
			loadUrl(homePage);
		}
	}

	public WebViewClient getRenroDexWebViewClient() {
		return new FightingWebViewClient();
	}

	class FightingWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			LogUtils.logI("shouldOverrideUrlLoading", url);
			loadUrl(url);
			// Returning true tells the WebView this code handled the URL, so it does not navigate
			// by itself.
			return true;
		}
	}
}
