/*
 * Signs the user in with an account name and password or through a third-party login, and links to
 * the forgot-password and registration flows. Every login path ends in mUserLoginHandler. Password
 * login calls mUserRequest.userLogin, while each mLoginManger callback sets mThreeType and calls
 * mUserRequest.thirdLogin with the returned profile fields. On success the handler parses a
 * UserResponse, passes it to mUserHandler, stores a non-zero mThreeType on the application and
 * opens MainActivity. onCreate runs initRequest before initViews, so the handlers and mLoginManger
 * exist before any button can be clicked.
 */
package cn.renrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.handler.UserHandler;
import cn.renrodex.api.user.response.UserResponse;
import cn.renrodex.app.MTApplication;
import cn.renrodex.library.entity.QQReturnInfoEntity;
import cn.renrodex.library.entity.SinaReturnInfoEntity;
import cn.renrodex.library.entity.WXReturnInfoEntity;
import cn.renrodex.library.util.LoginManger;
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class LoginActivity extends HideEditActivity {
	private EditText mUserEdit;
	private EditText mPasswordEdit;
	private final UserRequest mUserRequest = new UserRequest();
	/**
	 * Holds the type code of the last third-party login started (13, 1 or 10). It stays 0 while
	 * only password login has been used, and the success handler reads 0 as no third-party type.
	 */
	private int mThreeType;
	/**
	 * 第三方登录
	 */
	private LoginManger mLoginManger;
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * 登录
	 */
	private AsyncHttpResponseHandler mUserLoginHandler;
	/**
	 * 登录结果处理
	 */
	private UserHandler mUserHandler;
	/**
	 * The forgot-password and register links both open BindActivity and differ only in the
	 * "forget" extra. Only registration waits for a result, which onActivityResult handles.
	 */
	private final View.OnClickListener mSublineClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id ==R.id.login_password_text) {
				umStatistics(LoginActivity.this, "clickforgetpassword");
				startActivity(new Intent(LoginActivity.this, BindActivity.class)
						.putExtra("forget", true));
			} else if (id == R.id.login_register_text) {
				umStatistics(LoginActivity.this, "clicksignup");
				Intent intent = new Intent(LoginActivity.this, BindActivity.class);
				intent.putExtra("forget", false);
				startActivityForResult(intent, REQUESTCODE_REGISTER);
			}
		}
	};
	private final View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Both fields are read as typed, without trimming. An empty account name is rejected
			// first, then the password must pass PatternUtils.isPassword before the request is
			// sent.
			final String userName = mUserEdit.getText().toString();
			final String passWord = mPasswordEdit.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				ToastUtils.show(LoginActivity.this, "请输入登录账号");
			} else if (!PatternUtils.isPassword(passWord)) {
				ToastUtils.show(LoginActivity.this, "请输入登录密码");
			} else {
				// The application's mUserId and mChannelId are sent along with the credentials.
				mUserRequest.userLogin(LoginActivity.this, MTApplication
						.getInstance().mUserId, MTApplication.getInstance()
						.mChannelId, userName, passWord, mUserLoginHandler);
			}
		}
	};
	private final View.OnClickListener mThreeButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.login_weixin) {
				umStatistics(LoginActivity.this, "clickloginwx");
				mLoginManger.thirdLogin_wx(LoginActivity.this);
			} else if (id == R.id.login_qq) {
				umStatistics(LoginActivity.this, "clickloginqq");
				mLoginManger.thirdLogin_qq(LoginActivity.this);
			} else if (id == R.id.login_sina) {
				umStatistics(LoginActivity.this, "clickloginwb");
				mLoginManger.thirdLogin_sina(LoginActivity.this);
			}
		}
	};
	/**
	 * Matched in onActivityResult to tell a finished registration apart from other results.
	 */
	private static final int REQUESTCODE_REGISTER = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		
		initRequest();
		initViews();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to logoinSSOHandler on a new UMPlateManger before the registration
		// check, so non-registration results are still handled there.
		new UMPlateManger().logoinSSOHandler(requestCode, resultCode, data);
		// A registration that returns RESULT_OK skips the login form and goes straight to
		// MainActivity.
		if (Activity.RESULT_OK == resultCode
				&& REQUESTCODE_REGISTER == requestCode) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	private void initRequest() {
		mUserHandler = new UserHandler(this);
		mUserLoginHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json) {
				umStatistics(LoginActivity.this, "clicklogin");
				UserResponse response = GsonUtils.fromJson(json,UserResponse.class);
				mUserHandler.handleResponse(response);
				// Stored only when non-zero, so a plain password login leaves the application's
				// saved type unchanged.
				if (mThreeType != 0) {
					MTApplication.getInstance().setThreeType(mThreeType);
				}
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}

		};
		mLoginManger = new LoginManger();
		mLoginManger.setOnLoginListener(loginListener);
	}

	/**
	 * Each overload receives one provider's profile and records its type code before sending, so
	 * the shared success handler can tell the paths apart. The four values after the type differ
	 * by provider. The first path passes getUnionid and getOpenid, and the other two pass getUid
	 * and getAccess_token; each then adds a name getter and an image URL getter.
	 */
	LoginManger.OnLoginListener loginListener = new LoginManger.OnLoginListener() {
		public void onCommplete(WXReturnInfoEntity wxReturn) {

			mThreeType = 13;

			mUserRequest.thirdLogin(LoginActivity.this, 13,
					wxReturn.getUnionid(), wxReturn.getOpenid(),
					wxReturn.getNickname(), wxReturn.getHeadimgurl(),
					mUserLoginHandler);

		}

		public void onCommplete(SinaReturnInfoEntity sinaReturn) {

			mThreeType = 1;
			mUserRequest.thirdLogin(LoginActivity.this, 1, sinaReturn.getUid(),
					sinaReturn.getAccess_token(), sinaReturn.getScreen_name(),
					sinaReturn.getProfile_image_url(), mUserLoginHandler);

		}

		public void onCommplete(QQReturnInfoEntity qqReturn) {
			mThreeType = 10;
			mUserRequest.thirdLogin(LoginActivity.this, 10, qqReturn.getUid(),
					qqReturn.getAccess_token(), qqReturn.getScreen_name(),
					qqReturn.getProfile_image_url(), mUserLoginHandler);

		}

	};

	/**
	 * The user row and the password row reuse one layout holding login_icon and login_edit, so
	 * each child is looked up inside its own row view rather than from the activity.
	 */
	private void initViews() {
		View userLayout = findViewById(R.id.user_layout);
		ImageView userIcon = (ImageView) userLayout
				.findViewById(R.id.login_icon);
		mUserEdit = (EditText) userLayout.findViewById(R.id.login_edit);
		mUserEdit.setHint(R.string.mt_user_hint);
		mUserEdit.setHintTextColor(Color.WHITE);
		mUserEdit.setTextColor(Color.WHITE);

		userIcon.setImageResource(R.drawable.mt_icon_user_new);
		View passwordLayout = findViewById(R.id.password_layout);
		ImageView passwordIcon = (ImageView) passwordLayout
				.findViewById(R.id.login_icon);
		passwordIcon.setImageResource(R.drawable.mt_icon_password_new);
		mPasswordEdit = (EditText) passwordLayout.findViewById(R.id.login_edit);
		// Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
		mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		mPasswordEdit.setHint(R.string.mt_password_hint);
		mPasswordEdit.setHintTextColor(Color.WHITE);
		mPasswordEdit.setTextColor(Color.WHITE);

		TextView passwordButton = (TextView) findViewById(R.id.login_password_text);
		// setFlags replaces all paint flags, so anti-aliasing is passed together with the
		// underline to keep it on.
		passwordButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		passwordButton.setOnClickListener(mSublineClickListener);

		TextView registerButton = (TextView) findViewById(R.id.login_register_text);
		registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		registerButton.setOnClickListener(mSublineClickListener);

		TextView loginButton = (TextView) findViewById(R.id.login_button);
		loginButton.setOnClickListener(mLoginButtonClickListener);
		loginButton.setText(R.string.mt_login_button);

		findViewById(R.id.login_sina)
				.setOnClickListener(mThreeButtonClickListener);
		findViewById(R.id.login_weixin)
				.setOnClickListener(mThreeButtonClickListener);
		findViewById(R.id.login_qq)
				.setOnClickListener(mThreeButtonClickListener);
	}
}
