/*
 * Builds the video API calls: each method packs its arguments into one JSONObject, serialises it
 * into a single form field named "json", and hands it with a Constants URL and the caller's
 * handler to the inherited post. No state is kept between calls, and the methods differ only in
 * URL and keys. The list calls take sinceId and pageSize together for paging.
 */
package cn.renrodex.api.video;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.api.Constants;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRequest extends BaseRequest {
	/**
	 * Tag for LogUtils error lines, the simple class name "VideoRequest".
	 */
	private static final String TAG = VideoRequest.class.getSimpleName();

	/**
	 * 视频筛选列表
	 */
	public void filterQueryVideos(Context context, String loginKey, long renrodexId,
			long sinceId, int pageSize, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_FILTER_QUERYVIDEOS;
		try {
			jsonObject.putOpt("renrodexId", renrodexId);
			// putOpt leaves the key out when loginKey is null, so a signed-out call sends no
			// loginKey at all rather than a null value.
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			// Only logged; the request is still posted with whichever keys were already added.
			LogUtils.logE(TAG, "filterQueryVideos", e);
		}

		RequestParams params = new RequestParams();
		// The server gets the whole payload as one string parameter, text like
		// {"renrodexId":5,"loginKey":"k","sinceId":0,"pageSize":20}, with key order not fixed.
		params.put("json", jsonObject.toString());

		// The outcome of the request is delivered to the handler, not returned to the caller.
		post(context, url, params, handler);
	}

	/**
	 * 我收藏的视频
	 */
	public void getCollectVideos(Context context, String loginKey, long renrodexId,
			long sinceId, int pageSize, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_USER_GETCOLLECTVIDEOS;
		try {
			// Same payload keys as filterQueryVideos; only the URL differs, so both lists page the
			// same way.
			jsonObject.putOpt("renrodexId", renrodexId);
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getCollectVideos", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}

	/**
	 * 视频详情，带第一页评论
	 */
	public void getVideoDetail(Context context, String loginKey, long videoId,
			int pageSize, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_VIDEO_VIDEODETAIL;
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("videoId", videoId);
			// No sinceId is sent here, so this call always asks for the first comment page of
			// pageSize entries; getCommentList takes a sinceId for the pages that follow.
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getVideoDetail", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}

	/**
	 * 视频评论列表
	 */
	public void getCommentList(Context context, String loginKey, long videoId,
			long sinceId, int pageSize, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_VIDEO_COMMENTLIST;
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("videoId", videoId);
			jsonObject.putOpt("sinceId", sinceId);
			jsonObject.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getCommentList", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}

	/**
	 * 视频点赞，type 1 点赞 0 取消
	 */
	public void videoParise(Context context, String loginKey, long videoId,
			int type, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_VIDEO_VIDEOPARISE;
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("videoId", videoId);
			// type is sent unchecked, so a value other than 1 or 0 still reaches the server.
			jsonObject.putOpt("type", type);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "videoParise", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}

	/**
	 * 视频评论点赞，type 1 点赞 0 取消
	 */
	public void videoCommentParise(Context context, String loginKey, long commentId,
			int type, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_VIDEO_COMMENTPARISE;
		try {
			jsonObject.putOpt("loginKey", loginKey);
			// Keyed by commentId alone, with no videoId, unlike delComment.
			jsonObject.putOpt("commentId", commentId);
			jsonObject.putOpt("type", type);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "videoCommentParise", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}

	/**
	 * 删除视频评论
	 */
	public void delComment(Context context, String loginKey, long videoId,
			long commentId, AsyncHttpResponseHandler handler) {

		JSONObject jsonObject = new JSONObject();
		String url = Constants.URL_VIDEO_DEL_COMMENT;
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("videoId", videoId);
			// Deletion sends both videoId and commentId.
			jsonObject.putOpt("commentId", commentId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "delComment", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());

		post(context, url, params, handler);
	}
}
