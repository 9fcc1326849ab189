/*
 * Wraps concert-related server endpoints. Each public method packs its arguments into a
 * JSONObject, turns that object into text in one form field named json, and passes the form to the
 * inherited post together with a fixed endpoint URL and the caller's AsyncHttpResponseHandler. No
 * method returns a value or keeps state between calls, so the methods can be called in any order
 * and results are read only in the handler. Errors while building the JSON are only logged, and
 * the request is still sent.
 */
package cn.renrodex.api.concert;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds only endpoint-specific body building; the Context, URL and handler go straight through to
 * BaseRequest.post, where the transport behavior lives.
 */
public class ConcertRequest extends BaseRequest {

    /**
     * Simple class name, used as the log tag whenever building a request body throws.
     */
    private static final String TAG = ConcertRequest.class.getSimpleName();

    /**
     * concert/delComment 演唱会删除评论
     *
     * @param loginKey  统一loginKey
     * @param concertId 演唱会id
     * @param commentId 评论ID
     */
    public void delComment(Context context, String loginKey, long concertId,
                           long commentId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // putOpt skips a pair whose value is null, so a null loginKey leaves that key out of the
        // body instead of sending it as null; the long ids are boxed and are never null.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("concertId", concertId);
            json.putOpt("commentId", commentId);

        } catch (JSONException e) {
            // No return here: if a put fails, the keys already added are still turned into text
            // and posted below.
            LogUtils.logE(TAG, "delComment", e);
        }

        RequestParams params = new RequestParams();
        // The server receives one form parameter, json, whose value is the whole object as text;
        // for loginKey "k", concertId 5 and commentId 9 it carries those three keys with those
        // values.
        params.put("json", json.toString());
        // This method returns nothing, so the outcome can only be observed through
        // asyncHttpResponseHandler.
        post(context, "https://mtapi.damai.cn/mt/concert/delComment", params, asyncHttpResponseHandler);
    }

    /**
     * concert/findCommentList 演唱会评论列表
     *
     * @param loginKey  统一loginKey
     * @param concertId 演唱会id
     * @param sinceId   用于分页
     * @param pageSize  每页显示评论数
     */
    public void commentList(Context context, String loginKey, long concertId, long sinceId, int pageSize,
                            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("concertId", concertId);
            // sinceId and pageSize are forwarded unchecked, so a zero or negative page size
            // reaches the server as is.
            json.putOpt("sinceId", sinceId);
            json.putOpt("pageSize", pageSize);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "commentList", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/findCommentList", params, asyncHttpResponseHandler);
    }

    /**
     * concert/concertDetail 演唱会详情页
     *
     * @param loginKey  统一loginKey
     * @param concertId 演唱会id
     */
    public void concertDetail(Context context,
                              String loginKey,
                              long concertId,
                              AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            // Only the session key and the concert id go up; the detail content comes back through
            // the handler.
            json.putOpt("concertId", concertId);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "concertDetail", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/concertDetail", params, asyncHttpResponseHandler);
    }

    /**
     * filter/queryConcerts 演唱会信息列表
     */
    public void filterQueryConcerts(Context context, String loginKey, long renrodexId, long sinceId, int pageSize,
                                    AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            // This body has no concertId: the list request carries just the renrodexId, the
            // session key, the paging cursor and the page size.
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("loginKey", loginKey);
            json.putOpt("sinceId", sinceId);
            json.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "filterQueryConcerts", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());

        post(context, "https://mtapi.damai.cn/mt/filter/queryConcerts", params, asyncHttpResponseHandler);
    }

    /**
     * concert/suscriptionNew 演唱会关注
     *
     * @param loginKey  统一loginKey
     * @param concertId 演唱会id
     * @param type      关注类型
     */
    public void suscription(Context context, String loginKey, long concertId, long renrodexId, int type,
                            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("concertId", concertId);
            json.putOpt("renrodexId", renrodexId);
            // type is an int passed through as given; this class attaches no meaning to it and
            // does not check its range.
            json.putOpt("type", type);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "suscription", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/suscriptionNew", params, asyncHttpResponseHandler);
    }

    /**
     * concert/concertParise 演唱会点赞
     */
    public void supportConcert(Context context, String loginKey, long concertId, long renrodexId, int type,
                               AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            // Same four keys as suscription, differing only in the order they are added; the two
            // requests are told apart by endpoint path alone.
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("loginKey", loginKey);
            json.putOpt("concertId", concertId);
            json.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "supportConcert", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/concertParise", params, asyncHttpResponseHandler);
    }

    /**
     * concert/parise 赞
     */
    public void commentParise(Context context, String loginKey, long renrodexId, long commentId,
                              AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // commentParise and commentCancelParise build identical bodies, so liking or cancelling a
        // like is chosen solely by which endpoint path is posted.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("commentId", commentId);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "concertParise", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/parise", params, asyncHttpResponseHandler);
    }

    /**
     * concert/cancelParise 取消赞
     */
    public void commentCancelParise(Context context, String loginKey, long renrodexId, long commentId,
                                    AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Body matches commentParise key for key; only the URL below separates the two calls.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("commentId", commentId);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "commentCancelParise", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/concert/cancelParise", params, asyncHttpResponseHandler);
    }

    /**
     * time/concertGone
     * type 固定为1
     */
    public void gone(Context context, String loginKey, long renrodexId, long concertId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("concertId", concertId);
            // Hard-coded rather than taken as a parameter, so every call through this method sends
            // the same type whatever the caller wants.
            json.putOpt("type", 1);

        } catch (JSONException e) {
            LogUtils.logE(TAG, "gone", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/time/concertGone", params, asyncHttpResponseHandler);
    }


}
