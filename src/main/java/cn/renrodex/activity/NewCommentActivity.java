/*
 * Shows a paged list of comment and reply messages for the logged-in user: pull-down reloads from
 * page 1 and pull-up fetches the next page. The refresh listener sets mPullDownOrUp and calls
 * update(), which picks the page and sends the request. The list handler then replaces or appends
 * the results and toggles the clear-all button and the empty view. Tapping a row opens the
 * referenced content by message type, or a warning screen for flagged rows. The reply button opens
 * AddCommentActivity, and a successful reply reloads the list. The right title-bar button clears
 * all comment messages after a confirmation dialog.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.message.model.PraiseOrComment;
import cn.renrodex.api.message.response.PraiseOrCommentResponse;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewCommentActivity extends ModelPaneActivity {

    private PullToRefreshListView mPullRefreshListView;

    private ListView mActualListView;

    /**
     * The item click and the ViewHolder read rows from mDataList directly, while loading and
     * clearing go through this adapter.
     */
    private SampleAdapter<PraiseOrComment> mAdapter;

    private FrameLayout mClearAll;

    /**
     * Each item carries the page it came from; update() reads the last item's page to decide which
     * page to fetch next.
     */
    private final ArrayList<PraiseOrComment> mDataList = new ArrayList<PraiseOrComment>();

    private AsyncHttpResponseHandler mGetCommentListHandler;

    private AsyncHttpResponseHandler mClearMesListHandler;

    private final MessageRequest mMessageRequest = new MessageRequest();

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                int position, final long id) {
            // the pull-to-refresh header takes position 0
            final PraiseOrComment pOc = mDataList.get(position - 1);
            // Only a ynDel of 0 opens the referenced content. Any other value starts
            // WarningActivity instead; these are the same rows whose reply button is hidden.
            if (pOc.ynDel == 0) {
                selectIntentWhere(pOc);
            }
            else{
                startActivity(new Intent(NewCommentActivity.this,WarningActivity.class));
            }
        }
    };

    /**
     * Message type passed when clearing the comment messages.
     */
    private static final int COMMENT = 2;

    /**
     * Pull-down loads page 1 and replaces the rows; pull-up appends the page after the last one
     * loaded, as traced in update().
     */
    private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = 
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                final PullToRefreshBase<ListView> refreshView) {
            pull(true);
        }
        
        @Override
        public void onPullUpToRefresh(
                final PullToRefreshBase<ListView> refreshView) {
            pull(false);
        }
    };

    private final View.OnClickListener mReplyBtnListener = 
            new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag is the row's message, set each time the row is bound, so a recycled button
            // always refers to its current item.
            final PraiseOrComment pOc = (PraiseOrComment) v.getTag();
            final Intent intent = new Intent(NewCommentActivity.this,
                    AddCommentActivity.class);
            intent.putExtra("sourceid", pOc.refId);
            // The message type is mapped to the type code AddCommentActivity takes: 3 gives 1, 4
            // gives 0, 5 gives 2, and any other type, such as 1 or 2, gives -1.
            intent.putExtra(
                    "type",
                    pOc.type == 3 ? 1
                            : (pOc.type == 4 ? 0
                                    : (pOc.type == 5 ? 2
                                            : -1)));
            intent.putExtra("quoteCommentId", pOc.replyId);
            // The request code is not checked in onActivityResult, so any RESULT_OK return reloads
            // the list from page 1.
            startActivityForResult(intent, 0);
        }
    };
    
    /**
     * When true, the next load replaces the list starting at page 1. When false, it appends the
     * page after the last one loaded. Set by pull(), and reset to true after a reply.
     */
    private boolean mPullDownOrUp = true;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);

        initTitle();
        initView();
        initRequest();

        update();
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mPullDownOrUp = true;
            update();
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        // The confirm button only sends the clear request and closes the dialog; rows are removed
        // in mClearMesListHandler once the server reports success.
        mDialog = DialogUtils.show(NewCommentActivity.this, "清空全部评论消息？", false, new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                mMessageRequest.clearMesList(NewCommentActivity.this,mLoginKey, COMMENT, mClearMesListHandler);
                mDialog.dismiss();
            }
        });
        
    }

    public void initTitle() {
        final TextView titleText =  CompactUtils.getTitleText(this);
        titleText.setText(R.string.mt_msg_new_comment);
        CompactUtils.getRightImageView(this).setImageResource(R.drawable.mt_icon_delete_white);
        mClearAll = (FrameLayout) findViewById(R.id.right_layout);
        // Hidden until a load returns at least one message; update(List) and the clear handler
        // switch it afterwards.
        mClearAll.setVisibility(View.GONE);
    }

    private void selectIntentWhere(final PraiseOrComment pOc) {
        Intent intent = null;
        // Types 1 and 2 open TopicActivity, 3 opens NewsActivity, 4 starts the concerts screen by
        // action string, and 5 opens VideoActivity; each receives refId and renrodexId. Any other
        // type leaves intent null, so nothing opens.
        switch (pOc.type) {
        case 1:
        case 2:
            intent = new Intent(NewCommentActivity.this, TopicActivity.class);
            intent.putExtra("id", pOc.refId);
            intent.putExtra("renrodexId", pOc.renrodexId);
            break;
        case 3:
            intent = new Intent(NewCommentActivity.this, NewsActivity.class);
            intent.putExtra("id", pOc.refId);
            intent.putExtra("renrodexId", pOc.renrodexId);
            break;
        case 4:
            intent = new Intent(
                    "cn.renrodex.activity.ConcertsActivity");
            intent.putExtra("id", pOc.refId);
            intent.putExtra("renrodexId", pOc.renrodexId);
            break;
        case 5:
            intent = new Intent(NewCommentActivity.this, VideoActivity.class);
            intent.putExtra("id", pOc.refId);
            intent.putExtra("renrodexId", pOc.renrodexId);
            break;
        default:
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void initView() {
        // A new row gets a ViewHolder that inflates its view and stores itself as the tag. A
        // recycled row gets its holder back from the tag and is rebound to the current position.
        mAdapter = new SampleAdapter<PraiseOrComment>(NewCommentActivity.this, 0, mDataList) {
            @Override
            public View getView(final int position, final View convertView,
                    final ViewGroup parent) {
                final ViewHolder viewHolder;
                View convertViewTemp = convertView;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertViewTemp = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position, convertViewTemp, parent);
                return convertViewTemp;
            }
        };
        initPullRefreshListView();
        // BOTH enables pull-down and pull-up, and both reach mRefreshListener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mActualListView.setAdapter(mAdapter);
    }

    public void update() {
        // Example: on a pull-up with the last loaded message on page 2, page 3 is requested. On a
        // pull-down, or when no rows are held, page 1 is used.
        int page = 1;
        if (!mPullDownOrUp) {
            final int size = ListUtils.getSize(mDataList);
            if (size > 0) {
                page = mDataList.get(size - 1).page + 1;
            } else {
                page = 1;
            }
        }
        mMessageRequest.getCommentMesList(this, mLoginKey, page, mGetCommentListHandler);
    }
    
    private void update(List<PraiseOrComment> msgList) {
        // A null list, as passed from onNullData, is treated as empty, so a pull-down still
        // removes old rows and the empty view can be set.
        if (msgList == null) {
            msgList = new ArrayList<PraiseOrComment>();
        }
        if (mPullDownOrUp) {
            mAdapter.clear();
        }
        mAdapter.addAll(msgList);
        mAdapter.notifyDataSetChanged();
        // Visibility follows the rows now held, so a pull-up that returns nothing keeps the button
        // shown while earlier rows remain.
        mClearAll.setVisibility(mDataList.size() > 0 ? View.VISIBLE :View.GONE);
        if (mDataList.size() <= 0) {
            CompactUtils.setEmptyView(NewCommentActivity.this, mPullRefreshListView,CompactUtils.NULL_DATA);
        }
      
    }
    
    private void pull(final boolean downOrUp) {
        mPullDownOrUp = downOrUp;
        update();
    }

    private void initRequest() {
        mGetCommentListHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(final String json) {
                final PraiseOrCommentResponse response = GsonUtils.fromJson(
                        json, PraiseOrCommentResponse.class);
                final List<PraiseOrComment> msgList = response.data;
                
                update(msgList);
            }

            @Override
            public void onNullData() {
                super.onNullData();
                update(null);
            }
            
            @Override
            public void onFinish() {
                // Runs after success and after failure, so the pull indicator is stopped either
                // way.
                super.onFinish();
                mPullRefreshListView.onRefreshComplete();
            }

            // On either kind of failure the list's empty view is set from the error code; rows
            // already loaded are left in place.
            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                CompactUtils.setEmptyView(NewCommentActivity.this, mPullRefreshListView,code);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CompactUtils.setEmptyView(NewCommentActivity.this, mPullRefreshListView,statusCode);            }
        };
    
        mClearMesListHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(final String json) {
                // Rows are dropped before update() asks the server again, so the cleared state
                // shows while the reload is pending.
                mAdapter.clear();
                update();
                mClearAll.setVisibility(View.GONE);
            }
            
            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                ToastUtils.show(NewCommentActivity.this, "网络异常，请检查网络！");
            }
        };
    }

    public PullToRefreshListView initPullRefreshListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The list cannot be scrolled while a refresh indicator is showing; onFinish ends that
        // state through onRefreshComplete.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mActualListView = mPullRefreshListView.getRefreshableView();
        return mPullRefreshListView;
    }

    class ViewHolder {
        public ViewHolder() {
            createMsgListItem();
            mConvertView.setTag(this);
        }

        ImageView mCommentIcon;

        TextView mCommentNickName;

        TextView mReplyContent;

        RelativeTimeTextView mReplyTime;

        TextView mReplyBtn;

        TextView mStarName;

        TextView mTopic;

        View mConvertView;

        private void createMsgListItem() {
            final LayoutInflater inflater = getLayoutInflater();
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(
                    R.layout.layout_new_commnet_praise_item,null);
            mConvertView.setLayoutParams(params);
            mCommentIcon = (ImageView) mConvertView
                    .findViewById(R.id.new_commnet_icon);
            mCommentIcon.setOnClickListener(mHeaderIconClickListener);
            mCommentNickName = (TextView) mConvertView
                    .findViewById(R.id.new_commnet_nickName);
            mReplyContent = (TextView) mConvertView
                    .findViewById(R.id.new_commnet_reply_content);
            mReplyTime = (RelativeTimeTextView) mConvertView
                    .findViewById(R.id.new_commnet_replyTime);
            mReplyBtn = (TextView) mConvertView
                    .findViewById(R.id.new_commnet_reply_btn);
            mStarName = (TextView) mConvertView
                    .findViewById(R.id.new_commnet_company_star);
            mTopic = (TextView) mConvertView
                    .findViewById(R.id.new_commnet_topic);
            mConvertView.setTag(this);
        }

        private void handleMsgListItem(final PraiseOrComment msg) {
            displayImage(mCommentIcon, msg.memberHeadImg, mOptions);
            // The member id tag is what the shared header-icon listener receives when the avatar
            // is tapped.
            mCommentIcon.setTag(msg.memberId);
            mCommentNickName.setText(msg.memberName);
            // Type 1 shows the content as is. Other types are shown as a reply: the reply word,
            // then the target name in blue, a colon, and the content. The target is the fixed word
            // for "me" when toMemberId equals myMemberId. Otherwise it is toMember, HTML-escaped
            // so its text is not read as markup by fromHtml.
            if (msg.type == 1) {
                mReplyContent.setText(msg.content);
            } else {
                if (msg.toMemberId == msg.myMemberId) {
                    mReplyContent.setText("回复");
                    mReplyContent.append(Html
                            .fromHtml("<font color=\"#349ddb\">我</font>"));
                    mReplyContent.append(":");
                    mReplyContent.append(msg.content);
                }else{
                    mReplyContent.setText("回复");
                    mReplyContent.append(Html
                            .fromHtml("<font color=\"#349ddb\">" + TextUtils.htmlEncode(String.valueOf(msg.toMember)) + "</font>"));
                    mReplyContent.append(":");
                    mReplyContent.append(msg.content);
                }
            }
            mReplyTime.setReferenceTime(TimeUtils.getMillis(msg.createTime));
            // Hidden for any nonzero ynDel, the same rows that open WarningActivity when tapped.
            mReplyBtn.setVisibility(msg.ynDel != 0 ? View.GONE : View.VISIBLE);
            mReplyBtn.setOnClickListener(mReplyBtnListener);
            mStarName.setText(msg.renrodexName);
            mReplyBtn.setTag(msg);
            mTopic.setText(msg.toContent);
        }
        
        /**
         * The position here is the adapter position, so mDataList is indexed directly, unlike the
         * click listener, which subtracts the header row.
         */
        public void handleView(final int position, final View convertView,
                final ViewGroup parent) {
            final PraiseOrComment msg = mDataList.get(position);
            handleMsgListItem(msg);
        }
    }
}
