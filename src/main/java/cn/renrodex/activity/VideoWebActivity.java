/*
 * Hosts a web page that can play video full screen. The page comes from the intent's "url" extra
 * and the title bar text from its "title" extra. The video-enabled chrome client swaps between the
 * normal layout and the video layout, and calls back on each toggle. That callback switches window
 * flags, orientation and title bar visibility together. The requested orientation then drives
 * back-key handling: outside portrait the back key closes the activity instead of leaving full
 * screen.
 */
package cn.renrodex.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;

public class VideoWebActivity extends ModelActivity {
	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;
	/**
	 * Looked up in initTitle, which onCreate calls before the chrome client exists, so the
	 * full-screen callback never sees it unset.
	 */
	private View mTitleBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoweb);
		initTitle();
		webView = (VideoEnabledWebView) findViewById(R.id.webView);

		// Initialize the WebChromeClient and set it
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(
				R.layout.view_loading_video, null);
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout,
				videoLayout, loadingView, webView)
		{
			// Empty override, so page load progress has no visible effect in this screen.
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
			}
		};
		webChromeClient
				.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					@Override
					public void toggledFullscreen(final boolean fullscreen) {
						// Switch orientation, window flags and the title bar
						// along with the full-screen state
						if (fullscreen) {
							final WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							// The title bar is hidden only when the orientation actually changes;
							// if landscape was already requested, its visibility is left as it
							// was.
							if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								mTitleBar.setVisibility(View.GONE);
							}
							// System UI visibility flags need API 14, hence the guard; low profile
							// dims the system bars while video plays.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow()
										.getDecorView()
										.setSystemUiVisibility(
												View.SYSTEM_UI_FLAG_LOW_PROFILE);
							}
						} else {
							// Mirrors the full-screen branch: the title bar comes back only when
							// the orientation switches back to portrait.
							if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								mTitleBar.setVisibility(View.VISIBLE);
							}
							final WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow().getDecorView()
										.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
							}
						}
					}
				});
		// Set before loadUrl so the first page can already enter full-screen video.
		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(new WebViewClient());

		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void initTitle() {
		mTitleBar = findViewById(R.id.title_bar_layout);
		TextView title = (TextView) mTitleBar.findViewById(R.id.title_text);
		title.setText(getIntent().getStringExtra("title"));
		View rightView = mTitleBar.findViewById(R.id.right_layout);
		rightView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Notify the VideoEnabledWebChromeClient, and handle it ourselves if it
		// doesn't handle it
		if (!webChromeClient.onBackPressed()) {
			super.onBackPressed(); // Standard back button implementation
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the page, including playing media, while the activity is not in front.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is null only if onCreate failed before the view lookup.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, after entering full screen the requested orientation is landscape, so
			// back takes this branch; in portrait it falls through to the normal back handling.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// Replacing the page with blank content stops any playing media before the
				// activity closes.
				webView.loadData("", "text/html; charset=UTF-8", null);
				finish();
			} else
				ret = super.onKeyDown(keyCode, event);
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

}
