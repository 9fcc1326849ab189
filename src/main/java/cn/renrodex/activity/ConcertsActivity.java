/*
 * Concert detail screen. onCreate installs the list header and the adapter, builds the response
 * handlers, and then asks for the concert. The detail response fills the header, the share fields
 * and the collect and praise state, and then asks for the first page of comments. Each comment
 * page either replaces the shown comments or is added after them. A praise tap changes the icon at
 * once and changes it back if the request fails. A delete removes the comment from the list only
 * after the server confirms it.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.DetailActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.concert.ConcertPagerManager;
import cn.renrodex.api.concert.ConcertRequest;
import cn.renrodex.api.concert.response.ConcertModelResponse;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 演唱会详情页 (action "cn.renrodex.activity.ConcertsActivity", extras id and renrodexId): the concert
 * shown by ConcertPagerManager (covers, details, subscribe) above its comments, with the praise,
 * collect, comment and share of DetailActivity.
 */
public class ConcertsActivity extends DetailActivity {

    /**
     * Sent as the count for every comment page, so one load adds at most 10 rows.
     */
    private static final int PAGE_SIZE = 10;

    private final ConcertRequest mConcertRequest = new ConcertRequest();
    /**
     * The adapter reads this same list, so update(List) changes it and then notifies the adapter.
     */
    private final List<Comment> mComments = new ArrayList<Comment>();
    private SampleAdapter<Comment> mAdapter;
    private ConcertPagerManager mConcertPagerManager;
    /**
     * Stays null until the detail response reaches update(Concert). addFavorite and the praise
     * handler read it after that.
     */
    private Concert mConcert;
    /**
     * Kept from deleteComment until the delete handler succeeds, which then removes this same
     * object from mComments.
     */
    private Comment mDeleteComment;

    /**
     * All four handlers are built in initRequest, which runs before the first request is sent.
     */
    private AsyncHttpResponseHandler mConcertDetailHandler;
    private AsyncHttpResponseHandler mGetCommentListHandler;
    private AsyncHttpResponseHandler mDelCommentHandler;
    private AsyncHttpResponseHandler mConcertPraiseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2 marks this screen as a concert for the parent class: comment rows, reply type 0 and
        // collect type.
        mDetailType = 2;
        getTitleText().setText("演唱会");
        // The header is added before the adapter is set.
        initHeader();
        initAdapter();
        // Must run before update(), which passes mConcertDetailHandler to the request; earlier,
        // that field would still be null.
        initRequest();
        update();
    }

    @Override
    public void update() {
        // The answer reaches mConcertDetailHandler, whose onSuccess calls update(Concert).
        mConcertRequest.concertDetail(this, mLoginKey, mId, mConcertDetailHandler);
    }

    @Override
    public void updateCommentList() {
        // A pull-down refresh gives a count of 0. When loading more after two pages, the count is
        // 20 and sinceId is the commentId of row 19.
        int count = mPullDownUp ? 0 : mComments.size();
        // Pages by the commentId of the last loaded comment; 0 asks for the first page.
        long sinceId = count == 0 ? 0 : mComments.get(count - 1).commentId;
        mConcertRequest.commentList(this, mLoginKey, mId, sinceId, PAGE_SIZE, mGetCommentListHandler);
    }

    @Override
    public void addComment() {
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("sourceid", mId);
        // Type 0 is the reply type for a concert, as onCreate's note on mDetailType says; sourceid
        // is the concert id.
        intent.putExtra("type", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    public void addFavorite() {
        // The icon changes first; mConcertPraiseHandler turns it back if the request fails.
        mConcert.ynPraise = mConcert.ynPraise == 0 ? 1 : 0;
        updateFavorite(mConcert.ynPraise);
        // Sends the new ynPraise as the wanted state: 1 praises, 0 cancels.
        mConcertRequest.supportConcert(this, mLoginKey, mId, mRenrodexId, mConcert.ynPraise, mConcertPraiseHandler);
    }

    @Override
    public void addCommentPraise() {
        // super flips mComment.ynPraise first, so 1 here is a new praise.
        super.addCommentPraise();
        if (mComment.ynPraise == 1) {
            mConcertRequest.commentParise(this, mLoginKey, mRenrodexId, mComment.commentId, mCommentPraiseHandler);
        } else {
            mConcertRequest.commentCancelParise(this, mLoginKey, mRenrodexId, mComment.commentId, mCommentPraiseHandler);
        }
    }

    @Override
    public void deleteComment(Object comment) {
        // The cast assumes the row's tag, set in bindComment, is a Comment.
        mDeleteComment = (Comment) comment;
        mConcertRequest.delComment(this, mLoginKey, mId, mDeleteComment.commentId, mDelCommentHandler);
    }

    private void initHeader() {
        // Inflated without a parent because addHeaderView attaches it to the list.
        View header = getLayoutInflater().inflate(R.layout.layout_concert_header, null);
        mConcertPagerManager = new ConcertPagerManager(this);
        mConcertPagerManager.initRequest();
        // initRequest runs before initContent, so the manager's handlers exist before its views
        // are set up.
        mConcertPagerManager.initContent(getLayoutInflater(), header);
        mActualListView.addHeaderView(header);
    }

    private void initAdapter() {
        mAdapter = new SampleAdapter<Comment>(this, R.layout.layout_comment_item_new, mComments) {

            @Override
            public void onGetView(int position, View view, ViewGroup parent) {
                bindComment(view, getItem(position));
            }
        };
        // Removes the list's divider lines between comment rows.
        mActualListView.setDivider(null);
        mPullRefreshListView.setAdapter(mAdapter);
    }

    private void bindComment(View view, Comment comment) {
        ImageView headerIcon = (ImageView) view.findViewById(R.id.header_icon);
        TextView favText = (TextView) view.findViewById(R.id.fav_text);
        TextView deleteText = (TextView) view.findViewById(R.id.delete_text);
        TextView commentText = (TextView) view.findViewById(R.id.comment_text);
        // The member id rides on the icon, so the shared click listener can tell whose page to
        // open.
        headerIcon.setTag(comment.memberId);
        headerIcon.setOnClickListener(mHeaderIconClickListener);
        favText.setOnClickListener(mPraiseButtonClickListener);
        // DetailActivity's handleComment fills the avatar, time, name, praise, content and the two
        // action texts from the comment.
        handleComment(headerIcon, (RelativeTimeTextView) view.findViewById(R.id.time_text),
                (TextView) view.findViewById(R.id.name_text), favText, commentText, deleteText,
                (TextView) view.findViewById(R.id.content_text), comment);
        // The user's own comment can be deleted, any other one answered.
        boolean own = comment.memberId == mUserCode;
        deleteText.setTag(comment);
        deleteText.setOnClickListener(mDeleteButtonClickListener);
        // For example, if memberId equals mUserCode, delete shows and reply is hidden; for any
        // other member it is the other way round.
        deleteText.setVisibility(own ? View.VISIBLE : View.GONE);
        commentText.setText("回复");
        commentText.setTag(comment);
        commentText.setOnClickListener(mReplyButtonClickListener);
        commentText.setVisibility(own ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initRequest() {
        super.initRequest();
        mConcertDetailHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                // Only the data part of ConcertModelResponse is used; it goes to update(Concert).
                update(GsonUtils.fromJson(response, ConcertModelResponse.class).data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both the detail request and the comment request end the pull indicator, whatever
                // their outcome.
                onRefreshComplete();
            }

            @Override
            public void onFailure(int errorCode) {
                handleFailure(errorCode);
            }
        };

        mGetCommentListHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                update(GsonUtils.fromJson(response, CommentListResponse.class).data);
            }

            @Override
            public void onNullData() {
                // A reply with no data is treated as an empty page, so a refresh still clears the
                // old comments.
                update((List<Comment>) null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
            }
        };

        mDelCommentHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                // Relies on the same object still being in mComments; the list and the adapter
                // change together.
                mComments.remove(mDeleteComment);
                mAdapter.notifyDataSetChanged();
            }
        };

        mConcertPraiseHandler = new BaseResponsePraiseHandler(this) {

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Undoes the tap's flip. For example, ynPraise 0 was tapped to 1 and 1 was sent;
                // on failure it goes back to 0, and initFavorite redraws the icon.
                mConcert.ynPraise = mConcert.ynPraise == 0 ? 1 : 0;
                initFavorite(mConcert.ynPraise);
            }
        };
    }

    private void update(Concert concert) {
        // Stored first, so praise taps after this point have a concert to flip.
        mConcert = concert;
        mConcertPagerManager.updateConcert(concert);
        mShareTitle = concert.title;
        mShareContent = concert.content;
        // When ListUtils reports no cover images, the share image keeps its earlier value instead
        // of using the first cover.
        mShareImageUrl = ListUtils.getSize(concert.coverImg) == 0 ? mShareImageUrl : concert.coverImg.get(0);
        // Share link type 3 is a concert, as in ConcertActivity.
        mShareLink = String.format("http://share.example/peiban/share/%1$d/%2$d/%3$d/", 3, mRenrodexId, concert.concertId);
        // Passes the finished link to the parent's String overload of update.
        update(mShareLink);
        // The collect and praise icons start from the server's flags, not from earlier taps.
        initToType(concert.ynCollect);
        initFavorite(concert.ynPraise);
        // The comments follow the concert, from the first page on a refresh.
        updateCommentList();
    }

    private void update(List<Comment> comments) {
        // A refresh replaces the comments, loading more appends them.
        if (mPullDownUp) {
            mComments.clear();
        }
        // A null page adds nothing. On a refresh the list was already cleared above, so it ends up
        // empty.
        if (comments != null) {
            mComments.addAll(comments);
        }
        mAdapter.notifyDataSetChanged();
    }
}
