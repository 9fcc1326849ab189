/*
 * Sends POST requests through three asynchronous HTTP clients held by the application singleton:
 * one for ordinary calls, one for uploads and one for downloads. Only the ordinary post records
 * the params and URL on its handler before sending.
 */
package cn.renrodex.api;

import android.content.Context;

import cn.renrodex.app.MTApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncRequest extends BaseRequest {
	
	public void post(final Context context, final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = MTApplication.getInstance().getHttpClient();
		// The handler is given the params and URL it serves; upload and download pass their
		// handlers through without this.
		handler.setParams(params);
		handler.setUrl(url);
		client.post(context, url, params, handler);
	}
	
	public void upload(final Context context, final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = MTApplication.getInstance().getUploadClient();
		client.post(context, url, params, handler);
	}
	
	public void download(final Context context, final String url, final RequestParams params, final FileAsyncHttpResponseHandler handler) {
		AsyncHttpClient client = MTApplication.getInstance().getDownloadClient();
		client.post(context, url, params, handler);
	}
	
}
