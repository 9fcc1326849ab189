/*
 * Screen for changing the user's nickname. If the intent's "type" extra is "nickname", it shows a
 * hint about allowed length and characters. The right button checks the edited text with
 * PatternUtils.isNickName and, if it passes, sends it through UserRequest.updateMtcMember. On
 * success the text goes back to the caller as the "text" extra with RESULT_OK and the screen
 * closes; otherwise a toast appears. initRequest runs in onCreate so the handler exists before any
 * click.
 */
package cn.renrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.renrodex.activity.base.EditTextActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 修改昵称界面
 */
public class NicknameActivity extends EditTextActivity {

    private static final String TAG = NicknameActivity.class.getSimpleName();

    private 	AsyncHttpResponseHandler mModifyNickNameHandler;

    private final UserRequest mUserRequest = new UserRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        String type=intent.getStringExtra("type");
        // Comparing from the literal keeps a missing extra from throwing; any other type leaves
        // the hint as the base screen set it.
        if("nickname".equals(type)){
            mHintText.setText("4-32位字符，数字、字母或汉字");
        }
        initRequest();
    }

    @Override
    public void onRightButtonClick(View view) {
        String text=mEditText.getText().toString();
        // Text that fails the pattern only shows a toast, so no request is sent.
        if(PatternUtils.isNickName(text)){
            mUserRequest.updateMtcMember(this, mLoginKey,text,-1,NULL,NULL,
                    NULL,NULL,NULL,NULL,NULL,NULL, mModifyNickNameHandler);
        }else {
            ToastUtils.show(this,"昵称不正确，请重新输入");
        }
    }

    private void initRequest() {
        mModifyNickNameHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String data) {
                Intent intent=new Intent();
                // Reads the edit box again when the response arrives, so the returned text is
                // whatever the box holds at that moment.
                intent.putExtra("text",mEditText.getText().toString());
                setResult(Activity.RESULT_OK,intent);
                ToastUtils.show(NicknameActivity.this, "修改成功");
                finish();
            }

            @Override
            public void onFailure(int msgCode) {
                // The base failure handling runs first, then the extra toast.
                super.onFailure(msgCode);
                ToastUtils.show(NicknameActivity.this, "修改失败");
            }
        };
    }
}
