/*
 * Sends POST requests for idol social endpoints: the update list, sign-in, reading the push
 * setting, and setting push for one artist. Each method packs its arguments into a JSONObject,
 * sends it as the single form field "json", and passes it with the URL and the caller's handler to
 * the inherited post. Responses reach the caller only through that handler. The methods share
 * nothing but the logging TAG, so their order does not matter. putOpt skips null values, so a null
 * loginKey drops that field from the body.
 */
package cn.renrodex.api.social;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 偶像动态
 *
 */
public class SocialRequest extends BaseRequest {
	
	private static final String TAG = SocialRequest.class.getSimpleName();

	/**
	 * 偶像动态列表
	 */
	public void getSocialList(Context context, long renrodexId,String loginKey,
			AsyncHttpResponseHandler handler) {

		// Only renrodexId and loginKey are sent. This list takes no sinceId or pageSize, unlike
		// the paged news lists.
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/social/list";
		try {
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getSocialList", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	/**
	 * 偶像动态签到
	 * @param context
	 * @param loginKey
	 * @param type
	 * @param artistId
	 * @param handler 
	 */
	public void socialSign(Context context, String loginKey,
			int type, long artistId,AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/social/sign";
		try {
			// type and artistId are copied into the body unchecked. No renrodexId is sent, so
			// loginKey is the only user field.
			jsonObject.putOpt("type", type);
			jsonObject.putOpt("artistId", artistId);
			jsonObject.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getSocialList", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	/**
	 * 推送开关
	 * @param context
	 * @param handler
	 */
	public void socialPushSet(Context context,long renrodexId,
			String loginKey, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		// This URL is on ResponseCache's blacklist, so putCache never stores its responses and
		// getCache always returns null for it.
		String url = "https://api.example/mt/social/pushSet";
		try {
			jsonObject.putOpt("renrodexId",renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "socialPushSet", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	
	/**
	 * 修改/设置偶像推送
	 * @param context
	 * @param loginKey
	 * @param ynPush
	 * @param handler
	 */
	public void socialUpSertPushSet(Context context,long renrodexId,String loginKey,
			int ynPush,long artistId,AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/social/upsertPushSet";
		try {
			jsonObject.putOpt("renrodexId",renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
			// ynPush is sent as the integer given. Together with renrodexId and artistId it names
			// one artist's setting, and unlike pushSet this URL is not blacklisted, so its
			// responses can be cached.
			jsonObject.putOpt("ynPush", ynPush);
			jsonObject.putOpt("artistId", artistId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "socialUpUserPushSet", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		// If building the body fails, the error is only logged and the request still goes out with
		// the fields added so far.
		post(context, url, params, handler);
	}
}
