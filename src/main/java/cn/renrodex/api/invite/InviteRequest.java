package cn.renrodex.api.invite;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码相关请求 实现类
 *
 */
public class InviteRequest extends BaseRequest {

    private static final String TAG = InviteRequest.class.getSimpleName();


    /**
     * 接口名称  验证邀请码是否正确
     * @param context
     * @param loginKey
     * @param code
     * @param responseHandler
     */
    public void verifyIniteCode(Context context, String loginKey,String code, AsyncHttpResponseHandler responseHandler){


        // Parameters are sent as one JSON string in a form field named "json", not as separate
        // form fields.
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a null value, so a null loginKey or code leaves that key out instead
            // of sending null.
            jsonObject.putOpt("loginKey", loginKey);
            jsonObject.putOpt("inviteCode",code);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request is still posted with whatever keys
            // were added before it.
            LogUtils.logE(TAG,"verifyIniteCode",e);
        }

        RequestParams params = new RequestParams();
        params.put("json", jsonObject.toString());

        String url = "https://api.service.example/mt/invite/checkInviteCode";
        // The response arrives asynchronously through responseHandler; this method returns before
        // it.
        post(context, url, params, responseHandler);

    }

}
