/*
 * Sends HTTP calls through clients held by the application singleton. post and get share one
 * client, while upload and download each use their own. post and get record the url on the handler
 * before sending, and post also records the params. BaseResponseHandler later reads these back to
 * key its response cache.
 */
package cn.renrodex.api;

import android.content.Context;

import cn.renrodex.app.MTApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class BaseRequest {

	public BaseRequest() {
		
	}
	
	public void post(Context context, String url, RequestParams params,
                                        AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = MTApplication.getInstance().getHttpClient();

        // Must happen before client.post, because the handler's callbacks read getParams and
        // getUrl to build the cache key.
        responseHandler.setParams(params);
        responseHandler.setUrl(url);
        client.post(context, url, params, responseHandler);
    }

    /**
     * Unlike post, get records only the url on the handler, since it sends no params.
     */
    public void get(Context context, String url,
                                       ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = MTApplication.getInstance().getHttpClient();
        // Only AsyncHttpResponseHandler has setUrl. Other ResponseHandlerInterface implementations
        // are sent without a recorded url.
        if (responseHandler instanceof AsyncHttpResponseHandler) {
            ((AsyncHttpResponseHandler) responseHandler).setUrl(url);
        }
        client.get(context, url, responseHandler);
    }

    public void upload(Context context, String url, RequestParams params,
                                          AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = MTApplication.getInstance().getUploadClient();
        // Unlike post, this records neither params nor url on the handler.
        client.post(context, url, params, responseHandler);
    }

    public void download(Context context, String url,
                         FileAsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = MTApplication.getInstance().getDownloadClient();
        // Passing null params sends the url exactly as given, with no query string appended.
        client.get(context, url, null, responseHandler);
    }
	
}
