/*
 * Posts a raw string body to a URL through the application's shared Volley request queue, and
 * cancels queued requests by tag.
 */
package cn.renrodex.api;

import android.content.Context;

import cn.renrodex.app.MTApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VolleyRequest extends BaseRequest {
	
	private static final String TAG = VolleyRequest.class.getSimpleName();
	
	@SuppressWarnings("deprecation")
	public void post(final Context context, final String url, final String params, final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {
		// The body is the params string sent as is, labelled JSON; a failure goes to the caller's
		// error listener.
		StringRequest sr = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return params.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=" + getParamsEncoding();
			}
		};
		// Tagging with the URL means cancelAll(queue, url) drops every queued request posted to
		// that same URL string.
		sr.setTag(url);
		MTApplication.getInstance().getRequestQueue().add(sr);
	}
	
	public void cancelAll(final RequestQueue queue, final String tag) {
		queue.cancelAll(tag);
	}
	
}
