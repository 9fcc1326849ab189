/*
 * Edits one text value of the signed-in member, set up from intent extras (title, text, lines,
 * hint, type). Pressing the title bar's right button saves the value through
 * UserRequest.updateMtcMember, and the type extra decides which member field carries the new text.
 * On a successful response the trimmed text goes back to the caller under the "text" extra with
 * RESULT_OK, and the screen closes. A watcher caps input at 100 characters.
 */
package cn.renrodex.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleEditHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

public class EditTextActivity extends HideEditActivity {
	public EditText mEditText;
	/**
	 * Trimmed text captured at save time; the success callback reads it later, so it must be set
	 * before the request goes out.
	 */
	private String mText;
	public String mType;
	public TextView mHintText;
	private AsyncHttpResponseHandler mModifyHandler;
	private UserRequest mUserRequest = new UserRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);
		initTitle();
		initContent();
		initRequest();
	}

	private void initRequest() {
		mModifyHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(final String json) {
				Intent data = new Intent();
				data.putExtra("text", mText);
				setResult(Activity.RESULT_OK, data);
				ToastUtil.showToast(EditTextActivity.this, "修改成功");
				finish();
			}

			@Override
			public void onFailure(final int code) {
				super.onFailure(code);
				ToastUtil.showToast(EditTextActivity.this, "修改失败");
			}
		};
	}

	@Override
	public void onRightButtonClick(final View v) {
		super.onRightButtonClick(v);
		// Trimming means leading and trailing spaces are neither sent nor returned. Types other
		// than sign, qq, weibo or star send no request at all.
		mText = mEditText.getText().toString().trim();
		if (check(mText)) {
			if ("sign".equals(getIntent().getStringExtra("type"))) {
				// Every field but the edited one is passed as the NULL marker and -1 fills the int
				// slot, so the type only selects which string slot receives mText.
				mUserRequest.updateMtcMember(this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, mText, NULL, NULL, NULL, mModifyHandler);
			} else if ("qq".equals(mType)) {
				mUserRequest.updateMtcMember(this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, NULL, mText, NULL, NULL, mModifyHandler);
			} else if ("weibo".equals(mType)) {
				mUserRequest.updateMtcMember(this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, NULL, NULL, mText, NULL, mModifyHandler);
			} else if ("star".equals(mType)) {
				mUserRequest.updateMtcMember(this, mLoginKey, NULL, -1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, mText, mModifyHandler);
			}
		}
	}

	/**
	 * Accepts every value here; a subclass can override it and return false to stop the request.
	 */
	public boolean check(String text) {
		return true;
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText(getIntent().getStringExtra("title"));
		CompactUtils.getRightButtonText(this).setText(R.string.save);
	}

	private void initContent() {
		String text = getIntent().getStringExtra("text");
		int lines = getIntent().getIntExtra("lines", 1);
		String hint = getIntent().getStringExtra("hint");
		mType = getIntent().getStringExtra("type");
		View closeButton = findViewById(R.id.close_button);
		closeButton.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
		mEditText = (EditText) findViewById(R.id.edit);
		mEditText.setHint(hint);
		mEditText.setHintTextColor(getResources().getColor(R.color.c5));
		mEditText.setText(text);
		// Puts the cursor after any prefilled text, or at 0 when it is empty.
		mEditText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
		mEditText.setLines(lines);
		// A single line is centred vertically, while more lines start at the top-left like a text
		// area.
		mEditText.setGravity(lines == 1 ? Gravity.CENTER_VERTICAL : Gravity.TOP | Gravity.LEFT);
		mEditText.addTextChangedListener(new SimpleEditHandler(mEditText, closeButton));
		mEditText.addTextChangedListener(mWatcher);
		mHintText = (TextView) findViewById(R.id.hintText);
		if ("sign".equals(getIntent().getStringExtra("type"))) {
			mHintText.setText("签名内容，最多100个汉字");
		}
	}
	private final TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			// Acts only over the limit. Truncating with setText fires this watcher again, but the
			// text is then exactly 100 long, so the second pass returns at once. For example,
			// pasting 120 characters keeps the first 100 with the cursor at 100.
			if (s==null||s.length()<=100)
			    return;
				ToastUtils.show(EditTextActivity.this, "到达字数上限100");
				mEditText.setText(s.subSequence(0, 100));
				mEditText.setSelection(100);
		}
	};
}
