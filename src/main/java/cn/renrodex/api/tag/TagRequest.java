/*
 * Sends a request for a user's tag list. getTags packs the login key, user id, paging start id and
 * page size into one JSON object, sends its text as the only form field "json" through the
 * inherited post, and leaves the reply to the caller's handler.
 */
package cn.renrodex.api.tag;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签接口请求类
 */
public class TagRequest extends BaseRequest {

    private static final String TAG = TagRequest.class.getSimpleName();

    /**
     * 获取标签列表
     *
     * @param context             Context
     * @param loginKey            登陆标识
     * @param renrodexId           用户ID
     * @param sinceId             从那个消息开始拉取
     * @param pageSize            每页最多显示多少条
     * @param asyncHttpResponseHandler Callback
     */
    public void getTags(Context context, String loginKey, long renrodexId, long sinceId, int pageSize,
                        AsyncHttpResponseHandler asyncHttpResponseHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a pair whose value is null, so a null loginKey leaves that field out
            // instead of sending it; the numeric fields are primitives and are always present.
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            // A failure while filling the object is only logged, and the request below is still
            // posted with whatever fields were added before it.
            LogUtils.logE(TAG, "getTags", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        String getTagsUrl = "https://api.ticket.example/mt/tag/getTags";
        post(context, getTagsUrl, params, asyncHttpResponseHandler);
    }
}
