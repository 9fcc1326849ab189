/*
 * Registration screen with fields for a nickname, a password and a password confirmation. Tapping
 * the button checks the three fields. If all checks pass, a registration request is sent with the
 * ids held by MTApplication, the "telephone" and "verifycode" extras of the launching Intent, the
 * nickname and the password. On success the JSON body is parsed into a UserResponse and passed to
 * UserHandler, a statistics event is recorded, RESULT_OK is set and the screen finishes.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class RegisterActivity extends HideEditActivity {

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private EditText mConfirmPassEdit;

	private AsyncHttpResponseHandler mUserRegistHandler;

	private UserHandler mUserHandler;

	/**
	 * The checks run in order and stop at the first failure with a toast: nickname pattern,
	 * password pattern, confirmation pattern, then equality. A request is sent only when all four
	 * pass. Input is trimmed first, so leading or trailing spaces don't count.
	 */
	private final View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			final String userName = mUserNameEdit.getText().toString()
					.trim();
			final String passWord = mPasswordEdit.getText().toString()
					.trim();
			final String confirmPassWord = mConfirmPassEdit.getText().toString()
					.trim();

			if (!PatternUtils.isNickName(userName)) {
                ToastUtils.show(RegisterActivity.this, "昵称为2-16位汉字、数字、字母");
                return;
            }
			
			if (!PatternUtils.isPassword(passWord)) {
				ToastUtils.show(RegisterActivity.this, "密码为6-16位数字、字母，区分大小写");
				return;
			}

			if (!PatternUtils.isPassword(confirmPassWord)) {
				ToastUtils.show(RegisterActivity.this, "密码为6-16位数字、字母，区分大小写");
				return;
			}
			
			// For example, "abc123" and "abc124" both pass the pattern checks but are stopped
			// here.
			if (!confirmPassWord.equals(passWord)) {
				ToastUtils.show(RegisterActivity.this, "两次密码不一致，请重新设置");
				return;
			}

			final UserRequest userRequest  = mUserRequest;

			final MTApplication application = MTApplication.getInstance();
			// The extras must come from the Intent that opened this screen; getStringExtra returns
			// null for a missing key.
			userRequest.userRegist(RegisterActivity.this, application.mUserId, application.mChannelId,
					getIntent().getStringExtra("telephone"),
					getIntent().getStringExtra("verifycode"), userName, passWord, mUserRegistHandler);

		}
	};

	/**
	 * This is a field initializer, so it is set when the activity is constructed, before any click
	 * can read it in the listener above.
	 */
	private final UserRequest mUserRequest = new UserRequest();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitle();
		initViews();
		initRequest();
	}

	private void initTitle() {
		final View titleBar = findViewById(R.id.title_bar_layout);
		TextView titleText = (TextView) titleBar.findViewById(R.id.title_text);
		titleText.setText(R.string.mt_register_title);
		titleBar.findViewById(R.id.right_layout).setVisibility(View.GONE);
	}


	private void initViews() {
		View userNameLayout, passwordLayout, comfirmPasswordLayout;
		userNameLayout = findViewById(R.id.username_layout);
		// All three layouts use the same child ids, login_icon and login_edit, so each lookup is
		// made inside its own parent layout.
		ImageView userIcon = (ImageView) userNameLayout.findViewById(R.id.login_icon);
		mUserNameEdit = (EditText) userNameLayout.findViewById(R.id.login_edit);
		mUserNameEdit.setHint(R.string.mt_username_hine);
		mUserNameEdit.setHintTextColor(getResources().getColor(R.color.c5));
		userIcon.setImageResource(R.drawable.mt_icon_reg_user_new);
		
		passwordLayout = findViewById(R.id.password_layout);
		((ImageView)passwordLayout.findViewById(R.id.login_icon)).setImageResource(R.drawable.mt_icon_reg_password_new);
		mPasswordEdit = (EditText) passwordLayout.findViewById(R.id.login_edit);
		mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mPasswordEdit.setHint(R.string.mt_password_hint);
		mPasswordEdit.setHintTextColor(getResources().getColor(R.color.c5));
		
		comfirmPasswordLayout = findViewById(R.id.confirm_password_layout);
		((ImageView)comfirmPasswordLayout.findViewById(R.id.login_icon)).setImageResource(R.drawable.mt_icon_confirm_password_new);
		mConfirmPassEdit = (EditText) comfirmPasswordLayout.findViewById(R.id.login_edit);
		mConfirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mConfirmPassEdit.setHint(R.string.mt_confirm_password_hint);
		mConfirmPassEdit.setHintTextColor(getResources().getColor(R.color.c5));
		
		final TextView loginButton = (TextView) findViewById(R.id.login_button);
		loginButton.setOnClickListener(mLoginButtonClickListener);
		loginButton.setText(R.string.mt_register_button);
		
		onNextButtonChangeListener(loginButton, mUserNameEdit, mPasswordEdit, mConfirmPassEdit);
	}
	
	private void initRequest() {
		// Created before mUserRegistHandler, whose onSuccess passes the parsed response to it.
		mUserHandler = new UserHandler(this);
		mUserRegistHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
            	umStatistics(RegisterActivity.this, "clickconfirmsignup");
                final UserResponse response = GsonUtils.fromJson(content,
                		UserResponse.class);
                mUserHandler.handleResponse(response);
                
                // The result is set before finish so the activity that opened this one receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } 
        };
	}

}
