/*
 * Shows one news item and its comments in a single pull-to-refresh list, where each row is a
 * DataHolder of type 0 (news header), 1 (comment) or 2 (empty placeholder). update() requests the
 * news detail; on a pull-down refresh its handler clears the list, fills the share fields and the
 * header holder, then appends the embedded comments, while updateCommentList() pages further
 * comments by the last comment id. Praise toggling changes the counts at once and restores the
 * earlier state if the request fails. Tapping a comment opens a popup offering reply or delete
 * plus copy, and a confirmed delete removes the row and lowers the header's comment count.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.DetailActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.news.NewsRequest;
import cn.renrodex.api.news.response.NewsModelResponse;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.api.user.model.News;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Relies on inherited state such as mId, mLoginKey, mPullDownUp and the pull-to-refresh list
 * views; onCreate wires everything before the first request.
 */
@SuppressLint("InflateParams")
public class NewsActivity extends DetailActivity{

    /**
     * Number of comments asked for per page in updateCommentList.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Backing list shared by the adapter and all update paths; after a pull-down refresh index 0
     * holds mNewsDataHolder and comment rows follow.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    private SampleAdapter<DataHolder> mAdapter;

    private final NewsRequest mNewsRequest = new NewsRequest();
    /**
     * All four handlers are null until initRequest runs, so onCreate must call initRequest before
     * update().
     */
    private AsyncHttpResponseHandler mNewsDetailHandler;
    private AsyncHttpResponseHandler mGetCommentListHandler;
    private AsyncHttpResponseHandler mDelCommentHandler;
    private AsyncHttpResponseHandler mNewsPraiseHandler;

    /**
     * Set by deleteComment and read by mDelCommentHandler on success to know which row to remove;
     * a second delete before the first answers overwrites it.
     */
    private DataHolder mDeleteCommentDataHolder;
    private Dialog mDialog;
    /**
     * Assigned when the header row view is inflated so updateFavorite can rewrite the counts line;
     * null until that row has been built.
     */
    public TextView mNumText;
    /**
     * Keeps each ExpandableTextView's collapsed state by list position so it survives view
     * recycling.
     */
    private final SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    /**
     * Attached only when the news has a non-empty videoUrl; passes the title and that URL to
     * VideoWebActivity.
     */
    private final View.OnClickListener mVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            News news = mNewsDataHolder.mNews;
            Intent intent = new Intent(NewsActivity.this, VideoWebActivity.class);
            intent.putExtra("title", news.title);
            intent.putExtra("url", news.videoUrl);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the News set by handleNews, so all of its contentImg URLs go to the photo
            // viewer, not just the first one shown.
            News item = (News) v.getTag();
            Intent select = new Intent(NewsActivity.this, PhotoActivity.class);
            Photos photos = new Photos();
            photos.fillImgs(item.contentImg);
            select.putExtra("photos", photos);
            startActivity(select);
        }
    };
    private final AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // list positions are offset by one against mDataList
            int i = position-1;
            // Only comment rows (type 1) open the popup; taps on the header or the empty
            // placeholder do nothing.
            if (mDataList.get(i).mType == 1){
                getVispopWindow(view, mDataList.get(i));
            }
        }
    };
    /**
     * One header holder is reused across refreshes; only its mNews is replaced, so the same object
     * stays at index 0.
     */
    private final DataHolder mNewsDataHolder = new DataHolder(0);

    private  LinearLayout reply, copy, delete;
    ClipboardManager cmb;
    PopupWindow popupWindow;
    View popupWindow_view;
    TextView popview;
    /**
     * Horizontal popup offset, recomputed each time getVispopWindow shows the popup.
     */
    int x;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the popup view and adapter must exist before responses arrive, and the
        // handlers before update() sends the first request.
        initTitle();
        initPopwindows();
        initAdapter();
        initCollect();
        initRequest();
        update();
    }

    @Override
    public void update() {
        // The response goes to mNewsDetailHandler, which parses it and calls
        // update(NewsModelResponse).
        mNewsRequest.newsDetail(this, mLoginKey, mId, mNewsDetailHandler);
    }

    @Override
    public void updateCommentList() {

        // A pull-down asks for the first page with lastId 0; otherwise the id of the last row is
        // the cursor, e.g. header plus 10 comments gives count 11 and the id of row 10's comment.
        int count = mPullDownUp ? 0 : mAdapter.getCount();

        long lastId = count == 0 ? 0 : mAdapter.getItem(count - 1).mItem.commentId;
        mNewsRequest.commentList(this, mLoginKey, mId, lastId,
                PAGE_SIZE, mGetCommentListHandler);
    }

    @Override
    public void updateFavorite(int isFavorite) {
        super.updateFavorite(isFavorite);
        // The new state is stored before the counts are redrawn so the header and later toggles
        // see it.
        mNewsDataHolder.mNews.ynPraise = isFavorite;
        News news = mNewsDataHolder.mNews;
        mNumText.setText("评论   " + news.commentCount);
        mNumText.append("  |  赞   ");
        // Mutates the shared News in place: praiseCount 5 with isFavorite 1 becomes 6, and a
        // rollback with 0 brings it back to 5.
        mNumText.append("" + (isFavorite == 0 ? --news.praiseCount : ++news.praiseCount));

        // Passes the new state and updated praise count on to the base class's count event.
        postCountEvent(isFavorite, news.praiseCount, -1);
    }

    @Override
    public void shareContent() {
        statistics(this,"clicksharenews");
    }

    @Override
    public void addComment() {
        statistics(this,"clickcommentnews");
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("sourceid", mId);
        intent.putExtra("type", 1);
        // Request code 0 is also used by the reply path in the popup.
        startActivityForResult(intent, 0);
    }

    @Override
    public void addCommentPraise() {
        super.addCommentPraise();

        long commentId = mComment.commentId;
        // A ynPraise of 1 sends a praise; any other value sends a cancel, both sharing one
        // response handler.
        if (mComment.ynPraise == 1) {

            mNewsRequest.commentParise(this, mLoginKey, mRenrodexId, commentId, mCommentPraiseHandler);
        } else {

            mNewsRequest.commentCancelParise(this, mLoginKey, mRenrodexId, commentId, mCommentPraiseHandler);
        }
    }

    @Override
    public void deleteComment(Object commentHolder) {
        // The caller must pass a DataHolder; it is kept so the success handler can remove that
        // exact row.
        mDeleteCommentDataHolder = (DataHolder) commentHolder;
        mNewsRequest.delComment(this, mLoginKey, mId,
                mDeleteCommentDataHolder.mItem.commentId, mDelCommentHandler);
        statistics(this, "clickdeletecomment", "page", "新闻详情页");
    }

    /**
     * Praise state before the latest toggle; -1 until addFavorite first runs.
     */
    private int beforeSupportPraise = -1;

    @Override
    public void addFavorite() {
        // Saved before toggling so failSupportPraise can restore it if the request fails.
        beforeSupportPraise = mNewsDataHolder.mNews.ynPraise;

        // 0 becomes 1 and any other value becomes 0.
        int isFavorite = mNewsDataHolder.mNews.ynPraise == 0 ? 1 : 0;
        // The UI is updated before the server answers; mNewsPraiseHandler rolls it back on
        // failure.
        updateFavorite(isFavorite);

        mNewsRequest.supportNews(this, mLoginKey, mRenrodexId, mId, isFavorite, mNewsPraiseHandler);

    }

    private void initPopwindows() {
        // One popup view is inflated once and reused for every popup; reply and delete visibility
        // is switched on each show.
        popupWindow_view=getLayoutInflater().inflate(R.layout.layout_comment_item_item, null, false);

        reply = (LinearLayout)popupWindow_view.findViewById(R.id.reply);
        copy = (LinearLayout)popupWindow_view.findViewById(R.id.copy);
        delete = (LinearLayout)popupWindow_view.findViewById(R.id.delete);
        cmb = (ClipboardManager) NewsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void getVispopWindow(final View v ,final DataHolder dataHolder ){

        int w = DisplayUtils.dpToPxInt(this, 50);
        int h = DisplayUtils.dpToPxInt(this, 55);

        // A comment written by the current user offers delete instead of reply; copy is offered
        // either way.
        if ( (dataHolder.mItem.memberId) == (mUserCode) ){
            reply.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            // The popup is 100dp wide (twice the 50dp unit) and 55dp high in both branches.
            popupWindow=new PopupWindow(popupWindow_view, w * 2, h);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mt_icon_p2));

        }else{
            delete.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
            popupWindow=new PopupWindow(popupWindow_view, w * 2, h);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mt_icon_p2));
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The comment row's name text anchors the popup's vertical position.
        popview = (TextView)v.findViewById(R.id.name_text);

        final int[] location = new int[2];
        popview.getLocationOnScreen(location);

        DisplayMetrics dm = DisplayUtils.getDisplayMetrics(this);
        int screenWidth = dm.widthPixels;
        // Centers the popup horizontally, e.g. a 1080px screen at density 3 gives width 300px and
        // x = (1080 - 300) / 2 = 390.
        x = (screenWidth - popupWindow.getWidth()) / 2;

        // Raises the popup by the name text's height so it sits just above that text.
        popupWindow.showAtLocation(popview,Gravity.NO_GRAVITY,x,location[1]-popview.getHeight());

        // Listeners are set on every show so they capture this call's dataHolder; each dismisses
        // the popup first.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				Intent intent = new Intent(NewsActivity.this, AddCommentActivity.class);
                int type = -1;
                // Maps mDetailType to the comment type extra: 2 gives 0, 3 gives 1, 6 gives 2, and
                // 4 or any other value leaves -1; this screen sets 3, so replies use type 1 like
                // addComment.
                switch (mDetailType){
                    case 2:
                        type = 0;
                        statistics(NewsActivity.this, "clickrecomment", "page", "演唱会详情页");
                        break;
                    case 3:
                        type = 1;
                        statistics(NewsActivity.this, "clickrecomment", "page", "新闻详情页");
                        break;
                    case 6:
                        type = 2;
                        statistics(NewsActivity.this, "clickrecomment", "page", "视频详情页");
                        break;
                    case 4:
                        statistics(NewsActivity.this, "clickrecomment", "page", "帖子详情页");
                        break;
                }
                intent.putExtra("type", type);
                intent.putExtra("sourceid", mId);
				// Marks the new comment as a reply to the tapped one.
				intent.putExtra("quoteCommentId", dataHolder.mItem.commentId);
				startActivityForResult(intent, 0);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				// Deletion only starts after the confirmation dialog's button is pressed.
				mDialog = DialogUtils.show(NewsActivity.this, "删除该条评论?",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mDialog.dismiss();
								deleteComment(dataHolder);
							}
						});
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				// Copies the comment's text to the system clipboard.
				cmb.setText(dataHolder.mItem.content);
            }
        });
    }

    private void initCollect() {
        // Detail type 3 selects the news branch of the reply switch and its statistics label.
        mDetailType = 3;
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.mt_news_title);
    }

    private void initAdapter() {
        // The anonymous adapter reads mDataList directly, so every change must be followed by
        // notifyDataSetChanged.
        mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

            @Override
            public int getItemViewType(int position) {
                return mDataList.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // Row types are 0, 1 and 2, so every mType stored in mDataList must stay in that
                // range.
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                ViewHolder viewHolder = null;
                // A recycled view already holds its ViewHolder in its tag; the per-type view count
                // keeps recycled views of the same type.
                if (convertView == null) {
                    viewHolder = new ViewHolder(type);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };

        // Dividers are removed from the inner list view; the adapter and click listener go on the
        // pull-to-refresh wrapper.
        mActualListView.setDivider(null);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(mCommentItemClickListener);
    }

    @Override
    public void initRequest() {
        super.initRequest();
        mNewsDetailHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                NewsModelResponse newsModelResponse = GsonUtils.fromJson(response, NewsModelResponse.class);
                // Dispatches to the NewsModelResponse overload, which rebuilds the list on a
                // pull-down refresh.
                update(newsModelResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh indicator after success or failure alike.
                onRefreshComplete();
            }

			@Override
			public void onFailure(int errorCode) {
				handleFailure(errorCode);
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // After the base handling, the list's empty view is chosen from the HTTP status
                // code.
                CompactUtils.setEmptyView(NewsActivity.this, mPullRefreshListView, statusCode);
            }
        };

        mNewsPraiseHandler = new BaseResponsePraiseHandler(this) {
            @Override
            public void onSuccess(String response) {
                umStatistics(NewsActivity.this, "likedetails", "likedetailsType", "新闻详情页");
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Both failure overloads roll the optimistic praise change back through
                // failSupportPraise.
                failSupportPraise();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                failSupportPraise();
            }
        };

        mGetCommentListHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                CommentListResponse commentListResponse = GsonUtils.fromJson(response, CommentListResponse.class);
                update(commentListResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
            }
        };

        // Only the success path updates the list, so the row stays shown if the delete fails.
        mDelCommentHandler = new BaseResponseHandler(this) {

            @Override
            public void onSuccess(String response) {
                // Removes by object identity, since DataHolder does not override equals.
                mDataList.remove(mDeleteCommentDataHolder);

                // Index 0 is taken to be the header holder, whose comment count is lowered in
                // place.
                mDataList.get(0).mNews.commentCount--;
                DataHolder mLastHolder = mDataList.get(ListUtils.getSize(mDataList) - 1);
                // If the last row is no longer a comment, none remain: e.g. header plus one
                // comment, after the delete the last row is the header, so a placeholder is added
                // and loading more is turned off.
                if (mLastHolder.mType != 1) {
                    DataHolder emptyHolder = new DataHolder(2);
                    mDataList.add(emptyHolder);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mAdapter.notifyDataSetChanged();
            }
        };

    }

    private void update(NewsModelResponse response) {
        News news = response.data;
        List<Comment> commentList = news.cmtList;

        // Only a pull-down refresh rebuilds the header and share data; the embedded comments are
        // appended in either case.
        if (mPullDownUp) {
            mDataList.clear();

            String name = MTApplication.getInstance().mResonpse.maitians.get(news.renrodexId);
            // If the map has no name for this id, the earlier mRenrodexName is kept.
            mRenrodexName = TextUtils.isEmpty(name) ? mRenrodexName : name;

            mShareTitle = news.title;
            mShareContent = news.content;
            // Keeps the previous share image when the news has no images.
            mShareImageUrl = ListUtils.getSize(news.contentImg) == 0 ? mShareImageUrl : news.contentImg.get(0);
            // The share link is formatted from three integers: 1, mRenrodexId and the news id.
            mShareLink = String.format("http://t.share.example/peiban/share/%1$d/%2$d/%3$d/", 1, mRenrodexId, news.newsId);

            // Hands the new share link to the inherited update(String).
            update(mShareLink);


            mNewsDataHolder.mNews = news;
            // The header is added right after clearing, so it always sits at index 0.
            mDataList.add(mNewsDataHolder);
            initToType(news.collect);
            initFavorite(news.ynPraise);
        }

        // Comment rows are appended after the header; the header itself comes from
        // mNewsDataHolder.
        update(commentList);
        mAdapter.notifyDataSetChanged();
    }

    private void update(CommentListResponse response) {
        List<Comment> commentList = response.data;
        update(commentList);
        mAdapter.notifyDataSetChanged();
    }

    private void update(List<Comment> commentList) {
        int size = ListUtils.getSize(commentList);

        // A non-empty page allows both pull directions; an empty page adds the placeholder only
        // when the list holds at most the header, e.g. header with no comments gives size 1 and
        // one placeholder.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                DataHolder dataHolder = new DataHolder(1);
                dataHolder.mItem = commentList.get(i);
                mDataList.add(dataHolder);
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            if (mDataList.size() <= 1) {
                DataHolder emptyHolder = new DataHolder(2);
                mDataList.add(emptyHolder);
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    private void failSupportPraise() {
        updateFavorite(beforeSupportPraise);
    }

    /**
     * Type 0 rows use mNews, type 1 rows use mItem, and type 2 rows use neither.
     */
    class DataHolder {
        int mType;
        Comment mItem;
        News mNews;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Only the fields filled by the create method for its row type are set; the others stay null.
     */
    class ViewHolder {

        View mConvertView;
        TextView mMessageText;
        TextView mNameText;
        FrameLayout mHeaderBgLayout;
        ImageView mHeaderBg;
        TextView mCountText;
        TextView mNumText;
        ExpandableTextView mExpandableTextView;

        ImageView mHeaderIcon;
        RelativeTimeTextView mTimeText;
        TextView mFavText;
        TextView mCommentText;
        TextView mDeleteText;
        TextView mContentText;

        public ViewHolder(int viewType) {
            switch (viewType) {
                case 0:
                    createNews();
                    break;
                case 1:
                    createComment();
                    break;
                case 2:
                    createEmpty();
                    break;
            }
            // The tag lets getView reuse this holder when Android recycles the row view.
            mConvertView.setTag(this);
        }

        private void createComment() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_comment_item_new, null);
            mConvertView.setLayoutParams(params);
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));

            mHeaderIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
            mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
            mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
            mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(R.id.time_text);
            mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
            mFavText.setOnClickListener(mPraiseButtonClickListener);
            mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
            mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
            // The row's own comment and delete buttons are hidden; delete is reached through the
            // long-press style popup instead.
            mCommentText.setVisibility(View.GONE);
            mDeleteText.setVisibility(View.GONE);
        }

        private void createEmpty() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxInt(NewsActivity.this, 250));
            mConvertView = inflater.inflate(R.layout.layout_empty, null);
            mConvertView.setLayoutParams(params);
        }

        private void createNews() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_news_header, null);
            mConvertView.setLayoutParams(params);
            mConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
            mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
            mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
            mHeaderBgLayout = (FrameLayout) mConvertView.findViewById(R.id.header_bg_layout);
            mHeaderBg = (ImageView) mConvertView.findViewById(R.id.header_bg);
            mHeaderBgLayout.setOnClickListener(mHeaderClickListener);
            mCountText = (TextView) mConvertView.findViewById(R.id.count_text);
            // Also published to the activity field so updateFavorite can redraw the counts.
            NewsActivity.this.mNumText = mNumText = (TextView) mConvertView.findViewById(R.id.num_text);
            mExpandableTextView = (ExpandableTextView) mConvertView.findViewById(R.id.expand_text_view);

            // The video button is decided once at inflation from the current news, so a reused
            // header view keeps that choice.
            if (!TextUtils.isEmpty(mNewsDataHolder.mNews.videoUrl)){
                TextView videoBtn = (TextView) mConvertView.findViewById(R.id.mt_news_video_button);
                videoBtn.setVisibility(View.VISIBLE);
                videoBtn.setOnClickListener(mVideoClickListener);
            }
        }

        private void handleNews(DataHolder dataHolder, int position) {
            News news = dataHolder.mNews;
            mNameText.setText(news.title);
            mNumText.setText("评论   " + news.commentCount);
            mNumText.append("  |  赞   " + news.praiseCount);
            mMessageText.setText(String.format("来源：%1$s | %2$s",
                    news.source, TimeUtils.getTime(news.createTime, TimeUtils.SIMPLE_TIME_FORMAT)));

            int size = ListUtils.getSize(news.contentImg);
            try {
                if (size > 0) {
                    DisplayMetrics dm = DisplayUtils.getDisplayMetrics(NewsActivity.this);
                    int margin = DisplayUtils.dpToPxInt(NewsActivity.this, 10);
                    // Image width is the screen width minus a 10dp margin on each side.
                    int width = dm.widthPixels - (margin << 1);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderBgLayout.getLayoutParams();
                    lp.setMargins(margin, margin, margin, margin);
                    lp.width = width;
                    // Keeps the image's aspect ratio with integer math, e.g. width 1020 and an 800
                    // by 600 image give 600 * 1020 / 800 = 765.
                    lp.height = news.heigth * width / news.width;
                    mHeaderBgLayout.setLayoutParams(lp);
                    mHeaderBgLayout.setTag(news);
                    mHeaderBgLayout.setVisibility(View.VISIBLE);

                    String imageUrl = news.contentImg.get(0);
                    // drop the "_..." suffix before the extension unless the image is 400x400
                    if (news.width != 400 || news.heigth != 400) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // The cut starts at the first underscore anywhere in the URL and keeps
                            // from the last dot on, e.g. "img/a_200.jpg" becomes "img/a.jpg".
                            if (imageUrl.contains("_") && imageUrl.contains(".")) {
                                imageUrl = new StringBuilder().append(imageUrl.substring(0, imageUrl.indexOf("_")))
                                        .append(imageUrl.substring(imageUrl.lastIndexOf("."))).toString();
                            }
                        }
                    }
                    displayImageEmpty(mHeaderBg, imageUrl);
                    // The count text shows only when the news has more than one image.
                    mCountText.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                } else {
                    mHeaderBgLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row position keys the collapsed state kept in mCollapsedStatus.
            mExpandableTextView.setText(news.content, mCollapsedStatus, position);

        }

        private void handleComment(DataHolder dataHolder) {

            Comment comment = dataHolder.mItem;
            // The member id tag is read by the inherited header icon click listener.
            mHeaderIcon.setTag(comment.memberId);

            // Comment binding is shared with other detail screens through the base class method.
            NewsActivity.this.handleComment(mHeaderIcon, mTimeText, mNameText,
                    mFavText, mCommentText, mDeleteText,mContentText, comment);
        }

        /**
         * The placeholder layout needs no data, so nothing is bound.
         */
        private void handleEmpty(DataHolder dataHolder) {

        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // Chooses the binding method by the holder's type; it matches the layout chosen when
            // the view was created.
            DataHolder dataHolder = mDataList.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleNews(dataHolder, position);
                    break;
                case 1:
                    handleComment(dataHolder);
                    break;
                case 2:
                    handleEmpty(dataHolder);
                    break;
            }
        }
    }

}
