/*
 * Builds and sends POST requests for news endpoints: filtered news lists, comment lists, collected
 * news, comment deletion, news detail, and likes on news and on comments. Each method packs its
 * arguments into a JSONObject, turns it into one form field named "json", and passes it with the
 * URL and the caller's handler to the inherited post. Nothing is returned, so results reach the
 * caller only through that handler. The methods share no state other than the logging TAG, so they
 * can be called in any order, and each call carries its own loginKey.
 */
package cn.renrodex.api.news;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequest extends BaseRequest {
	private static final String TAG = NewsRequest.class.getSimpleName();
	
	/**
	 * The paging values sinceId and pageSize are copied into the body as given, and nothing here
	 * checks their range; for example, sinceId 0 and pageSize 20 put the fields sinceId 0 and
	 * pageSize 20 next to renrodexId and loginKey.
	 */
	public void filterQueryNews(Context context, String loginKey, long renrodexId,
			long sinceId, int pageSize, AsyncHttpResponseHandler handler) {
		
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/filter/queryNews";
		try {
			jsonObject.putOpt("renrodexId", renrodexId);
			// putOpt does nothing when the value is null, so a null loginKey drops that field from
			// the body instead of sending a JSON null.
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			// A JSONException is only logged; the request is still sent, carrying whichever fields
			// were added before the failure.
			LogUtils.logE(TAG, "filterQueryNews", e);
		}

		RequestParams params = new RequestParams();
		// The whole body goes as a single string field "json" rather than as separate form
		// parameters, so a new field needs another putOpt above, not another params.put.
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
/**
 * The comment list is selected by newsId, and unlike the other two paged lists no renrodexId goes
 * in the body.
 */
public void commentList(Context context, String loginKey, long newsId,
			long sinceId, int pageSize, AsyncHttpResponseHandler handler) {
		
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/findCommentList";
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("newsId", newsId);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "commentList", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	 
	public void getCollectNews(Context context, String loginKey,
			long renrodexId, long sinceId, int pageSize,
			AsyncHttpResponseHandler handler) {

		// Builds the same four fields as filterQueryNews, so the URL alone tells the two requests
		// apart.
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/user/getCollectNews";
		try {
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getCollectNews", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}
	
	/**
	 * 删除留言
	 * @param context
	 * @param loginKey
	 * @param newsId
	 * @param commentId
	 * @param handler 
	 */
	public void delComment(Context context, String loginKey, long newsId,long commentId,
			AsyncHttpResponseHandler handler) {

		// Both newsId and commentId go in the body, with no user id other than loginKey.
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/delComment";
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("newsId", newsId);
			jsonObject.putOpt("commentId", commentId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "delComment", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	/**
	 * 动态详情
	 * @param context
	 * @param loginKey
	 * @param newsId
	 * @param handler 
	 */
	public void newsDetail(Context context, String loginKey, long newsId,
			AsyncHttpResponseHandler handler) {

		// Builds the smallest body in this class: only loginKey and newsId.
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/newsDetail";
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("newsId", newsId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "newsDetail", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	
	/**
	 * 动态点赞
	 */
	public void supportNews(Context context, String loginKey, long renrodexId,
			long newsId, int type, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/newsParise";
		try {
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("newsId", newsId);
			// type is sent as the integer it was given, with no check of its value here.
			jsonObject.putOpt("type", type);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "supportNews", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	/**
	 * 动态评论点赞
	 */
	public void commentParise(Context context, String loginKey, long renrodexId,
			long commentId, AsyncHttpResponseHandler handler) {

		// commentParise and commentCancelParise build identical bodies, so only the URL decides
		// whether a like is added or removed.
		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/parise";
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("commentId", commentId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "commentParise", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
	
	/**
	 * 动态评论取消点赞
	 */
	public void commentCancelParise(Context context, String loginKey, long renrodexId,
			long commentId, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = "https://api.example/mt/news/cancelParise";
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("commentId", commentId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "commentCancelParise", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		
		post(context, url, params, handler);
	}
}
