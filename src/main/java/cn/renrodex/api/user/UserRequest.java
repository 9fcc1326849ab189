/*
 * Turns each user-account server call into one method. The method packs its arguments into a
 * JSONObject, turns it into a string under the single form field "json", and hands it to the post
 * method inherited from BaseRequest together with the target URL and the caller's response
 * handler. Apart from TAG the methods keep no state of their own, so they may be called in any
 * order, and results come back only through the AsyncHttpResponseHandler. If building the body
 * throws a JSONException, the error is logged and the request is still sent with whatever keys
 * were already added. Two upload methods switch to multipart so that an image file travels beside
 * the JSON text.
 */
package cn.renrodex.api.user;

import android.content.Context;
import android.text.TextUtils;

import cn.renrodex.api.BaseRequest;
import cn.renrodex.util.AppUtils;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口
 */
public class UserRequest extends BaseRequest {

	/**
	 * Log tag that every catch block in this class passes to LogUtils.logE, so failures are logged
	 * under this class's simple name.
	 */
	private static final String TAG = UserRequest.class.getSimpleName();

	/**
	 * Pages by sinceId together with pageSize, rather than by a page number.
	 */
	public void filterQueryImages(Context context,String loginKey,long renrodexId,long sinceId,int pageSize,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// putOpt leaves out a key whose value is null, so a null loginKey is simply missing
			// from the body. The long and int arguments are boxed and are always present.
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
			object.putOpt("sinceId", sinceId);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "filterQueryImages", e);
		}
		RequestParams params = new RequestParams();
		// The server gets the whole body from one form field named json rather than one field per
		// argument; every method below builds its request the same way.
		params.put("json", object.toString());
		post(context, "https://api.example/mt/filter/queryImages",params , handler);
	}
	
	/**
	 * Sends the same body keys as filterQueryImages, but sinceId comes before renrodexId in this
	 * parameter list, so swapping the two long arguments at a call site does not cause a compile
	 * error.
	 */
	public void getCollectImages(Context context,String loginKey, long sinceId,long renrodexId,int pageSize,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
			object.putOpt("sinceId", sinceId);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getCollectImages", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/getCollectImages",params , handler);
	}
	/**
	 * 第三方登录
	 * @param context
	 * @param loginType
	 * @param uuid
	 * @param token
	 * @param nickName
	 * @param headImg
	 * @param handler
	 */
	public void thirdLogin(Context context, int loginType, String uuid, String token,
			String nickName,String headImg, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		// The channel value is read on each call from the UMENG_CHANNEL meta-data key through
		// AppUtils and sent as the key channel; userLogin and userRegist do the same.
		long apkChannel = AppUtils.getMetaDataValue(context, "UMENG_CHANNEL");
		try {
			object.putOpt("channel", apkChannel);
			// loginType is sent unchanged as type. A null uuid, token, nickName or headImg is
			// dropped by putOpt rather than sent as JSON null.
			object.putOpt("type", loginType);
			object.putOpt("uuid", uuid);
			object.putOpt("token", token);
			object.putOpt("nickName", nickName);
			object.putOpt("headImg", headImg);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "thirdLogin", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/thirdLogin",params , handler);
	}

	/**
	 * 更新用户渠道信息
	 * 
	 * @param context
	 * @param loginKey
	 * @param userId
	 * @param clientId
	 * @param handler
	 */
	public void upsetChannel(Context context,String loginKey,String userId,String clientId,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("userId", userId);
			// The caller's clientId is sent under the key channelId, and type is fixed at 1 rather
			// than taken from a parameter.
			object.putOpt("channelId", clientId);
			object.putOpt("type", 1);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "upsetChannel", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/upsetChannel",params , handler);
	}

	/**
	 * 用户登录
	 * 
	 * @param context
	 * @param userId
	 * @param clientId
	 * @param username
	 * @param password
	 * @param handler
	 */
	public void userLogin(Context context,String userId, String clientId, String username, String password,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		long apkChannel = AppUtils.getMetaDataValue(context, "UMENG_CHANNEL");
		try {
			object.putOpt("channel", apkChannel);
			object.putOpt("userId", userId);
			object.putOpt("channelId", clientId);
			object.putOpt("type", 1);
			// username and password must be non-null because trim() runs before putOpt. The
			// resulting NullPointerException is not a JSONException, so it leaves this method and
			// no request is sent. Surrounding spaces are removed, so " abc " is sent as "abc".
			object.putOpt("userName", username.trim());
			object.putOpt("passWord", password.trim());
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userLogin", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/login",params , handler);
	}

	/**
	 * 用户注册
	 * 
	 * @param context
	 * @param userId
	 * @param clientId
	 * @param mobile
	 * @param verify
	 * @param nickname
	 * @param password
	 * @param handler
	 */
	public void userRegist(Context context,String userId, String clientId, String mobile, String verify,
			String nickname, String password, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		long apkChannel = AppUtils.getMetaDataValue(context, "UMENG_CHANNEL");
		try {
			object.putOpt("channel", apkChannel);
			object.putOpt("userId", userId);
			object.putOpt("channelId", clientId);
			object.putOpt("type", 1);
			// mobile, verify and password are trimmed, so they must be non-null. nickname is sent
			// as given, keeping any leading or trailing spaces, and a null nickname is left out by
			// putOpt.
			object.putOpt("tele", mobile.trim());
			object.putOpt("verifyCode", verify.trim());
			object.putOpt("nickName", nickname);
			object.putOpt("passWord", password.trim());
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userRegist", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/regist",params , handler);
	}

	/**
	 * 退出登录
	 * 
	 * @param context
	 * @param loginKey
	 * @param handler
	 */
	public void userLogout(Context context,String loginKey, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// Only loginKey is sent; if it is null, the body serialises to {}.
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userLogout", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/outLogin",params , handler);
	}

	/**
	 * 麦田首页
	 * 
	 * @param context
	 * @param loginKey
	 * @param handler
	 */
	public void userInfo(Context context,String loginKey, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			// Page and size are fixed at 1 and 100, so this method can never ask for anything past
			// the first 100 entries.
			object.putOpt("page", 1);
			object.putOpt("pageSize", 100);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userInfo", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/myInfoAndRenrodex",params , handler);
	}

	/**
	 * 注册验证码
	 * 
	 * @param context
	 * @param mobile
	 * @param handler
	 */
	public void userVerify(Context context,String mobile, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// The number is sent as given, without the trim that userRegist applies to it; a null
			// mobile leaves the body empty.
			object.putOpt("tele", mobile);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userInfo", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/verifyCode",params , handler);
	}

	/**
	 * 找回密码验证码
	 * 
	 * @param context
	 * @param mobile
	 * @param handler
	 */
	public void userForgetVerify(Context context,String mobile, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// Sends the same single tele key as userVerify; only the endpoint differs.
			object.putOpt("tele", mobile);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "userForgetVerify", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/forgotPassWordVerifyCode",params , handler);
	}
	/*
	 * 绑定手机
	 */
	public void bindTele(Context context, String loginKey, String mobile, String verifyCode,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// None of the three values is trimmed, so any whitespace in them reaches the server
			// unchanged.
			object.putOpt("loginKey", loginKey);
			object.putOpt("tele", mobile);
			object.putOpt("verifyCode", verifyCode);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "bindTele", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/bindTele",params , handler);
	}
	/**
	 * 查询会员等级
	 * @param context
	 * @param loginKey
	 * @param handler
	 */
	public void queryMember(Context context, String loginKey, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "queryMember", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/queryMember",params , handler);
	}
	/**
	 * 签到排行
	 * @param loginKey
	 * @param renrodexId
	 * @param page
	 * @param pageSize
	 * @param handler
	 */
	public void signRank(Context context,String loginKey, long renrodexId,int page,int pageSize,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
			// Uses page-number paging with page and pageSize, unlike the sinceId-based image and
			// collection queries.
			object.putOpt("page", page);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "signRank", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/signRank", params, handler);
	}
	/**
	 * 签到
	 * @param loginKey
	 * @param renrodexId
	 * @param handler
	 */
	public void memSign(Context context,String loginKey, long renrodexId,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "memSign", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/memSign",params, handler);
	}
	/**
	 * 找回密码
	 * @param mobile
	 * @param verifyCode
	 * @param password
	 * @param handler
	 */
	public void forgetPassWord(Context context,String mobile, String verifyCode, String password,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			// Values are sent untrimmed, unlike userLogin and userRegist, which both trim the
			// password before sending it.
			object.putOpt("tele", mobile);
			object.putOpt("verifyCode", verifyCode);
			object.putOpt("passWord", password);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "forgetPassWord", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/forgotPassWord",params, handler);
	}
	/**
	 * 修改密码
	 * @param loginKey
	 * @param oldPassWord
	 * @param newPassWord
	 * @param handler
	 */
	public void modifyPassWord(Context context,String loginKey, String oldPassWord,
			String newPassWord, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			// Only the old password is trimmed; newPassWord is sent exactly as given. oldPassWord
			// must be non-null, or trim() throws a NullPointerException that the JSONException
			// catch does not handle.
			object.putOpt("oldPassWord", oldPassWord.trim());
			object.putOpt("newPassWord", newPassWord);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "modifyPassWord", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/modifyPassWord",params, handler);
	}
	/**
	 * 查看通知
	 * @param loginKey
	 * @param renrodexId
	 * @param handler
	 */
	public void queryMtcMessage(Context context,String loginKey, long renrodexId,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("renrodexId", renrodexId);
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "queryMtcMessage", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/queryMtcMessage",params, handler);
	}
	/**
	 * 删除通知
	 * @param loginKey
	 * @param messageId
	 * @param handler
	 */
	public void deleteMessage(Context context,String loginKey, long messageId,AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			// messageId is a primitive long, so it is always present in the body; there is no way
			// to send this request without it.
			object.putOpt("messageId", messageId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "deleteMessage", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/delMtcMessage",params, handler);
	}
	/**
	 * 查询订阅
	 * @param loginKey
	 * @param page
	 * @param pageSize
	 * @param handler
	 */
	public void queryMtcSub(Context context, String loginKey,int page,int pageSize,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("page", page);
			object.putOpt("pageSize", pageSize);
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "queryMtcSub", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/queryNewMtcSub",params, handler);
	}
	/**
	 * 查询关注
	 * @param loginKey
	 * @param renrodexId
	 * @param handler
	 */
	public void queryMtcFind(Context context, String loginKey,long renrodexId,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "queryMtcFind", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/queryNewMtcFind",params, handler);
	}
	/**
	 * 更新麦田成员详情
	 * @param context
	 * @param loginKey
	 * @param memberNickname
	 * @param sex
	 * @param birthday
	 * @param province
	 * @param city
	 * @param area
	 * @param intruduce
	 * @param qq
	 * @param weibo
	 * @param likeStar
	 * @param handler
	 */
	public void updateMtcMemberDetail(Context context, String loginKey,
			String memberNickname, int sex, String birthday, String province,
			String city, String area, String intruduce, String qq,String weibo, String likeStar,
			AsyncHttpResponseHandler handler) {
		
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			// Optional profile fields are left out when empty, so the server receives only the
			// fields the caller filled in. TextUtils.isEmpty treats null and "" the same way.
			if(!TextUtils.isEmpty(memberNickname)) {
				object.putOpt("memberNickname", memberNickname);
			}
			// A negative sex means the field is not set: -1 leaves the key out, while 0 is sent as
			// a real value.
			if(sex >= 0) {
				object.putOpt("sex", sex);
			}
			if(!TextUtils.isEmpty(birthday)) {
				object.putOpt("birthday", birthday);
			}
			// Location is all or nothing. Province, city and area are sent together only when all
			// three are non-empty, so a province with an empty area sends none of the three.
			if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
				object.putOpt("province", province);
				object.putOpt("city", city);
				object.putOpt("area", area);
			}
			// These four are not checked for emptiness. An empty string is sent as "", and only
			// null is dropped by putOpt.
			object.putOpt("intruduce", intruduce);
			object.putOpt("qq", qq);
			object.putOpt("weibo", weibo);
			object.putOpt("likeStar", likeStar);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"updateMtcMemberDetail", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/updateMtcMemberDetail",params, handler);
	}
	/**
	 * 更新麦田成员，值为 "N_U-L_L" 的字段不提交
	 */
	public void updateMtcMember(Context context, String loginKey,
			String memberNickname, int sex, String birthday, String province,
			String city, String area, String intruduce, String qq,String weibo, String likeStar,
			AsyncHttpResponseHandler handler) {
		
		JSONObject object = new JSONObject();
		// Marker value meaning "leave this field out". nil.equals(x) accepts null, so a null
		// argument passes the check and is then dropped by putOpt.
		String nil = "N_U-L_L";
		try {
			object.putOpt("loginKey", loginKey);
			// Unlike updateMtcMemberDetail, an empty string is sent here. The caller therefore has
			// two distinct choices: "" reaches the server, while the marker keeps the key out.
			if(!nil.equals(memberNickname)) {
				object.putOpt("memberNickname", memberNickname);
			}
			// sex follows the same rule as updateMtcMemberDetail: a negative value leaves the key
			// out.
			if(sex >= 0) {
				object.putOpt("sex", sex);
			}
			if(!nil.equals(birthday)) {
				object.putOpt("birthday", birthday);
			}
			// If any one of the three location values equals the marker, all three are left out,
			// so the location keys are never sent partially.
			if(!nil.equals(province) && !nil.equals(city) && !nil.equals(area)) {
				object.putOpt("province", province);
				object.putOpt("city", city);
				object.putOpt("area", area);
			}
			if(!nil.equals(intruduce)) {
				object.putOpt("intruduce", intruduce);
			}
			if(!nil.equals(qq)) {
				object.putOpt("qq", qq);
			}
			if(!nil.equals(weibo)) {
				object.putOpt("weibo", weibo);
			}
			if(!nil.equals(likeStar)) {
				object.putOpt("likeStar", likeStar);
			}
		} catch (JSONException e) {
			LogUtils.logE(TAG,"updateMtcMember", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/updateMtcMember",params, handler);
	}
	/**
	 * 上传头部背景
	 * 
	 * @param context
	 * @param loginKey
	 * @param imgFile
	 * @param handler
	 */
	public void updateMtcMemberForBgi(Context context,String loginKey, File imgFile,AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"updateMtcMemberForBgi", e);
		}
		RequestParams params = new RequestParams();
		// Multipart encoding is requested so the json text goes as a form part next to the image
		// file.
		params.setUseMultipartEntity(true);
		params.put("json", object.toString());
		try {
			// If imgFile does not exist, put throws FileNotFoundException before checkcode is
			// added. The error is only logged, and the request is still posted with json alone.
			params.put("bg", imgFile);
			// checkcode carries the file size in bytes from File.length(); for example, a
			// 20480-byte image sends 20480.
			params.put("checkcode", imgFile.length());
		} catch (FileNotFoundException e) {
			LogUtils.logE(TAG,"updateMtcMemberForBgi", e);
		}
		post(context, "https://api.example/mt/user/updateMtcMemberForBgi",params, handler);
	}
	/**
	 * 修改头像
	 */
	public void updateMtcMemberHead(Context context, String loginKey, File logo,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"updateMtcMemberHead", e);
		}
		RequestParams params = new RequestParams();
		params.setUseMultipartEntity(true);
		params.put("json", object.toString());
		try {
			// The avatar uses the same part name, bg, as the background upload, and only the
			// endpoint tells the two apart. A missing file is handled the same way: it is logged
			// and the request is posted without the image.
			params.put("bg", logo);
			params.put("checkcode", logo.length());
		} catch (FileNotFoundException e) {
			LogUtils.logE(TAG,"updateMtcMemberForBgi", e);
		}
		post(context, "https://api.example/mt/user/updateMtcMemberHead",params, handler);
	}
	/**
	 * 粉丝列表
	 */
	public void getFans(Context context, String loginKey, long memberId, int page, int pageSize, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			// memberId selects the member the list is requested for, paged by page and pageSize.
			object.putOpt("memberId", memberId);
			object.putOpt("page", page);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"getFans", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/getFans",params, handler);
	}

	/**
	 * Builds exactly the same body as getFans and sends it to the getFavor endpoint.
	 */
	public void getFavor(Context context, String loginKey, long memberId,
			int page, int pageSize, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("memberId", memberId);
			object.putOpt("page", page);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG, "getFans", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/getFavor", params, handler);
	}
	/**
	 * 麦田成员主页
	 */
	public void memberHome(Context context, String loginKey, long renrodexId, long memberId, long sinceId,
			int pageSize, AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("renrodexId", renrodexId);
			object.putOpt("memberId", memberId);
			object.putOpt("sinceId", sinceId);
			object.putOpt("pageSize", pageSize);
			// sys is fixed at 1 and written with put instead of putOpt; for an int value the two
			// behave the same.
			object.put("sys", 1);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"memberHome", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/memberHome",params, handler);
	}
	/**
	 * 关注取消关注会员
	 */
	public void favor(Context context, String loginKey, long memberId,int type,
			AsyncHttpResponseHandler handler) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("loginKey", loginKey);
			object.putOpt("memberId", memberId);
			// type is forwarded unchanged with no range check, so the value the caller passes
			// alone decides which action the endpoint takes.
			object.putOpt("type", type);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"favor", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/favor",params, handler);
	}
	/**
	 * 用户收藏的视频
	 * @param context
	 * @param loginKey
	 * @param maitianid
	 * @param sinceId
	 * @param pageSize
	 * @param handler
	 */
	public void getCollectTimes(Context context,String loginKey, long maitianid,long sinceId,int pageSize,AsyncHttpResponseHandler handler){
		JSONObject object = new JSONObject();
		try {
			// The maitianid argument is sent under the key renrodexId, the same key the other
			// methods here use.
			object.putOpt("renrodexId", maitianid);
			object.putOpt("loginKey", loginKey);
			object.putOpt("sinceId", sinceId);
			object.putOpt("pageSize", pageSize);
		} catch (JSONException e) {
			LogUtils.logE(TAG,"getCollectVideos", e);
		}
		RequestParams params = new RequestParams();
		params.put("json", object.toString());
		post(context, "https://api.example/mt/user/getCollectTimes",params, handler);
	}

}
