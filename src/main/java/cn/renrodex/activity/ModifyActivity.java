/*
 * Password-change screen: three masked fields take the old, new and confirmation passwords, and
 * the button validates them locally before sending a change request with the inherited login key.
 * The handler built in initRequest shows a success dialog that can only be closed through its
 * button. That button returns RESULT_OK to the caller and finishes. A failed check shows a toast
 * and sends nothing.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class ModifyActivity extends HideEditPaneActivity {
    private final UserRequest mUserRequest = new UserRequest();

    private EditText mOldEdit;

    private EditText mNewEdit;

    private EditText mCondfirmEdit;

    /**
     * Built in initRequest during onCreate, so it already exists when the button can first be
     * clicked.
     */
    private AsyncHttpResponseHandler mUserModifyPassWordHandler;

    /**
     * Assigned only after a successful change. The dialog's own button reads it, which works
     * because that listener can run only after DialogUtils.show has returned and this field is
     * set.
     */
    private Dialog mDialog;
    
    /**
     * The statistics event is recorded on every click, even when validation stops the request.
     */
    private final View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userMoidfy();
            statistics(ModifyActivity.this, "clickensuremodifypassword");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        
        initRequest();
        initTitle();
        initViews();
    }

    private void initRequest() {
        mUserModifyPassWordHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                mDialog = DialogUtils.show(ModifyActivity.this, "密码修改成功，请重新登录", true, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }

                });
                // Back key and outside touches are both disabled, so after a successful change the
                // caller always receives RESULT_OK through the dialog button.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
            }
        };
    }

    private void initTitle() {
        final View rootView = findViewById(R.id.title_bar_layout);
        TextView titleText = (TextView)rootView.findViewById(R.id.title_text);
        titleText.setText(R.string.mt_modify_title);
    }

    private void initViews() {
        // The three rows reuse one layout, so each row's icon and edit box are found inside its
        // own container by the same ids.
        View oldLayout = findViewById(R.id.old_layout);
        ImageView oldIcon = (ImageView)oldLayout.findViewById(R.id.login_icon);
        oldIcon.setImageResource(R.drawable.mt_icon_reg_password_new);
        mOldEdit = (EditText) oldLayout.findViewById(R.id.login_edit);
        mOldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mOldEdit.setHint(R.string.mt_old_hint);
        mOldEdit.setHintTextColor(this.getResources().getColor(R.color.c5));
        
        View newLayout = findViewById(R.id.new_layout);
        ImageView newIcon = (ImageView)newLayout.findViewById(R.id.login_icon);
        newIcon.setImageResource(R.drawable.mt_icon_reg_password_new);
        mNewEdit = (EditText) newLayout.findViewById(R.id.login_edit);
        mNewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewEdit.setHint(R.string.mt_new_hint);
        mNewEdit.setHintTextColor(this.getResources().getColor(R.color.c5));
        
        View confirmLayout = findViewById(R.id.confirm_layout);
        ImageView confirmIcon = (ImageView)confirmLayout.findViewById(R.id.login_icon);
        confirmIcon.setImageResource(R.drawable.mt_icon_confirm_password_new);
        mCondfirmEdit = (EditText) confirmLayout.findViewById(R.id.login_edit);
        mCondfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mCondfirmEdit.setHint(R.string.mt_confirm_hint);
        mCondfirmEdit.setHintTextColor(this.getResources().getColor(R.color.c5));

        TextView loginButton = (TextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(mLoginButtonClickListener);
        loginButton.setText(R.string.mt_modify_button);

        onNextButtonChangeListener(loginButton,mOldEdit,mNewEdit,mCondfirmEdit);

    }
    
    private void userMoidfy() {
        // Values are trimmed, so leading or trailing spaces never count toward what is checked or
        // sent.
        final String passWord = mOldEdit.getText().toString().trim();
        final String newPassWord = mNewEdit.getText().toString().trim();
        final String confirmWord = mCondfirmEdit.getText().toString().trim();
        
        // Checks run in order: old, new, confirmation, then equality. The first failure shows its
        // toast and returns, so at most one message appears per click. For example, "abc12345" and
        // "abc12346" may each pass the format check but still stop at the equality test.
        if (!PatternUtils.isPassword(passWord)) {
            ToastUtils.show(this, "密码为6-16位数字、字母，区分大小写");
            return;
        }
        if (!PatternUtils.isPassword(newPassWord)) {
            ToastUtils.show(this, "密码为6-16位数字、字母，区分大小写");
            return;
        }
        if (!PatternUtils.isPassword(confirmWord)) {
            ToastUtils.show(this, "密码为6-16位数字、字母，区分大小写");
            return;
        }
        if (!confirmWord.equals(newPassWord)) {
            ToastUtils.show(this, "两次密码不一致，请重新设置");
            return;
        }
        // Only the old and new values are sent; the confirmation is used only for the local match.
        mUserRequest.modifyPassWord(this, mLoginKey, passWord, newPassWord, mUserModifyPassWordHandler);
    }

}
