/* Stand-in for VideoEnabledWebView (name.cpr), a small working replacement written from this app's calls. */
package name.cpr;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows the page's video view full screen in the video layout (hiding the normal layout) and
 * tells the ToggledFullscreenCallback each time full screen starts or ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mNonVideoLayout;
    private final ViewGroup mVideoLayout;
    private final View mLoadingView;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * webView is ignored here; the library's client keeps it.
     */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
            VideoEnabledWebView webView) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    /**
     * Full screen ends only through onHideCustomView or onBackPressed; the library's client also
     * leaves it when the video ends.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mVideoView = view;
        mVideoViewCallback = callback;
        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mVideoView == null) {
            return;
        }
        mVideoLayout.setVisibility(View.GONE);
        mVideoLayout.removeView(mVideoView);
        mNonVideoLayout.setVisibility(View.VISIBLE);
        mVideoView = null;
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onCustomViewHidden();
            mVideoViewCallback = null;
        }
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mLoadingView;
    }

    /** Leaves full screen if a video is shown there; false when there is nothing to leave. */
    public boolean onBackPressed() {
        if (mVideoView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }
}
