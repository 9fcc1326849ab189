/*
 * Base callback for API requests. It disables clicks and shows a loading dialog from start to
 * finish, parses the body's code, and routes to onSuccess(String), onNullData or onFailure.
 * Successful bodies are stored in the application's response cache, keyed by the url and the
 * params text. On a transport failure, the body cached under the same key is replayed through
 * onSuccess(String). Subclasses must implement onSuccess(String) and may override the other hooks.
 */
package cn.renrodex.api;

import android.text.TextUtils;

import cn.renrodex.activity.base.BaseActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "response";

    private BaseActivity mActivity;

    public BaseResponseHandler(BaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clicks are re-enabled only in onFinish, so the activity stays locked for the whole
        // request.
        mActivity.setEnableClick(false);
        mActivity.showLoadingDialog();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        mActivity.dismissLoadingDialog();
        mActivity.setEnableClick(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        String response = StringUtils.byteArray2String(body);
        if (!TextUtils.isEmpty(response)) {
            // Only the code field is mapped here; Gson ignores the other JSON fields. A null parse
            // result is treated the same as an empty body.
            BaseResponse data = GsonUtils.fromJson(response, BaseResponse.class);
            if (data != null) {
                // Example: code 201 calls onNullData and caches nothing. Code 200 calls onSuccess
                // and caches the body. Code 104 calls onFailure(104, response).
                if (data.valid()) {
                    if (data.hasNullData()) {
                        onNullData();
                        LogUtils.logI(TAG, "onNullData");
                    } else {
                        LogUtils.logI(TAG, response);
                        // An exception thrown by the subclass's onSuccess is only logged. The body
                        // is still cached afterward.
                        try {
                            onSuccess(response);
                        } catch (Exception ex) {
                            LogUtils.logE(TAG, "onSuccess", ex);
                        }
                        // 缓存数据
                        String url = getUrl();
                        RequestParams params = getParams();
                        // When no params were recorded, the literal key "null" is used.
                        // onNetFailure builds the key the same way so the lookup matches.
                        MTApplication.getInstance().mResponseCache.putCache(url, params == null ? "null" : params.toString(), response);
                    }
                } else {
                    onFailure(data.code, response);
                }
            } else {
                // This table has no entry for 0, so these paths show the default unknown-error
                // text.
                onFailure(0);
            }
        } else {
            onFailure(0);
        }
    }
    
    /**
     * Any code not listed returns the default text, including 0.
     */
    private String getErrorMsgs(int errCode) {
    	String msg = "未知错误";
    	switch(errCode) {
    		case 101: {
    			msg = "错误loginKey";
                break;
    		}
    		case 102: {
    			msg = "IP不被允许访问 ";
                break;
    		}
    		case 104: {
    			msg = "帐户或密码错误";
                break;
    		}
    		case 105: {
    			msg = "Email未激活 ";
                break;
    		}
    		case 107: {
    			msg = "昵称已被使用";
                break;
    		}
    		case 108: {
    			msg = "手机号已被注册";
                break;
    		}
    		case 109: {
    			msg = "重复操作";
                break;
    		}
    		case 200: {
    			msg = "成功 ";
                break;
    		}
    		case 201: {
    			msg = "无数据返回";
                break;
    		}
    		case 202: {
    			msg = "参数不能为空";
                break;
    		}
    		case 203: {
    			msg = "已签到";
                break;
    		}
    		case 204: {
    			msg = "手机号格式不对";
                break;
    		}
    		case 205: {
    			msg = "用户被拉黑";
                break;
    		}
    		case 206: {
    			msg = "验证码错误";
                break;
    		}
    		case 207: {
    			msg = "帖子不存在";
                break;
    		}
    		case 208: {
    			msg = "参数格式不对";
                break;
    		}
    		case 210: {
    			msg = "数据不存在";
                break;
    		}
    		case 211: {
    			msg = "用户被禁言";
                break;
    		}
    		case 212: {
    			msg = "密码长度错误";
                break;
    		}
    		case 400: {
    			msg = "异常错误 ";
                break;
    		}
    		case 500: {
                msg = "网络异常";
                break;
            }
    	}
		return msg;
    	
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        // Every transport-level failure reported by the library goes to the cache fallback. The
        // status, headers and body are ignored.
        onNetFailure(error);
    }

    /**
     * No-op by default; subclasses override it to show an empty state.
     */
    public void onNullData() {

    }

    public void onFailure(int errCode) {
        ToastUtils.show(mActivity, getErrorMsgs(errCode));
    }

    /**
     * The response body is unused by default. Subclasses can override this to read server details
     * before the toast.
     */
    public void onFailure(int errCode, String response) {
        onFailure(errCode);
    }

    public void onNetFailure(Throwable error) {
        // 取缓存的数据
        String url = getUrl();
        RequestParams params = getParams();
        String responseData = MTApplication.getInstance().mResponseCache.getCache(url, params == null ? "null" : params.toString());
        if (!TextUtils.isEmpty(responseData)) {
            // Unlike the live path, the replay has no try/catch around it. The cached body was
            // stored only after passing the valid, non-201 check.
            onSuccess(responseData);
        } else {
            ToastUtils.show(mActivity, "网络不给力");
        }
    }

    public abstract void onSuccess(String response);
}
