/*
 * Completes sign-up for a user whose telephone and verification code arrive as extras on the
 * starting intent. The user enters a nickname and a password, and once both pass validation they
 * are sent through UserRequest.userRegist together with the app's user and channel ids. A
 * successful response is passed to UserManager.handleSuccess, then RESULT_OK is set and the
 * activity closes. The right title button would open BindActivity, but initTitle makes it
 * invisible.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.EditsLayoutUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserManager;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegistActivity extends ModelActivity {

    /**
     * mUserId and mChannelId are copied from MTApplication once in initRequest, so later changes
     * to the application's values are not seen by this screen.
     */
    private String mUserId;
    private String mChannelId;
    /**
     * If the starting intent lacks the "telephone" or "verifycode" extra, the field stays null and
     * is passed to userRegist unchanged.
     */
    private String mTelephone;
    private String mVerifyCode;
    private UserManager mUserManager;
    private final UserRequest mUserRequest = new UserRequest();
    private BaseResponseHandler mUserRegistHandler;
    private final HashMap<String, EditText> mEdits = new HashMap<String, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initIntent();
        initRequest();
        initTitle();
        initContent();
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        startActivity(new Intent(this, BindActivity.class));
    }

    private void initIntent() {
        mTelephone = getIntent().getStringExtra("telephone");
        mVerifyCode = getIntent().getStringExtra("verifycode");
    }

    private void initRequest() {
        mUserId = MTApplication.getInstance().mUserId;
        mChannelId = MTApplication.getInstance().mChannelId;
        mUserManager = new UserManager(this);
        mUserRegistHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                // The raw response JSON goes to UserManager before the result is set and the
                // activity finishes.
                mUserManager.handleSuccess(json);
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    private void initTitle() {
        getTitleText().setText(R.string.regist_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        // With the right button invisible, onRightButtonClick is reachable only if something makes
        // the button visible again.
        getRightButton().setVisibility(View.INVISIBLE);
    }

    private void initContent() {
        LinearLayout editsLayout = (LinearLayout) findViewById(R.id.edit_layout);
        String[] editNames = getResources().getStringArray(R.array.regist_eidt);
        EditsLayoutUtils.fillEditsLayout(this, editsLayout, editNames, mEdits);
        findViewById(R.id.regist_button).setOnClickListener(mButtonClickListener);
    }

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.regist_button:
                    userRegist();
                    break;

                default:
                    break;
            }
        }
    };

    private void userRegist() {
        EditText passwordEdit = mEdits.get("lock");
        // Like the password, the nickname field is found under a key from the shared edits layout,
        // so it depends on the regist_eidt array producing a "phone" entry.
        EditText nicknameEdit = mEdits.get("phone");
        // The "phone" field holds the nickname here
        String userName = nicknameEdit.getText().toString();
        String passWord = passwordEdit.getText().toString();
        // The nickname is checked first, against a message asking for 4 to 32 digits, letters and
        // Chinese characters, and the password is checked only after it passes.
        if (!PatternUtils.isNickName(userName)) {
            ToastUtils.show(this, "请设置昵称，4-32位数字、字母和汉字");
        } else if (!PatternUtils.isPassword(passWord)) {
            ToastUtils.show(this, "请设置密码，6-16位数字、符号和字母");
        } else {
            // The analytics event fires only when both checks pass, just before the request is
            // sent.
            MobclickAgent.onEvent(this,"clickconfirmsignup");
            mUserRequest.userRegist(this, mUserId, mChannelId, mTelephone, mVerifyCode, userName, passWord, mUserRegistHandler);
        }
    }
}
