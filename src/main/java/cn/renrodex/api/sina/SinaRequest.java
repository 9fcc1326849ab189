/*
 * Asks the Sina short-URL service to shorten a long URL. The long URL is URL-encoded with
 * Uri.encode and put into the query as %1$s, and the caller's handler is passed straight to the
 * base get.
 */
package cn.renrodex.api.sina;

import android.content.Context;
import android.net.Uri;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.api.news.NewsRequest;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class SinaRequest extends BaseRequest {
	private static final String TAG = NewsRequest.class.getSimpleName();
	
	public void shortUrl(Context context, String url_long,
			final AsyncHttpResponseHandler handler) {
		
		get(context, String.format("http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_SINA_APP_KEY&url_long=%1$s", Uri.encode(url_long)), handler);
		
	}

}
