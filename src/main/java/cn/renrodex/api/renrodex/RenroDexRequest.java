/*
 * Sends the renrodex endpoint calls. Each method packs its arguments into a JSONObject, serializes
 * it into one form parameter named json, and passes it with a fixed URL and the caller's handler
 * to the inherited post. Results come back only through responseHandler, never as return values. A
 * JSONException while filling the object is logged, and the request is still sent with whatever
 * keys were added. Calls share no state beyond the constant log tag.
 */
package cn.renrodex.api.renrodex;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 迈粉管理
 */
public class RenroDexRequest extends BaseRequest {

    private static final String TAG = RenroDexRequest.class.getSimpleName();


    /**
     * 接口名称 迈粉列表
     *
     * @param context
     * @param loginKey
     * @param responseHandler
     */
    public void renroDexList(Context context, String loginKey, AsyncHttpResponseHandler responseHandler) {

        // putOpt leaves out a null loginKey rather than writing a null entry, so the server then
        // gets no loginKey key at all.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // Paging is fixed at page 1 with pageSize 100, so this method cannot fetch anything
            // past that first page.
            jsonObject.putOpt("page", 1);
            jsonObject.putOpt("pageSize", 100);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "mainTianList", e);
        }
        RequestParams params = new RequestParams();
        // The whole object travels as one string under the single key json, not as separate form
        // fields; every method here uses this layout.
        params.put("json", jsonObject.toString());


        String url = "https://api.service.example/mt/renrodex/list";
        post(context, url, params, responseHandler);

    }

    /**
     * 接口名称 迈粉列表(new)
     *
     * @param context
     * @param loginKey
     * @param responseHandler
     */
    public void renroDexNewList(Context context, String loginKey, AsyncHttpResponseHandler responseHandler) {

        // Unlike renroDexList, this sends only loginKey, with no page or pageSize.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "mainTianList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());


        String url = "https://api.service.example/mt/renrodex/listNew";
        post(context, url, params, responseHandler);

    }

    /**
     * 获取所有迈粉id,name对应集合
     *
     * @param context
     * @param loginKey
     * @param responseHandler
     */
    public void renroDexJoinList(Context context, String loginKey, String ids, AsyncHttpResponseHandler responseHandler) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // ids is passed through as a single string whose format is left to the caller; a null
            // value drops the key.
            jsonObject.putOpt("ids", ids);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "renroDexJoinList", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());


        String url = "https://api.service.example/mt/renrodex/joinList";
        post(context, url, params, responseHandler);
    }

    /**
     * 取消迈粉
     *
     * @param context
     * @param loginKey
     * @param responseHandler
     */
    public void mainTianCancel(Context context, String loginKey, long renrodexId, AsyncHttpResponseHandler responseHandler) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            // renrodexId is a primitive long, so putOpt always includes it; a 0 is sent as is.
            jsonObject.putOpt("renrodexId", renrodexId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "mainTianCancel", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());


        String url = "https://api.service.example/mt/renrodex/cancel";
        post(context, url, params, responseHandler);

    }


    /**
     * 接口名称 迈天版本更新
     *
     * @param context
     * @param version
     * @param responseHandler
     */
    public void getAppVersion(Context context, String version, AsyncHttpResponseHandler responseHandler) {

        JSONObject jsonObject = new JSONObject();
        try {
            // No loginKey is sent here, only the version string; a null version leaves the object
            // empty, so json is sent as {}.
            jsonObject.putOpt("version", version);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getAppVersion", e);
        }
        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());


        // This endpoint uses https, like the other calls in this class.
        String url = "https://api.service.example/mt/renrodex/getAppVersion";
        post(context, url, params, responseHandler);

    }

}
