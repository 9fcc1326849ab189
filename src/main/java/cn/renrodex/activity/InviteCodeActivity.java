/*
 * Lets the user enter a six-character invite code, verify it with the server and then go on to the
 * main screen. The close, verify and rule views share one click listener. Verify runs
 * checkInviteCode, which sends the code through mInviteRequest with mInviteHandler; that handler's
 * success callback parses the reply and passes it to update. An accepted code marks the
 * application as invited and opens a dialog whose buttons both lead to MainActivity. onCreate must
 * call initViews before setModel, because setModel attaches listeners to the views that initViews
 * finds.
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

public class InviteCodeActivity extends HideEditActivity{
	/**
	 * Set by initRequest during onCreate and reused for every verification request.
	 */
	private AsyncHttpResponseHandler mInviteHandler;
	//验证码关闭按钮
	private TextView mCloseButton;
	//验证码输入框
	private EditText mInviteCode;
	private Button mVerifyButton;
	private Dialog mDialog;
	//邀请规则查看按钮
	private TextView mCheckRule;
	/**
	 * 邀请码请求
	 */
	private InviteRequest mInviteRequest = new InviteRequest();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
        initTitle();
		initViews();
		setModel();
		initRequest();
	}
	
    /**
     * Trims whitespace and accepts exactly six characters. An empty string shows the enter-code
     * toast, any other length such as 5 or 7 shows the incorrect toast, and only a 6-character
     * code is sent.
     */
    private void checkInviteCode(){
    	String code =mInviteCode.getText().toString().trim();
    	if(code.length()==0){
    		ToastUtils.show(this, "请输入验证码");
    	}else if(code.length()<6||code.length()>6){
    		ToastUtils.show(this, "验证码不正确");
    	}else{
    		// mLoginKey is not declared here and comes from the superclass.
    		mInviteRequest.verifyIniteCode(this, mLoginKey, code, mInviteHandler);
    	}
    }
    
    private void showDialog(){
    	mDialog = DialogUtils.showNoTitleDialog(this,"前往抽奖", "进入陪伴",
    	"验证成功，恭喜你获得一次抽取演唱会门票的机会！",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MainActivity is started for both buttons. For the left button, ShareWebActivity
				// is started after it so it sits on top; then the dialog and this screen close.
				startActivity(new Intent(InviteCodeActivity.this,MainActivity.class));
				if(v.getId()==R.id.left_button){
					startActivity(new Intent(InviteCodeActivity.this,ShareWebActivity.class).putExtra("url", "http://t.ticketsite.example/prize/PrizeAction.do"));
				}
				mDialog.dismiss();	
				finish();
			}
		});
    
    }
	private void update(InviteResponse response){

		Invite invite = response.data;
		// isInvited 0 with isUsed 0 shows an input-error toast. isInvited 0 with any non-zero
		// isUsed records setInvited(1) and shows the success dialog. Any non-zero isInvited shows
		// the invalid-code toast.
		if (invite.isInvited==0) {
 	
			if(invite.isUsed==0){
				ToastUtils.show(this, "验证码输入错误");
			}else{
				MTApplication.getInstance().setInvited(1);
				showDialog();
			}
		} else {
			ToastUtils.show(this, "无效的验证码");
		}
	}
	private void initRequest() {
		mInviteHandler = new BaseResponseHandler(this){
			@Override
			public void onSuccess(String json) {
				// Parses the JSON body into an InviteResponse and hands it to update.
				update(GsonUtils.fromJson(json, InviteResponse.class));	
			}

		};

	}
	View.OnClickListener mOncClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id== R.id.invite_close_button) {
				startActivity(new Intent(InviteCodeActivity.this,MainActivity.class));
				finish();
			} else if(id == R.id.invite_code_verify){
				checkInviteCode();
			}else if(id == R.id.invite_check_action_rule){
				startActivity(new Intent(InviteCodeActivity.this,ShareWebActivity.class).
						putExtra("url", "http://t.ticketsite.example/invite/inviteAction.do?_action=introduce"));
			}
		}
	};
	private void setModel() {
		mCloseButton.setOnClickListener(mOncClickListener);	
		mVerifyButton.setOnClickListener(mOncClickListener);
		mCheckRule.setOnClickListener(mOncClickListener);
	}
	private void initViews() {
		mCloseButton = (TextView) findViewById(R.id.invite_close_button);
		mInviteCode=(EditText) findViewById(R.id.invite_code);
		mVerifyButton=(Button) findViewById(R.id.invite_code_verify);
		mCheckRule = (TextView) findViewById(R.id.invite_check_action_rule);
	}
	private void initTitle() {
		findViewById(R.id.layout_title).setVisibility(View.GONE);
	}
	/**
	 * Back acts like the close button: it opens MainActivity and finishes this screen instead of
	 * returning to the previous one.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this,MainActivity.class));
		finish();
	}
	
}
