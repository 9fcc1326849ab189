/*
 * Sends a collect request for one item and chooses the endpoint, the id key and the type value
 * from torcType. A torcType of 6 goes to the video collect path with the id under videoId. Any
 * other value goes to the general path with the id under sourceId.
 */
package cn.renrodex.api.collect;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectRequest extends BaseRequest {

    private static final String TAG = CollectRequest.class.getSimpleName();

    public void collectForAll(Context context, String loginKey, long renrodexId, long sourceId,int torcType,
			int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		String url = "";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("loginKey", loginKey);
			jsonObject.putOpt("renrodexId", renrodexId);
			// For video, type is remapped before it is sent: 0 becomes 2, and 1 or any other value
			// becomes 1.
			if (torcType == 6) { //视频收藏
				jsonObject.putOpt("videoId", sourceId);
				url = "https://api.service.example/mt/video/collect";
				// 视频接口使用不同的 type 取值
				if(type == 0){
					type = 2;
				}else {
					type = 1;
				}
				
			} else {
				jsonObject.putOpt("sourceId", sourceId);
				url = "https://api.service.example/mt/collect/collectForAll";
			}
			jsonObject.putOpt("torcType", torcType);
			// This runs after the remap, so the video path sends the remapped type. torcType
			// itself is sent on both paths.
			jsonObject.putOpt("type", type);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "collectForAll", e);
		}

		RequestParams params = new RequestParams();
		params.put("json", jsonObject.toString());
		post(context, url, params, asyncHttpResponseHandler);
	}
}
