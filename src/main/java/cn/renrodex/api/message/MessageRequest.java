/*
 * Builds and sends the message-centre requests: each public method packs its arguments into a new
 * JSONObject, turns it into one string under the form key json, and passes that to the inherited
 * post method with a fixed endpoint path and the caller's response handler. Every request carries
 * loginKey, and the other keys depend on the call. The methods share no state beyond the logging
 * tag, so they can be called in any order and independently. None of them returns a value, so any
 * reply is left to the handler given to post.
 */
package cn.renrodex.api.message;

import android.content.Context;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the constant tag it holds no state; each call creates its own JSONObject and
 * RequestParams, so one instance can issue any number of requests.
 */
public class MessageRequest extends BaseRequest {

    /**
     * Every method logs its JSON-building errors under this tag, which is taken from the class's
     * simple name.
     */
    private static final String TAG = MessageRequest.class.getSimpleName();

    /**
     * 获取消息中心详情
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param page               页码
     * @param pageSize           每页请求数量
     * @param responseHandlerInterface 请求Response
     */
    public void getMesCount(Context context, String loginKey,
                            int page, int pageSize,
                            AsyncHttpResponseHandler responseHandlerInterface) {
        // For page 2 and pageSize 20, the json form field carries an object with loginKey, sys set
        // to 1, page 2 and pageSize 20.
        JSONObject jsonRequest = new JSONObject();
        try {
            // putOpt skips a null value, so a null loginKey leaves the key out of the body instead
            // of sending a JSON null.
            jsonRequest.putOpt("loginKey", loginKey);
            // sys is always 1 here and in getSysMesList; getPriseMesList, getCommentMesList and
            // getAttentionMesList send no sys key.
            jsonRequest.putOpt("sys", 1);
            jsonRequest.putOpt("page", page);
            jsonRequest.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            // A failure here is only logged. Execution goes on, and the request is still posted
            // with whichever keys were added before the failure.
            LogUtils.logE(TAG, "getMesCount", e);
        }
        RequestParams requestParams = new RequestParams();
        // All arguments travel as one string under the form key json; no other form field is set.
        requestParams.put("json", jsonRequest.toString());
        // The method returns nothing, so the caller sees the outcome only through the handler
        // passed on here.
        post(context, "https://api.service.example/mt/message/getMesCount", requestParams,
                responseHandlerInterface);
    }

    /**
     * 获取用户的系统消息列表
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param sinceId            开始位置
     * @param responseHandlerInterface 请求Response
     */
    public void getSysMesList(Context context, String loginKey,
                              long sinceId,
                              AsyncHttpResponseHandler responseHandlerInterface) {
        // This call pages by sinceId, a long position, instead of by page number, and sends no
        // page size.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("sinceId", sinceId);
            jsonRequest.putOpt("sys", 1);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getSysMesList", e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/getSysMesList", requestParams, responseHandlerInterface);
    }

    /**
     * 获取赞过与被赞消息列表
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param page               页码
     * @param responseHandlerInterface 请求Response
     */
    public void getPriseMesList(Context context, String loginKey,
                                int page,
                                AsyncHttpResponseHandler responseHandlerInterface) {
        // Only loginKey and page are sent; unlike getMesCount, this call includes no pageSize or
        // sys key.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("page", page);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getPriseMesList", e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/getPriseMesList", requestParams,
                responseHandlerInterface);
    }

    /**
     * 获取评论与被评列表
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param page               页码
     * @param responseHandlerInterface 请求Response
     */
    public void getCommentMesList(Context context, String loginKey,
                                  int page,
                                  AsyncHttpResponseHandler responseHandlerInterface) {
        // The body has the same shape as getPriseMesList, loginKey plus page, but goes to its own
        // path. A change to one list request's keys does not carry over to the others.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("page", page);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getCommentMesList", e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/getCommentMesList",
                requestParams, responseHandlerInterface);
    }

    /**
     * 获取用户的关注消息列表
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param page               页码
     * @param responseHandlerInterface 请求Response
     */
    public void getAttentionMesList(Context context, String loginKey,
                                    int page,
                                    AsyncHttpResponseHandler responseHandlerInterface) {
        // This is the third of the list calls whose body is just loginKey and page.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("page", page);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getAttentionMesList", e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/getAttentionMesList",
                requestParams, responseHandlerInterface);
    }

    /**
     * 清除某一条消息
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param messageId          消息ID
     * @param responseHandlerInterface 请求Response
     */
    public void clearOneMes(Context context, String loginKey,
                            String messageId,
                            AsyncHttpResponseHandler responseHandlerInterface) {
        // messageId is a String here, while the private-message ids below are long. A null
        // messageId is dropped by putOpt, which leaves only loginKey in the body.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("messageId", messageId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "clearOneMes", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/clearOneMes",
                requestParams, responseHandlerInterface);
    }

    /**
     * 删除私信聊天记录
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param smsId              消息ID
     * @param responseHandlerInterface 请求Response
     */
    public void delPrivateMes(Context context, String loginKey,
                              long smsId,
                              AsyncHttpResponseHandler responseHandlerInterface) {
        // smsId is a long, the same name and type as the field in AddPrivateResponse. This call
        // targets one message, whereas delMemberPrivateMes targets a whole conversation by
        // memberId.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("smsId", smsId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delPrivateMes", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/delPrivateMes",
                requestParams, responseHandlerInterface);
    }

    /**
     * 删除与某一用户的所有私信
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param memberId           用户ID
     * @param responseHandlerInterface 请求Response
     */
    public void delMemberPrivateMes(Context context, String loginKey,
                                    long memberId,
                                    AsyncHttpResponseHandler responseHandlerInterface) {
        // The request is keyed by memberId, the other user, rather than by a single message id.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("memberId", memberId);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "delMemberPrivateMes", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/delMemberPrivateMes",
                requestParams, responseHandlerInterface);
    }

    /**
     * 批量删除某一类型的消息
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param type               类型
     * @param responseHandlerInterface 请求Response
     */
    public void clearMesList(Context context, String loginKey,
                             int type,
                             AsyncHttpResponseHandler responseHandlerInterface) {
        // type is passed through as an int with no check; which values are accepted is not decided
        // here.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("type", type);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "clearMesList", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/clearMesList",
                requestParams, responseHandlerInterface);
    }

    /**
     * 获取私信详情
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param memberId           用户ID
     * @param sinceId            开始位置
     * @param pageSize           每页请求数量
     * @param responseHandlerInterface 请求Response
     */
    public void getPrivateMesDetail(Context context, String loginKey,
                                    long memberId,
                                    long sinceId,
                                    int pageSize,
                                    AsyncHttpResponseHandler responseHandlerInterface) {
        // This call combines a member filter with sinceId/pageSize paging. For memberId 7, sinceId
        // 0 and pageSize 20, the json field carries those three numbers plus loginKey.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("memberId", memberId);
            jsonRequest.putOpt("sinceId", sinceId);
            jsonRequest.putOpt("pageSize", pageSize);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "getPrivateMesDetail", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/getPrivateMesDetail",
                requestParams, responseHandlerInterface);
    }

    /**
     * 添加私信
     *
     * @param context            上下文
     * @param loginKey           用户登录状态
     * @param memberId           用户ID
     * @param content            内容
     * @param responseHandlerInterface 请求Response
     */
    public void addPrivateMes(Context context, String loginKey,
                              long memberId, String content,
                              AsyncHttpResponseHandler responseHandlerInterface) {
        // content is placed inside the JSON text, so quotes or newlines in it are escaped by
        // JSONObject.toString before form encoding applies. A null content is dropped by putOpt.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.putOpt("loginKey", loginKey);
            jsonRequest.putOpt("memberId", memberId);
            jsonRequest.putOpt("content", content);
        } catch (JSONException e) {
            LogUtils.logE(TAG, "addPrivateMes", e);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("json", jsonRequest.toString());
        post(context, "https://api.service.example/mt/message/addPrivateMes",
                requestParams, responseHandlerInterface);
    }
}
