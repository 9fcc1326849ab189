/*
 * Sends album requests that carry the caller's renrodexId and loginKey. Each method packs its
 * arguments into one JSON object, turns it into a single "json" form parameter and passes it, with
 * the caller's handler, to the inherited post. The list calls page with sinceId and pageSize. The
 * like and collect calls take their ids as one string. These methods keep no state of their own,
 * so they can be called in any order.
 */
package cn.renrodex.api.album;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumRequest extends BaseRequest {

    /**
     * Log tag used by every catch block below when a put fails.
     */
    private static final String TAG = AlbumRequest.class.getSimpleName();

    /**
     * 返回组图列表
     */
    public void queryAlbumList(Context context, long renrodexId, String loginKey, long sinceId,
            int pageSize, AsyncHttpResponseHandler responseHandler) {
        String url = "https://api.service.example/mt/album/queryAlbumList";

        JSONObject jsonObject = new JSONObject();
        // putOpt skips a key whose value is null, so a null loginKey is left out of the JSON
        // instead of being sent as JSON null.
        try {
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added before the failure.
            LogUtils.logE(TAG, "queryAlbumList", e);
        }

        RequestParams params = new RequestParams();
        // The whole body travels as one string under "json" rather than as separate form fields.
        params.put("json", jsonObject.toString());
        // The handler goes to post unchanged, and this method returns without waiting for a
        // result.
        post(context, url, params, responseHandler);
    }

    /**
     * 返回指定組图列表
     */
    public void queryImagesList(Context context, long renrodexId, String loginKey, long albumId,
            long sinceId, int pageSize, AsyncHttpResponseHandler responseHandler) {
        String url = "https://api.service.example/mt/album/queryImagesList";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("loginKey", loginKey);
            // Sends the same fields as queryAlbumList plus albumId, built and sent in the same
            // way.
            jsonObject.putOpt("albumId", albumId);
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "queryImagesList", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        post(context, url, params, responseHandler);
    }
    
    /**
     * 返回所有的组图列表
     */
    public void queryImagesLists(Context context, long renrodexId, String loginKey, long albumId,
            long sinceId, int pageSize, AsyncHttpResponseHandler responseHandler) {
        // Sends exactly the same five fields as queryImagesList; only the endpoint path differs.
        String url = "https://api.service.example/mt/album/queryImagesLists";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("albumId", albumId);
            jsonObject.putOpt("sinceId", sinceId);
            jsonObject.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "queryImagesList", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        post(context, url, params, responseHandler);
    }

    /**
     * 组图喜欢
     */
    public void likeImages(Context context, long renrodexId, String loginKey, String ids,
            AsyncHttpResponseHandler responseHandler) {
        String url = "https://api.service.example/mt/album/likeImages";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            // ids is sent as the single string it arrives as, and nothing here splits or checks
            // it. An empty string is sent as it is, and a null one is left out.
            jsonObject.putOpt("ids", ids);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "likeImages", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        post(context, url, params, responseHandler);
    }

    /**
     * 组图收藏
     */
    public void collectImages(Context context, long renrodexId, String loginKey, String ids,
            int tap, AsyncHttpResponseHandler responseHandler) {
        String url = "https://api.service.example/mt/album/collectImages";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("renrodexId", renrodexId);
            jsonObject.putOpt("ids", ids);
            // tap is sent as a plain int, with no range check on this side.
            jsonObject.putOpt("tap", tap);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "collectImages", e);
        }

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());
        post(context, url, params, responseHandler);
    }
}
