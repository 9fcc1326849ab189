/*
 * Screen where the user types an invite code and submits it to the server. Tapping verify checks
 * the trimmed input locally, then sends it with mLoginKey through InviteRequest. The reply goes to
 * the handler built in initRequest, which parses the JSON into an InviteResponse and passes it to
 * update. On success, update sets the app-wide invited flag and opens a dialog; either dialog
 * button then closes this screen.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.invite.InviteRequest;
import cn.renrodex.api.invite.model.Invite;
import cn.renrodex.api.invite.response.InviteResponse;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 提交邀请码
 * 完成邀请码的验证功能，验证成功后保存该用户已验证
 */
public class VerifyInviteCodeActivity extends HideEditActivity {

	private TextView mTitle;
	private TextView mCloseButton; //隐藏close按钮
	private EditText mInviteCode;
	private Button mVerifyButton;
	private TextView mCheckRule;
	
	private Dialog mDialog;//验证成功后的弹框
	
	private AsyncHttpResponseHandler mVerifyInviteHandler;
	/**
	 * One request object is reused for every verify tap.
	 */
	private InviteRequest mVerifyInviteRequest = new InviteRequest();
	
	View.OnClickListener mOncClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Only these two view ids get this listener, in setModel.
			case R.id.invite_code_verify:
				checkInviteCode();//验证邀请码
				break;
			case R.id.invite_check_action_rule:
				startActivity(new Intent(VerifyInviteCodeActivity.this, ShareWebActivity.class).putExtra("url", "http://t.ticketing.example/invite/inviteAction.do?_action=introduce"));//活动说明
				break;
			}
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		// setModel uses the views found by initTitle and initViews, so those two must run first.
		initTitle();
		initViews();
		setModel();
		// The handler is assigned here, before any tap can reach checkInviteCode and pass it to
		// the request.
		initRequest();
		
		
	}
    
    /**
     * 显示弹框提醒
     */
    private void showDialog() {
    	mDialog = DialogUtils.showNoTitleDialog(this, "前往抽奖", "放弃抽奖", "验证成功，恭喜你获得一次抽取演唱会门票的机会！", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.left_button:
					startActivity(new Intent(VerifyInviteCodeActivity.this, ShareWebActivity.class).putExtra("url", "http://t.ticketing.example/prize/PrizeAction.do"));
					break;
				}
				// Both buttons dismiss the dialog and finish the activity; only the left one also
				// opens the prize page first.
				mDialog.dismiss();
				finish();
			}
			
		});
    }
    
    /**
     * 验证邀请码
     */
    private void checkInviteCode() {
    	String inviteCode = mInviteCode.getText().toString().trim();
    	if(inviteCode.length() == 0) {
    		ToastUtils.show(this, "请输入验证码");
    	} else if(inviteCode.length() >= 6 && inviteCode.length() <= 6) {
    		mVerifyInviteRequest.verifyIniteCode(VerifyInviteCodeActivity.this, mLoginKey, inviteCode, mVerifyInviteHandler);
    	} else {
    		ToastUtils.show(this, "验证码不正确");
    	}
    	
    }
    
    /**
     * 处理验证结果，成功获得抽奖机会时弹出框
     */
    private void update(InviteResponse response) {
    	Invite invite = response.data;
    	// The two flags give three outcomes: isInvited 0 with isUsed 0 shows an error toast,
    	// isInvited 0 with nonzero isUsed counts as success, and any nonzero isInvited shows an
    	// invalid-code toast.
    	if(invite.isInvited == 0) {
    		if(invite.isUsed == 0) {
    			ToastUtils.show(VerifyInviteCodeActivity.this, "验证码输入错误");
    		} else {
    			MTApplication.getInstance().setInvited(1);
    			showDialog();
    		}
    	} else {
    		ToastUtils.show(VerifyInviteCodeActivity.this, "无效的验证码");
    	}

    }
	
	private void initRequest() {
		mVerifyInviteHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				// Only the raw success body is handled here; the results of other requests are
				// left to BaseResponseHandler.
				InviteResponse response = GsonUtils.fromJson(content, InviteResponse.class);
                update(response);
			}
			
		};
	}

	private void setModel() {
		mTitle.setText("验证邀请码");
		mVerifyButton.setOnClickListener(mOncClickListener);
		mCheckRule.setOnClickListener(mOncClickListener);
	}

	private void initViews() {
		mCloseButton = (TextView) findViewById(R.id.invite_close_button);
		// The close button in the layout is hidden on this screen.
		mCloseButton.setVisibility(View.GONE);
		mInviteCode = (EditText) findViewById(R.id.invite_code);
		mVerifyButton = (Button) findViewById(R.id.invite_code_verify);
		mCheckRule = (TextView) findViewById(R.id.invite_check_action_rule);
	}

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.title_text);
	}
}
