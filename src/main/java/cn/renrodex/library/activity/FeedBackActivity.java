/*
 * Collects a feedback message: onCreate sets up the title bar and wires the send button; a tap
 * trims the text, refuses an empty message with a toast, and otherwise adds it as a user reply to
 * a new FeedbackAgent and syncs it. The sync callback shows a network toast and keeps the screen
 * open on failure, or thanks the user and closes the activity on success.
 */
package cn.renrodex.library.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.util.ToastUtils;

import com.umeng.fb.FeedbackAgent;

/**
 * 意见反馈: the user writes a message and sends it through the Umeng feedback agent.
 */
public class FeedBackActivity extends ModelActivity {
    private EditText mFeedbackEdit;

    private final View.OnClickListener mSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = mFeedbackEdit.getText().toString().trim();
            // Whitespace-only input counts as empty because of the trim above.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(FeedBackActivity.this, "请输入反馈内容");
                return;
            }
            FeedbackAgent agent = new FeedbackAgent(FeedBackActivity.this);
            agent.addUserReply(content);
            agent.sync(new FeedbackAgent.SyncListener() {
                @Override
                public void onSynced(boolean sent) {
                    if (!sent) {
                        ToastUtils.show(FeedBackActivity.this, "网络异常，请检查网络！");
                        return;
                    }
                    ToastUtils.show(FeedBackActivity.this, "感谢您的反馈");
                    // Closing only after a confirmed send leaves the typed text in place for a
                    // retry when sending fails.
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitle();
        mFeedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(mSendClickListener);
    }

    private void initTitle() {
        getTitleText().setText("意见反馈");
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
