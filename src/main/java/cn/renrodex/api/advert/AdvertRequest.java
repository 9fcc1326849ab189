/*
 * Builds a JSON body holding the login key, user id and a type of 3, wraps it as the single form
 * parameter "json", and posts it through the inherited post method to the home-advert endpoint,
 * leaving the response to the caller's handler.
 */
package cn.renrodex.api.advert;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertRequest extends BaseRequest{
	private final static String TAG=AdvertRequest.class.getSimpleName();
	public void getHomeAdvert(Context context,
			String loginKey,
			long renrodexId,
			AsyncHttpResponseHandler handler){
		JSONObject jsonObject=new JSONObject();
		try {
			// putOpt skips a null key or value, so a null login key is left out of the body rather
			// than sent as null.
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("type", 3);
		} catch (JSONException e) {
			// A failed put is only logged, and the request is still sent with whatever fields were
			// added before the failure.
			LogUtils.logE(TAG, "getHomeAdvert", e);
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("json", jsonObject.toString());

		String url = "https://api.service.example/mt/advert/getHomeAdvert";
		post(context, url, requestParams, handler);
	}
}
