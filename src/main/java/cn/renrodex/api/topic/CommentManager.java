/*
 * Loads and shows a topic's comments in a pull-to-refresh list and handles likes and the
 * add-comment button. initRequest builds the shared page handler and initList builds the list, its
 * empty view and the row adapter; both must run before any pull, because each fetch uses the
 * handler, adapter and views they create. Pulling down reloads the list and pulling up appends
 * after the last loaded comment id. A like tap sends a support request and updates that row when
 * it succeeds.
 */
package cn.renrodex.api.topic;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class CommentManager extends BaseManager {

    private static final int PAGE_SIZE = 10;

    private View mEmptyView;

    private PullToRefreshListView mPullToRefreshListView;

    private AsyncHttpResponseHandler mGetCommentListHandler;

    private final TopicRequest mTopicRequest = new TopicRequest();

    private SimpleArrayAdapter<Comment> mCommentAdapter;

    /**
     * Comment whose like count was last tapped; the click listener sets it from the view tag just
     * before supportComment reads it.
     */
    private Comment mSelectComment;

    private long mTopicId;

    private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.like_count_text:
                    // The tag is the row's Comment, stored by handleCommentItem.
                    mSelectComment = (Comment) v.getTag();
                    supportComment();
                    break;

                case R.id.edit_button:
                    handleCommentClick();
                    break;

            }
        }
    };

    /**
     * True means reload from the start and replace the list; false means append. It starts true,
     * so a first fetch sends cursor 0 and clears the adapter.
     */
    private boolean mPullDownOrUp = true;

    public CommentManager(ModelActivity activity) {
        super(activity);
    }

    public TopicRequest initRequest(long topicId) {
        mTopicId = topicId;
        // One handler serves every page fetch, and it uses mEmptyView and mPullToRefreshListView,
        // so initList must have run before a response arrives.
        mGetCommentListHandler = new BaseResponseHandler(mActivity) {
            @Override
            public void onSuccess(String json) {
                CommentListResponse response = GsonUtils.fromJson(json,
                        CommentListResponse.class);
                List<Comment> commentList = response.data;
                updateContent(commentList);
                // Runs after every successful page, so the empty text is made visible; the list
                // shows the empty view only while the adapter has no items.
                onNullData();
            }

            @Override
            public void onNullData() {
                super.onNullData();
                mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator always stops.
                mPullToRefreshListView.onRefreshComplete();
            }
        };

        return mTopicRequest;
    }

    public PullToRefreshListView initList(LayoutInflater inflater, View view) {
        // Inflated without a parent because the list takes it as its empty view below.
        mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);
        mCommentAdapter = new SimpleArrayAdapter<Comment>(mActivity,
                R.layout.layout_list_comment_item) {
            @Override
            public void handleItem(int position, View view, ViewGroup parent, Comment item) {
                handleCommentItem(position, view, parent, item);
            }
        };
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pull(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pull(false);
                    }
                });
        // BOTH enables both gestures, which map to pull(true) and pull(false).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setEmptyView(mEmptyView);
        mPullToRefreshListView.setAdapter(mCommentAdapter);

        return mPullToRefreshListView;
    }

    public void initBottomCommentLayout(View view) {
        view.findViewById(R.id.fav_button).setVisibility(View.GONE);
        view.findViewById(R.id.share_button).setVisibility(View.GONE);
        view.findViewById(R.id.edit_button).setOnClickListener(mButtonsClickListener);
    }

    public void updateCommentList() {
        // Pulling down reloads from the start; pulling up continues after the last loaded comment
        int count = mPullDownOrUp ? 0 : mCommentAdapter.getCount();
        // For example, pulling up with 10 comments loaded whose last id is 57 sends 57 as the
        // cursor. An empty adapter sends 0 in either direction.
        long commentId = count == 0 ? 0 : mCommentAdapter.getItem(count - 1).commentId;
        mTopicRequest.getComment(mActivity, mActivity.mLoginKey, mTopicId, commentId, PAGE_SIZE,
                mGetCommentListHandler);
    }

    public void pull(boolean down) {
        mPullDownOrUp = down;
        updateCommentList();
    }

    public void supportComment() {
        // Copied into a final local so the response updates the comment that was tapped, even if
        // mSelectComment changes while the request is pending.
        final Comment comment = mSelectComment;
        AsyncHttpResponseHandler handler = new BaseResponseHandler(mActivity) {
            @Override
            public void onSuccess(String json) {
                comment.favorCount++;
                // Flips the local state to match the value that was sent.
                comment.isSupport = comment.isSupport == 1 ? 0 : 1;
                mCommentAdapter.notifyDataSetChanged();
            }

        };
        // Requests the opposite of the current state: isSupport 0 sends 1 and isSupport 1 sends 0.
        int isSupport = comment.isSupport == 1 ? 0 : 1;
        mTopicRequest.supportTopic(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, comment.commentId, 2,
                isSupport, handler);
    }

    public void handleCommentClick() {
        Intent intent = new Intent(mActivity, AddCommentActivity.class);
        // The new comment's target topic is passed under the "sourceid" extra.
        intent.putExtra("sourceid", mTopicId);
        mActivity.startActivity(intent);
    }

    private void updateContent(List<Comment> commentList) {
        // A pull down drops the old rows before adding the page, so the list shows only the newest
        // page. A pull up keeps them.
        if (mPullDownOrUp) {
            mCommentAdapter.clear();
        }
        mCommentAdapter.addAll(commentList);
    }

    private void handleCommentItem(int position, View view, ViewGroup parent, Comment item) {
        TextView nameText = ((TextView) view.findViewById(R.id.text));
        ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
        RelativeTimeTextView createTime = (RelativeTimeTextView) view
                .findViewById(R.id.create_time_text);
        TextView contentText = ((TextView) view.findViewById(R.id.content_text));
        TextView likeCount = ((TextView) view.findViewById(R.id.like_count_text));
        likeCount.setText(String.format("%1$d", item.favorCount));
        // Once a comment is supported its count is disabled, so tapping it from this row does
        // nothing.
        likeCount.setEnabled(item.isSupport != 1);
        likeCount
                .setCompoundDrawablesWithIntrinsicBounds(
                        item.isSupport == 1 ? R.drawable.mt_like_count_pressed
                                : R.drawable.mt_like_count_normal, 0, 0, 0);
        // createTime is a numeric string; an empty value gives reference time 0, and a non-numeric
        // value makes Long.parseLong throw.
        createTime.setReferenceTime(TextUtils.isEmpty(item.createTime) ? 0 : Long.parseLong(
                item.createTime));
        contentText.setText(item.content);

        mActivity.displayImage(roundIcon, item.memberHeadImg);
        nameText.setText(item.memberNickname);
        // The tag lets the shared click listener know which comment a tapped count belongs to,
        // since row views are reused.
        likeCount.setTag(item);
        likeCount
                .setCompoundDrawablesWithIntrinsicBounds(
                        item.isSupport == 1 ? R.drawable.mt_like_count_pressed
                                : R.drawable.mt_like_count_normal, 0, 0, 0);
        likeCount.setOnClickListener(mButtonsClickListener);

    }

}
