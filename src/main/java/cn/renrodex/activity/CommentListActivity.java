/*
 * Lists comments for a topic, a concert or a news item, chosen by the "type" and id extras of the
 * starting intent. Type 0 uses a CommentManager and every other type uses a TypedCommentManager,
 * and only that one manager is ever created. A broadcast whose action is AddCommentActivity's
 * simple class name makes the active manager reload its list.
 */
package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.topic.CommentManager;
import cn.renrodex.api.topic.TypedCommentManager;

import com.umeng.analytics.MobclickAgent;

/**
 * 更多评论列表
 */
public class CommentListActivity extends ModelActivity {
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Branches on mType exactly as initContent does, so it always calls the manager that
            // was created; the other one stays null.
            if (action.equals(AddCommentActivity.class.getSimpleName())) {
                if (mType == 0) {
                    mCommentManager.updateCommentList();
                } else {
                    mTypedCommentManager.updateTypedCommentList();
                }
            }
        }
    };
    private int mType;//评论类型：0->话题评论;1->演唱会评论;其他->资讯评论;
    /**
     * Each id is -1 when the intent lacks its extra. Only the id that matches mType is used.
     */
    private long mTopicId;
    private long mConcertId;
    private long mNewsId;
    private CommentManager mCommentManager;
    private TypedCommentManager mTypedCommentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View commentListView = getLayoutInflater().inflate(R.layout.activity_commentlist, null);
        setContentView(commentListView);
        // initIntent must run before initContent, which reads mType and the ids.
        initIntent();//初始化Intent
        initTitle();//初始化标题
        initContent(commentListView);//初始化内容
        registerReceiver();
        MobclickAgent.onEvent(this, "commentslist");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter(AddCommentActivity.class.getSimpleName());
        registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    private void initIntent() {
        final Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        mTopicId = intent.getLongExtra("topicid", -1);
        mConcertId = intent.getLongExtra("concertid", -1);
        mNewsId = intent.getLongExtra("newsid", -1);
    }

    public void initTitle() {
        getTitleText().setText(R.string.commentlist_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButton().setVisibility(View.INVISIBLE);
    }

    public void initContent(View commentListView) {
        if (mType == 0) {// 话题评论
            mCommentManager = new CommentManager(this);
            mCommentManager.initRequest(mTopicId);
            mCommentManager.initList(getLayoutInflater(), commentListView);
            mCommentManager.initBottomCommentLayout(commentListView);
            // Loads the list once the list and the bottom comment layout are set up.
            mCommentManager.updateCommentList();
        } else {// 演唱会评论和资讯评论
            mTypedCommentManager = new TypedCommentManager(this);
            // Type 1 passes the concert id and every other non-zero type passes the news id; for
            // example, type 2 with newsid 15 requests the comments of 15.
            mTypedCommentManager.initRequest(mType,
                    mType == 1 ? mConcertId : mNewsId);
            mTypedCommentManager.initList(getLayoutInflater(), commentListView);
            mTypedCommentManager.initBottomCommentLayout(commentListView);
            mTypedCommentManager.updateTypedCommentList();
        }
    }
}
