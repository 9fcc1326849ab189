/*
 * Shares BaseResponseHandler's click lock, loading dialog and code routing, but has no response
 * cache and no null-data branch. onSuccess(String) is an empty default rather than abstract, so
 * the class can be used directly. Code 201 counts as valid and reaches onSuccess(String).
 * Transport failures become code 0, which this class's error table maps to its own message.
 */
package cn.renrodex.api;

import android.text.TextUtils;

import cn.renrodex.activity.base.BaseActivity;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BaseResponsePraiseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "response";

    private BaseActivity mActivity;

    public BaseResponsePraiseHandler(BaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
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
            BaseResponse data = GsonUtils.fromJson(response, BaseResponse.class);
            if (data != null) {
                if (data.valid()) {
                    LogUtils.logI(TAG, response);
                    // Not wrapped in try/catch, so an exception from an override propagates out of
                    // this method.
                    onSuccess(response);
                } else {
                    onFailure(data.code, response);
                }
            } else {
                onFailure(0);
            }
        } else {
            onFailure(0);
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        // Maps every transport failure to code 0, whatever the status, and never uses the cache.
        onFailure(0);
    }
    
    /**
     * Empty by default; overrides receive the full JSON text.
     */
    public void onSuccess(String response) {

    }

    public void onFailure(int errCode, String response) {
        onFailure(errCode);
    }

    public void onFailure(int errCode) {
        ToastUtils.show(mActivity, getErrorMsgs(errCode));
    }
    
    /**
     * Same table as BaseResponseHandler, plus an entry for 0. Other unlisted codes still return
     * the default text.
     */
    private String getErrorMsgs(int errCode) {
    	String msg = "未知错误";
    	switch(errCode) {
	    	// Reached from transport failures and from empty or unparsable bodies.
	    	case 0: {
	            msg = "网络不给力";
	            break;
	        }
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
}
