/*
 * Collects comment text and submits it through one of four requests, chosen by extras read in
 * initIntent: a timeline comment, a timeline correction, a topic comment, or a typed topic
 * comment. The title, hint and button label follow the same extras. A text watcher enables the
 * submit button only while text is present. One shared response handler reports success, sets
 * RESULT_OK and closes the screen.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.renrodex.R;
import cn.renrodex.activity.base.HideEditActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.util.OperationUtil;
import cn.renrodex.util.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AddCommentActivity extends HideEditActivity {
	public static final String TAG = AddCommentActivity.class.getSimpleName();
	private EditText mContentEdit;

	private final TopicRequest mTopicRequest = new TopicRequest(); 
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest(); 
	
	private int mType;
	private long mSourecId;
	private long mQuoteCommentId;
	
	private AsyncHttpResponseHandler mAddCommentHandler;
	
	private int mTimeLineType;//1为评论,2为时间轴纠错
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment_new);
		
		initIntent();
		// The handler must exist before any submit. initContent must come before initTitle, which
		// sets the hint on mContentEdit for corrections.
		initRequest();
		initContent();
		initTitle();
	}
	
	@Override
	public void onRightButtonClick(View v)
	{
		addComment();
	}
	
	private void initIntent()
	{
		Intent intent = getIntent();
		
		// Defaults mark absent extras: -1 for type and timeline type, and 0 for no quoted comment.
		mType = intent.getIntExtra("type", -1);
		mSourecId = intent.getLongExtra("sourceid", -1L);
		mQuoteCommentId = intent.getLongExtra("quoteCommentId", 0L);
		mTimeLineType = intent.getIntExtra("timeLineType", -1);
	}
	
	private void initRequest() {
		mAddCommentHandler = new BaseResponseHandler(this) {
			
			@Override
			public void onSuccess(String content) {

				ToastUtils.show(AddCommentActivity.this, mTimeLineType == 2 ? "提交成功" : "评论成功");
				setResult(RESULT_OK);
				finish();
				// Only timeline comments and corrections post the shared event after closing.
				if (mTimeLineType == 1 || mTimeLineType == 2) {
					OperationUtil.postEvent();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				// Server codes 214 and 210 get their own messages (post missing, comment missing);
				// other codes go to the base handler.
				if (statusCode == 214) {
					ToastUtils.show(AddCommentActivity.this, "该帖子不存在");
				} else if (statusCode == 210) {
					ToastUtils.show(AddCommentActivity.this, "该评论不存在");
				} else {
					super.onFailure(statusCode);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures are reported as code 0, which matches neither specific code
				// and so reaches super.onFailure.
				onFailure(0);
			}
		};
	}
	
	private void initTitle()
	{		
		if (mTimeLineType == -1) {
			// With no timeline type, a quoteCommentId of 0 means a new comment, and any other
			// value makes this a reply.
			CompactUtils.getTitleText(this).setText(mQuoteCommentId == 0 ? R.string.write_comment_title : R.string.add_reply_title);
		} else if (mTimeLineType == 1){
			CompactUtils.getTitleText(this).setText("评论");
			resetPageBg();
		} else if (mTimeLineType == 2) {
			CompactUtils.getTitleText(this).setText("纠错");
			mContentEdit.setHint("请输入你发现的错误内容");
			mContentEdit.setHintTextColor(this.getResources().getColor(R.color.c5));
			resetPageBg();
		}
		CompactUtils.getRightButtonText(this).setText(mTimeLineType == 2 ? R.string.submit : R.string.add_comment);
	}
	
	private void resetPageBg() {
		CompactUtils.getTitleBar(this).setBackgroundResource(R.drawable.timeline_all_title_bg);
		this.findViewById(R.id.add_comment_layout).setBackgroundResource(R.drawable.timeline_all_page_bg);
	}
	
	private void initContent()
	{
		mContentEdit = (EditText)findViewById(R.id.content_eidt);
		
		mContentEdit.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}  
			
            @Override  
            public void afterTextChanged(Editable s) {  
                if(s.length()>0){  
                	updateAddCommentState(1);
                }else{  
                	updateAddCommentState(0);
                } 
            } 
        });
	}
	
	/**
	 * Last applied button state, 0 for empty and 1 for text present. It starts at 0, so a first
	 * empty state changes nothing.
	 */
	int initstate = 0;
	
	public void updateAddCommentState(int state){
		// Only transitions are applied, so typing within non-empty text does not restyle the
		// button on each keystroke.
		if (initstate != state) {
			initstate = state;
			CompactUtils.getRightButtonText(this).setEnabled((state==1));
			if (state==1) {
				CompactUtils.getRightButtonText(this).setTextColor(Color.parseColor("#403d3d"));
			}else{
				CompactUtils.getRightButtonText(this).setTextColor(Color.parseColor("#dcdcdc"));
			}		
		}
	}
	
	private void addComment()
	{
		String content = mContentEdit.getText().toString();
		if(TextUtils.isEmpty(content))
		{
			ToastUtils.show(AddCommentActivity.this, mTimeLineType == 2 ? "请输入你发现的错误内容" : "请输入评论内容");
		}else {
			// Timeline type takes precedence. Only without one does mType choose: -1 for a plain
			// topic comment, any other value for a typed one.
			if (mTimeLineType == 1) {
				mTimeLineRequest.addComment(this, mLoginKey, mRenrodexId, content, mSourecId, mQuoteCommentId, mType, mAddCommentHandler);
			} else if (mTimeLineType == 2) {
				mTimeLineRequest.saveCorrect(this, mLoginKey, mRenrodexId, content, mType, mSourecId, mAddCommentHandler);
			} else if (mType == -1) {
				mTopicRequest.addComment(this, mLoginKey, mRenrodexId, mSourecId, content, mQuoteCommentId, mAddCommentHandler);
			} else {
				mTopicRequest.addTypeComment(this, mLoginKey, mRenrodexId, mType, mSourecId, content, mQuoteCommentId, mAddCommentHandler);
			}
		}
	}
}
