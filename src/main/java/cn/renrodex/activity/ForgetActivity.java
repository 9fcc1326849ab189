/*
 * Sets a new password at the end of a reset flow. On tap, the two masked fields are checked in
 * turn, and the first failed check shows a toast and stops. When both pass and match, the new
 * password is sent with the telephone and verify code that the calling screen put in the intent
 * extras. On success a statistics event is recorded, RESULT_OK goes back to the caller, and the
 * screen closes.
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
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 忘记密码界面
 * 
 * 
 */
public class ForgetActivity extends HideEditActivity {
	private EditText mPasswordEdit;
	private EditText mConfirmPassEdit;
	private final UserRequest mUserRequest = new UserRequest();
	private AsyncHttpResponseHandler mUserForgetHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initTitle();
		initViews();
		initRequest();
	}

	private void initTitle() {
		View titleBar = findViewById(R.id.title_bar_layout);
		TextView commontitle = (TextView) titleBar.findViewById(R.id.title_text);
		commontitle.setText(R.string.mt_reset_title);
		// This screen has no title-bar action, so the right part is removed without keeping its
		// space.
		titleBar.findViewById(R.id.right_layout).setVisibility(View.GONE);
	}

	private void initViews() {
		View passwordLayout = findViewById(R.id.password_layout);
		ImageView icon = (ImageView) passwordLayout.findViewById(R.id.login_icon);
		icon.setImageResource(R.drawable.mt_icon_reg_password_new); // 设置logo
		mPasswordEdit = (EditText) passwordLayout.findViewById(R.id.login_edit);
		// Both fields use the password transformation, so typed characters show as dots.
		mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码带点
		mPasswordEdit.setHint(R.string.mt_password_hint); // 设置提示语
		mPasswordEdit.setHintTextColor(getResources().getColor(R.color.c5)); // 设置提示

		View confirmPassLayout = findViewById(R.id.confirm_password_layout);
		ImageView confirmPassIcon = (ImageView) confirmPassLayout.findViewById(R.id.login_icon);
		confirmPassIcon.setImageResource(R.drawable.mt_icon_confirm_password_new); // 设置logo
		mConfirmPassEdit = (EditText) confirmPassLayout.findViewById(R.id.login_edit);
		mConfirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码带点
		mConfirmPassEdit.setHint(R.string.mt_confirm_password_hint); // 设置提示语
		mConfirmPassEdit.setHintTextColor(getResources().getColor(R.color.c5)); // 设置提示

		// 找回密码
		TextView loginButton = (TextView) findViewById(R.id.login_button);
		loginButton.setOnClickListener(mLoginButtonClickListener);
		loginButton.setText(R.string.mt_confirm_button);
		
		onNextButtonChangeListener(loginButton, mPasswordEdit, mConfirmPassEdit);
	}

	private final View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取输入信息
			String passWord = mPasswordEdit.getText().toString().trim(); // 密码
			String confirmPassWord = mConfirmPassEdit.getText().toString().trim(); // 确认密码

			if (!PatternUtils.isPassword(passWord)) // 密码不合法
			{
				// The toast states the rule as 6–16 case-sensitive letters or digits. The check
				// itself lives in PatternUtils.isPassword.
				ToastUtils.show(ForgetActivity.this, "密码为6-16位数字、字母，区分大小写");
			} else if (!PatternUtils.isPassword(confirmPassWord)) // 确认密码不合法
			{
				ToastUtils.show(ForgetActivity.this, "密码为6-16位数字、字母，区分大小写");
			} else if (!confirmPassWord.equals(passWord)) // 密码不一致
			{
				ToastUtils.show(ForgetActivity.this, "两次密码不一致，请重新设置");
			} else {
				// Extras are read at click time. If the caller left one out, getStringExtra
				// returns null, and null is what gets sent.
				String telephone = getIntent().getStringExtra("telephone");
				String verifyCode = getIntent().getStringExtra("verifycode");
				mUserRequest.forgetPassWord(ForgetActivity.this, telephone, verifyCode, passWord, mUserForgetHandler);
			}
			
		}
	};

	private void initRequest() {
		// Only success is overridden. Failures fall to BaseResponseHandler's default handling, and
		// the screen stays open.
		mUserForgetHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json) {
				umStatistics(ForgetActivity.this, "clickmodify");
				// RESULT_OK tells the screen that started this one that the password was changed.
				setResult(RESULT_OK);
				finish();
			}
		};
	}
}
