/*
 * Phone verification step for either registration or password reset, chosen by the "forget" extra.
 * The time button checks the phone number, requests a code through UserRequest and starts a
 * 60-second countdown driven by Handler message 1. On success, the response's verifyCode is
 * DES-decrypted and stored as the code field's tag. The Next button compares the typed code with
 * that tag and opens ForgetActivity or RegisterActivity for a result. When that screen returns
 * RESULT_OK, this activity passes RESULT_OK back and finishes. A failed request ends the countdown
 * early through setTimeButtonClickable.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.response.UserVerifyResponse;
import cn.renrodex.util.DESEncryptUtil;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 绑定手机验证码
 */
public class BindActivity extends HideEditActivity {

    /**
     * Tag used when logging decryption errors.
     */
    protected static final String TAG = BindActivity.class.getSimpleName();

    /**
     * Matched in onActivityResult to recognize the return from the next step.
     */
    private static final int REQUESTCODE_NEXT = 1000;

    /**
     * True when the "forget" extra is true. It selects the forget title, the forget verify request
     * and ForgetActivity; otherwise the register title, the plain verify request and
     * RegisterActivity.
     */
    private boolean mForgetOrRegister;

    /** 输入手机号码输入框. */
    private EditText mPhoneEdit;

    /** 输入验证码输入框. */
    private EditText mCodeEdit;

    /** 时间按钮. */
    private TextView mTimeButton;

    /**
     * 个人用户验证码请求响应.
     */
    private AsyncHttpResponseHandler mUserVerifyHandler;

    /** 验证码TextWatcher. */
    private final TextWatcher mCodeTextWatcher = new TextWatcher() {

        /** {@inheritDoc} */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /** {@inheritDoc} */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /** {@inheritDoc} */
        @Override
        public void afterTextChanged(Editable s) {
            // This watcher is attached to the phone field, so the time button's state follows
            // whether the trimmed phone text is empty, not the code field.
            if (mPhoneEdit.getText().toString().trim().length() == 0) {
                mTimeButton.setTextColor(getResources().getColor(R.color.c5));
                mTimeButton.setClickable(false);
            } else {
                mTimeButton.setTextColor(Color.parseColor("#efb4bc"));
                mTimeButton.setClickable(true);
            }
        }
    };

    private final View.OnClickListener mSublineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_protocol_text) {
                Intent intent = new Intent(BindActivity.this, WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://www.app.example/mobile/agreement.html");
                startActivity(intent);
            }
        }

    };

    /** 登录按钮点击响应事件. */
    private final View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String telephone = mPhoneEdit.getText().toString().trim();
            String userCode = mCodeEdit.getText().toString().trim();
            // The tag holds the decrypted code from the last successful verify response. It is
            // null until a response arrives, so before then no typed code passes the check below.
            String code = (String) mCodeEdit.getTag();
            if (TextUtils.isEmpty(telephone)) {
                ToastUtils.show(BindActivity.this, "请输入手机号");
            } else if (!PatternUtils.isMobile(telephone)) {
                ToastUtils.show(BindActivity.this, "手机号码格式不正确，请重新输入");
            } else {
                if (code != null && code.equals(userCode)) {
                    // Ends any running countdown so the time button is reset by its next tick.
                    setTimeButtonClickable();
                    Intent intent = new Intent(BindActivity.this,
                            mForgetOrRegister ? ForgetActivity.class : RegisterActivity.class);
                    intent.putExtra("telephone", telephone);
                    intent.putExtra("verifycode", userCode);
                    // Started for a result so that a completed registration or reset can finish
                    // this screen as well.
                    startActivityForResult(intent, REQUESTCODE_NEXT);
                } else {
                    ToastUtils.show(BindActivity.this, "验证码不正确，请重新输入");
                }
            }
        }
    };

    /**
     * 时间按钮点击响应事件.
     */
    private final View.OnClickListener mTimeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            umStatistics(BindActivity.this,"clickcgetonfirm");
            String telephone = mPhoneEdit.getText().toString();
            if (TextUtils.isEmpty(telephone)) {
                ToastUtils.show(BindActivity.this, "请输入手机号");
            } else if (!PatternUtils.isMobile(telephone)) {
                ToastUtils.show(BindActivity.this, "手机号码格式不正确，请重新输入");
            } else {
                // The button stays disabled during the countdown; the handler makes it clickable
                // again when the counter reaches 0.
                v.setClickable(false);
                // The first tick is sent immediately: the counter goes from 60 to 59 and the label
                // shows "59s". After that there is one tick per second.
                mHandler.sendEmptyMessage(1);
                if (mForgetOrRegister) {
                    mUserRequest.userForgetVerify(BindActivity.this, telephone, mUserVerifyHandler);
                } else {
                    mUserRequest.userVerify(BindActivity.this, telephone, mUserVerifyHandler);
                }
            }
        }
    };

    /** 定时器注册验证码时的handler. */
    private final Handler mHandler = new Handler() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 drives the countdown. removeMessages clears any duplicate so at most
            // one tick stays queued. When a tick takes the counter from 1 to 0, the counter resets
            // to 60, the default label returns and the button becomes clickable.
            if (msg.what == 1) {
                mCounter--;
                mHandler.removeMessages(1);
                if (mCounter <= 0) {
                    mCounter = 60;
                    mTimeButton.setText(R.string.mt_code_button_nomal);
                    mTimeButton.setClickable(true);
                } else {
                    mTimeButton.setText(String.format("%1$ds", mCounter));
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        };

    };

    private final UserRequest mUserRequest = new UserRequest();

    /**
     * Countdown seconds left, shared by the handler and setTimeButtonClickable. It resets to 60
     * whenever a tick takes it to 0 or below.
     */
    private int mCounter = 60;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initIntent();
        initTitle();
        initViews();
        initRequests();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK are required before the result is passed back.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_NEXT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 初始化Intent数据.
     */
    private void initIntent() {
        // Defaults to false, which means the register flow.
        mForgetOrRegister = getIntent()
                .getBooleanExtra("forget", false);
    }

    /**
     * 初始化TitleBar布局.
     */
    private void initTitle() {
        View view = findViewById(R.id.title_bar_layout);
        TextView title = (TextView)view.findViewById(R.id.title_text);
        title.setText(mForgetOrRegister ? R.string.mt_forget_title : R.string.mt_register_title);
        // The title bar's right-hand area is not used on this screen.
        view.findViewById(R.id.right_layout).setVisibility(View.GONE);
    }

    /**
     * 初始化控件.
     */
    private void initViews() {
        View v = findViewById(R.id.phone_layout);
        ImageView phoneIcon = (ImageView)v.findViewById(R.id.login_icon);
        mPhoneEdit = (EditText)v.findViewById(R.id.login_edit);
        // The phone field accepts digits only.
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPhoneEdit.setHint(R.string.mt_phone_hint);
        mPhoneEdit.setHintTextColor(getResources().getColor(R.color.c5));
        phoneIcon.setImageResource(R.drawable.mt_icon_phone_new);

        v = findViewById(R.id.code_layout);
        ImageView icon = (ImageView)v.findViewById(R.id.login_icon);
        icon.setImageResource(R.drawable.mt_icon_key_new);
        mCodeEdit = (EditText)v.findViewById(R.id.login_edit);
        mCodeEdit.setHint(R.string.mt_code_hint);
        mCodeEdit.setHintTextColor(getResources().getColor(R.color.c5));

        mTimeButton = (TextView)findViewById(R.id.time_button);
        mTimeButton.setOnClickListener(mTimeButtonClickListener);
        // The button starts grey and disabled until the watcher sees phone text.
        mTimeButton.setTextColor(Color.GRAY);
        mTimeButton.setClickable(false);
        mPhoneEdit.addTextChangedListener(mCodeTextWatcher);

        TextView loginButton = (TextView)findViewById(R.id.login_button);
        loginButton.setOnClickListener(mLoginButtonClickListener);
        loginButton.setText(R.string.mt_next_button);
        onNextButtonChangeListener(loginButton, mPhoneEdit, mCodeEdit);

        TextView mProtocolText = (TextView)findViewById(R.id.login_protocol_text);
        // Underlines the protocol link; a click opens it in WebActivity.
        mProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mProtocolText.setOnClickListener(mSublineClickListener);
    };

    /**
     * 请求数据处理.
     */
    private void initRequests() {
        // One handler serves both the forget and the register verify requests.
        mUserVerifyHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String content) {
                UserVerifyResponse response = GsonUtils.fromJson(content,
                        UserVerifyResponse.class);
                // If decryption throws, the error is logged and the tag is set to this initial
                // value.
                String result = "";
                try {
                    result = DESEncryptUtil.getInstance().DecryStrHex(response.data.verifyCode,
                            "UTF-8");
                } catch (Exception e) {
                    LogUtils.logE(TAG, "DecryStrHex", e);
                }
                mCodeEdit.setTag(result);
                ToastUtils.show(BindActivity.this, "验证码已发送");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // Network-level failures get the base handling and then end the countdown so the
                // user can request again.
                super.onFailure(statusCode, headers, responseBody, error);
                setTimeButtonClickable();
            }

            @Override
            public void onFailure(int code) {
                // Server code 210 shows its own message instead of the base handler's; every
                // failure code ends the countdown.
                if (code == 210) {
                    ToastUtils.show(BindActivity.this, "该账号暂未注册");
                } else {
                    super.onFailure(code);
                }
                setTimeButtonClickable();
            }

        };
    }

    /**
     * Acts only while a tick is queued. Setting the counter to -1 makes the next tick decrement it
     * to -2, which falls into the reset branch. If no tick is queued, nothing changes.
     */
    private void setTimeButtonClickable() {
        if (mHandler.hasMessages(1)) {
            mCounter = -1;
        }
    }
}
