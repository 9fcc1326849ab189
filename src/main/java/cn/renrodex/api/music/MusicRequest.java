/*
 * Builds album requests for the music API. Each method packs the login key, user id and album id
 * into a JSON object, serializes it as one form field, and passes it with the endpoint URL and the
 * caller's handler to the inherited post. The two methods differ only in endpoint and log label.
 */
package cn.renrodex.api.music;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicRequest extends BaseRequest {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = MusicRequest.class.getSimpleName();

    /**
     * 获取专辑
     *
     * @param context              上下文
     * @param loginKey             用户登录状态
     * @param renrodexId            用户唯一标识
     * @param albumId              专辑ID
     * @param responseHandlerInterface 请求Response
     */
    public void getAlbum(Context context, String loginKey,
                         long renrodexId, long albumId,
                         AsyncHttpResponseHandler responseHandlerInterface) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // putOpt skips a null loginKey and leaves the key out, while both long ids are always
            // added.
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("renrodexId", renrodexId);
            jsonRequest.putOpt("albumId", albumId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getDynamic", e);
        }

        RequestParams requestParams = new RequestParams();
        // The server gets the whole payload as the string value of a single json parameter, not as
        // separate form fields.
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/music/getAlbum", requestParams, responseHandlerInterface);
    }

    /**
     * 购买专辑
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param renrodexId          用户唯一标识
     * @param albumId            专辑ID
     * @param responseHandlerInterface 请求Response
     */
    public void buyAlbum(Context context, String loginKey,
                         long renrodexId, long albumId,
                         AsyncHttpResponseHandler responseHandlerInterface) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("renrodexId", renrodexId);
            jsonRequest.putOpt("albumId", albumId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "buyAlbum", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        // Same payload shape as getAlbum; only the endpoint path differs.
        post(context, "https://api.service.example/mt/music/buyAlbum", requestParams, responseHandlerInterface);
    }
}
