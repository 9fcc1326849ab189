/*
 * Shows a web page given by the intent's "url" extra under the title from the "title" extra.
 * onCreate sets up the title bar and a pull-to-refresh web view with JavaScript and DOM storage
 * enabled. The page is loaded in onResume, so it loads again each time the activity returns to the
 * foreground.
 */
package cn.renrodex.activity.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.renrodex.R;
import cn.renrodex.widget.SampleWebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class WebActivity extends ModelActivity {

	private PullToRefreshWebView mPullRefreshWebView;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptr_webview);
		initTitle();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so mWebView is already set here.
		loadUrl(getIntent().getStringExtra("url"));
	}

	public void initTitle() {
		getTitleText().setText(getIntent().getStringExtra("title"));
		getLeftButtonText().setVisibility(View.GONE);
		getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
		getRightButton().setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the pull-to-refresh wrapper; mWebView is the WebView inside it, and loadUrl uses
	 * that.
	 */
	public PullToRefreshWebView initContent() {
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mPullRefreshWebView.setOnRefreshListener(mRreshListener);
		// With mode DISABLED the pull gesture is off.
		mPullRefreshWebView.setMode(Mode.DISABLED);
		mWebView = mPullRefreshWebView.getRefreshableView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new SampleWebViewClient());
		return mPullRefreshWebView;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Ends any refresh at once without reloading the page.
	 */
	private final OnRefreshListener<WebView> mRreshListener = new OnRefreshListener<WebView>() {

		@Override
		public void onRefresh(PullToRefreshBase<WebView> refreshView) {
			refreshView.onRefreshComplete();
		}
	};
}
