/*
 * Lets a logged-in user change their password. onCreate sets up the response handler, the title
 * bar and the input fields. A tap on the modify button checks both entered passwords and, only if
 * both pass, sends them with mLoginKey through UserRequest. A successful response reports
 * RESULT_OK and closes the activity, while a failed check only shows a toast and sends nothing.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.EditsLayoutUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ModifyPasswordActivity extends ModelActivity {

    private final UserRequest mUserRequest = new UserRequest();
    private AsyncHttpResponseHandler mUserModifyPassWordHandler;
    /**
     * EditsLayoutUtils.fillEditsLayout fills this map in initContent, and userMoidfy later looks
     * up the fields under the keys "lock" and "phone", so those keys must be present before the
     * button is tapped.
     */
    private final HashMap<String, EditText> mEdits = new HashMap<String, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        // initRequest runs before initContent, so the handler already exists by the time the
        // button can start a request.
        initRequest();
        initTitle();
        initContent();
        MobclickAgent.onEvent(this, "changepassword");
    }

    private void initRequest() {
        mUserModifyPassWordHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                // Only the success path sets RESULT_OK here; failures go to the callbacks that
                // BaseResponseHandler itself provides.
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    private void initTitle() {
        getTitleText().setText(R.string.modify_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButton().setVisibility(View.INVISIBLE);
    }

    private void initContent() {
        LinearLayout editsLayout = (LinearLayout) findViewById(R.id.edit_layout);
        String[] editNames = getResources().getStringArray(R.array.modify_eidt);
        EditsLayoutUtils.fillEditsLayout(this, editsLayout, editNames, mEdits);
        findViewById(R.id.modify_button).setOnClickListener(mButtonClickListener);
    }

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.modify_button:
                    userMoidfy();
                    break;

                default:
                    break;
            }
        }
    };

    private void userMoidfy() {
        EditText newPasswordEdit = mEdits.get("lock");
        EditText oldPasswordEdit = mEdits.get("phone");
        // The "phone" field holds the current password, the "lock" field the new one
        String passWord = oldPasswordEdit.getText().toString();
        String newPassWord = newPasswordEdit.getText().toString();
        // The current password is checked first, so when both are invalid the toast is about that
        // one; both checks show the same message, which asks for 6 to 16 digits, symbols and
        // letters.
        if (!PatternUtils.isPassword(passWord)) {
            ToastUtils.show(this, "请设置密码，6-16位数字、符号和字母");
        } else if (!PatternUtils.isPassword(newPassWord)) {
            ToastUtils.show(this, "请设置密码，6-16位数字、符号和字母");
        } else {
            // Both passwords are sent exactly as typed, and nothing checks whether the new one
            // differs from the current one.
            mUserRequest.modifyPassWord(this, mLoginKey, passWord, newPassWord, mUserModifyPassWordHandler);
        }
    }
}
