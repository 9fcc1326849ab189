/*
 * Requests one page of collected items for the given loginKey. loginKey, sinceId and pageSize are
 * packed into JSON and posted as the single "json" parameter through the inherited post, with the
 * caller's handler.
 */
package cn.renrodex.api.collect;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.api.dynamic.DynamicRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectRequest extends BaseRequest {

    private static final String TAG = DynamicRequest.class.getSimpleName();

    public void getMyCollect(Context context, String loginKey, long sinceId, int size,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("sinceId", sinceId);
            // The argument named size is sent under the key pageSize. Unlike the album calls, no
            // renrodexId is included.
            jsonObject.putOpt("pageSize", size);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getMyCollect", e);
        }

        String url = "https://api.service.example/mt/userv1/getCollect";

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());

        post(context, url, params, asyncHttpResponseHandler);
    }
}
