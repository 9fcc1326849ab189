/*
 * Wraps version-check, dynamic-feed and praise endpoints. Each method packs its arguments into a
 * JSONObject, stores its text in a single form field named json, and passes that to the inherited
 * post with a fixed endpoint URL and the caller's AsyncHttpResponseHandler. Nothing is returned
 * and no state is shared between calls, so results are read only in the handler. A JSONException
 * while building the body is logged, and the partly built body is still sent.
 */
package cn.renrodex.api.dynamic;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like ConcertRequest, it keeps no instance fields; TAG below only labels log output.
 */
public class DynamicRequest extends BaseRequest {

    private static final String TAG = DynamicRequest.class.getSimpleName();


    /**
     * 版本检测校验
     * Url：version/checkVersion
     * versionNumber:当前软件版本号
     * type:1
     */
    public void verCheckVersion(Context context, String versionNumber,
                                AsyncHttpResponseHandler asyncHttpResponseHandler) {

        // No loginKey is added, so this is the one call in this class that needs no session value
        // from the caller; a null versionNumber is left out by putOpt.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("versionNumber", versionNumber);
            json.putOpt("type", 1);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "verCheckVersion", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/version/checkVersion", params,
                asyncHttpResponseHandler);
    }

    /**
     * 获取动态列表
     * Url:dynamic/getNewDynamic
     * renrodexId:麦田ID
     * sinceId:用于分页
     * date:日期
     * pageSize:每页显示个数
     */
    public void getDynamic(Context context, String loginKey, long renrodexId,
                           long date, long sinceId, int pageSize,
                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("renrodexId", renrodexId);
            // date is a plain long forwarded along with sinceId and pageSize; none of them are
            // range-checked, so zero or negative values reach the server unchanged.
            json.putOpt("date", date);
            json.putOpt("sinceId", sinceId);
            json.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getDynamic", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/dynamic/getNewDynamic", params,
                asyncHttpResponseHandler);
    }

    /**
     * 获取特殊动态列表
     * Url:dynamic/getNewTDynamic
     */
    public void getTDynamic(Context context, String loginKey, long renrodexId,
                            long date, long sinceId, int pageSize,
                            AsyncHttpResponseHandler asyncHttpResponseHandler) {

        // Body is key for key the same as getDynamic; only the endpoint path below differs, so
        // both feeds share one argument shape.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("renrodexId", renrodexId);
            json.putOpt("date", date);
            json.putOpt("sinceId", sinceId);
            json.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getTDynamic", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/dynamic/getNewTDynamic", params,
                asyncHttpResponseHandler);
    }

    /**
     * 点赞
     * [mt/topic/supportTopic]
     */
    public void supportTopic(Context context, String loginKey, long sourceId,
                             int torcType, int type,
                             AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("loginKey", loginKey);
            json.putOpt("sourceId", sourceId);
            // torcType and type are both raw ints; this method gives them no meaning and passes
            // them through as given.
            json.putOpt("torcType", torcType);
            json.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "supportTopic", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/topic/supportTopic", params,
                asyncHttpResponseHandler);
    }

    /**
     * 点赞 userv1/userPraise
     */
    public void supportPraise(Context context, String loginkey, long sourceId,
                              int type, int isPraise,
                              AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject json = new JSONObject();
        try {
            // The parameter is spelled loginkey but is written under loginKey, the same key the
            // other methods use.
            json.putOpt("loginKey", loginkey);
            json.putOpt("sourceId", sourceId);
            json.putOpt("type", type);
            // isPraise is an int sent as given; for sourceId 42, type 1 and isPraise 0 the body
            // holds those three numbers, plus loginKey when it is not null.
            json.putOpt("isPraise", isPraise);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "supportTopic", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", json.toString());
        post(context, "https://mtapi.damai.cn/mt/userv1/userPraise", params,
                asyncHttpResponseHandler);
    }

}
