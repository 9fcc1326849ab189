/*
 * Shows a topic's detail screen as one list: a header row for the topic, one row per comment, and
 * a placeholder row when there are no comments. Row kinds come from DataHolder.mType (0 header, 1
 * comment, 2 placeholder), which drives both the adapter's view types and the ViewHolder's layout.
 * update() fetches the topic. Its handler rebuilds the list and share data on a pull-down refresh,
 * and updateCommentList pages further comments by the last comment id. Topic praise updates the
 * counter at once and rolls it back on failure. Tapping a comment opens a popup with reply, copy
 * or delete.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.api.topic.response.TopicModelResponse;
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
 * 帖子详情
 */
@SuppressLint("InflateParams")
public class TopicActivity extends DetailActivity {

    /**
     * Number of comments asked for on each page request in updateCommentList.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * One list row. mType picks the row kind (0 topic header, 1 comment, 2 placeholder); the
     * header uses mTopic and a comment row uses mItem, and the other field stays null.
     */
    class DataHolder {
        final int mType;
        Topic mTopic;
        Comment mItem;

        public DataHolder(int type) {
            mType = type;
        }
    }

    /**
     * Backing list shared by the adapter, the click listener and the response handlers. When the
     * topic header is present it sits at index 0.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<>();

    private SampleAdapter<DataHolder> mAdapter;

    private final TopicRequest mTopicRequest = new TopicRequest();
    private AsyncHttpResponseHandler mTopicDetailHandler;
    private AsyncHttpResponseHandler mTopicPraiseHandler;
    private AsyncHttpResponseHandler mGetCommentListHandler;
    private AsyncHttpResponseHandler mDelCommentHandler;

    /**
     * Holds expanded or collapsed state per list position for the header's ExpandableTextView, so
     * the state survives view recycling.
     */
    private final SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    private Dialog mDialog;
    /**
     * The row awaiting deletion, kept so mDelCommentHandler can remove that exact holder when the
     * server succeeds.
     */
    private DataHolder mDelCommentDataHolder;
    /**
     * Left offset in pixels at which the comment popup is shown.
     */
    private int x;
    ClipboardManager cmb;

    /**
     * Points at the header row's counter view, captured in createHeader; updateFavorite writes to
     * it, so the header must have been created first.
     */
    public TextView mNumText;

    /**
     * Order matters. initRequest builds the handlers that update() passes to the request, so
     * update() comes last. initPopwindows must run before any comment tap, because getVispopWindow
     * uses the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitle();
        initBottomColor();
        initPopwindows();
        initAdapter();
        initCollect();
        initRequest();
        update();
    }

    @Override
    public void shareContent() {
        // 友盟统计
        statistics(TopicActivity.this, "clicksharepost");
    }

    /**
     * Opens the comment editor for the topic itself with type -1 and request code 0, without a
     * quoted comment id.
     */
    @Override
    public void addComment() {
        // 友盟统计
        statistics(TopicActivity.this, "clickcommentpost");
        Intent intent = new Intent(TopicActivity.this, AddCommentActivity.class);
        intent.putExtra("sourceid", mId);
        intent.putExtra("type", -1);
        startActivityForResult(intent, 0);
    }

    /**
     * Praises or un-praises the comment held in mComment. It passes the comment id and 2 where
     * addFavorite passes the topic id and 1, and uses the comment praise handler.
     */
    @Override
    public void addCommentPraise() {
        super.addCommentPraise();

        final long commentId = mComment.commentId;
        final int supportFlag = mComment.isSupport;

        mTopicRequest.supportTopic(this, mLoginKey, mRenrodexId, commentId, 2, supportFlag,
                mCommentPraiseHandler);
    }

    /**
     * Casts its argument to DataHolder, so callers must pass the row's holder. The row is only
     * removed from the list in mDelCommentHandler once the server succeeds.
     */
    @Override
    public void deleteComment(Object obj) {
        mDelCommentDataHolder = (DataHolder) obj;
        mTopicRequest.delComment(this, mLoginKey, mId, mDelCommentDataHolder.mItem.commentId,
                mDelCommentHandler);
        // 友盟统计
        statistics(TopicActivity.this, "clickdeletecomment", "page", "帖子详情页");
    }

    /**
     * isSupport value from before the last praise tap, restored by failSupportPraise; -1 until the
     * first tap.
     */
    private int beforeSupportPraise = -1;

    /**
     * Single header holder reused across refreshes; update(TopicModelResponse) replaces its topic
     * and re-adds it at index 0.
     */
    private final DataHolder mTopicDataHolder = new DataHolder(0);

    /**
     * Toggles praise optimistically. isSupport 0 becomes flag 1, and any other value becomes 0.
     * The counter is updated before the request, and the prior state is cached so a failure can
     * undo it.
     */
    @Override
    public void addFavorite() {
        beforeSupportPraise = mTopicDataHolder.mTopic.isSupport; // 缓存赞状态，用于点赞失败还原
        // 友盟统计
        statistics(TopicActivity.this, "clickpraisepost");
        int supportFlag = 0;
        if (mTopicDataHolder.mTopic.isSupport == 0) {
            supportFlag = 1;
        }
        updateFavorite(supportFlag);
        mTopicRequest.supportTopic(this, mLoginKey, mRenrodexId, mId, 1, supportFlag,
                mTopicPraiseHandler);
    }

    @Override
    public void update() {
        mTopicRequest.getTopic(this, mLoginKey, mId, mTopicDetailHandler);
    }

    /**
     * On a pull-down refresh, count is forced to 0 so lastId is 0 and the first page is fetched.
     * Otherwise the commentId of the last adapter row is sent as the paging cursor.
     */
    @Override
    public void updateCommentList() {
        final int count = mPullDownUp ? 0 : mAdapter.getCount();
        final long lastId = (count == 0) ? 0 : mAdapter.getItem(count - 1).mItem.commentId;
        mTopicRequest.getComment(this, mLoginKey, mId, lastId, PAGE_SIZE, mGetCommentListHandler);
    }

    /**
     * Sets isSupport and rewrites the "comments | praise" counter. The flag decides the direction:
     * flag 1 raises favorCount and flag 0 lowers it. For example, favorCount 5 and flag 1 shows 6;
     * a failed request then calls this with the cached 0, bringing it back to 5.
     */
    @Override
    public void updateFavorite(int supportFlag) {
        super.updateFavorite(supportFlag);

        mTopicDataHolder.mTopic.isSupport = supportFlag;
        mNumText.setText("评论  ");
        Topic topic = mTopicDataHolder.mTopic;
        mNumText.append(String.valueOf(topic.replyCount));
        mNumText.append("  |  赞   ");
        mNumText.append(String.valueOf(supportFlag == 0 ? --topic.favorCount : ++topic.favorCount));

        postCountEvent(supportFlag, topic.favorCount, -1);
    }

    /**
     * Inflates the popup content once. Each popup shown later wraps this same view, and visibility
     * of its reply and delete items is switched per comment.
     */
    private void initPopwindows() {
        popupWindow_view = getLayoutInflater().inflate(
                R.layout.layout_comment_item_item, null, false);
        reply = (LinearLayout)popupWindow_view.findViewById(R.id.reply);
        copy = (LinearLayout)popupWindow_view.findViewById(R.id.copy);
        delete = (LinearLayout)popupWindow_view.findViewById(R.id.delete);
        cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    private LinearLayout reply;
    private LinearLayout copy;
    private LinearLayout delete;
    PopupWindow popupWindow;
    View popupWindow_view;
    TextView popview;

    /**
     * Builds and shows the action popup over a tapped comment. The comment's author sees delete
     * and not reply, and everyone else sees reply and not delete; copy is always shown. The
     * listeners are reattached on each show so they act on this dataHolder.
     */
    private void getVispopWindow(final View view, final DataHolder dataHolder) {
        // Popup size is twice 50dp wide by 55dp high, converted to pixels for this screen.
        final int widthPixels = DisplayUtils.dpToPxInt(this, 50);
        final int heightPixels = DisplayUtils.dpToPxInt(this, 55);
        if (dataHolder.mItem.memberId == mUserCode) {
            reply.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            popupWindow = new PopupWindow(popupWindow_view, widthPixels * 2, heightPixels);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mt_icon_p2));
        } else {
            delete.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
            popupWindow = new PopupWindow(popupWindow_view, widthPixels * 2, heightPixels);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mt_icon_p2));
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popview = (TextView)view.findViewById(R.id.name_text);
        int[] point = new int[2];
        popview.getLocationOnScreen(point);

        // Centres the popup horizontally. For example, a 1080px screen and a 300px popup gives x =
        // 390.
        x = (DisplayUtils.getDisplayMetrics(this).widthPixels - popupWindow.getWidth()) / 2;
        // Places the popup one name-text height above the name's top edge on screen.
        popupWindow.showAtLocation(popview, Gravity.NO_GRAVITY, x, point[1] - popview.getHeight());
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                Intent intent = new Intent(TopicActivity.this, AddCommentActivity.class);
                // Maps mDetailType to the editor's type value. This screen sets mDetailType to 4,
                // which leaves type at -1, the same value addComment sends.
                int type = -1;
                switch (mDetailType) {
                    case 2:
                        type = 0;
                        // 友盟统计
                        statistics(TopicActivity.this, "clickrecomment", "page", "演唱会详情页");
                        break;
                    case 3:
                        type = 1;
                        // 友盟统计
                        statistics(TopicActivity.this, "clickrecomment", "page", "新闻详情页");
                        break;
                    case 4:
                        // 友盟统计
                        statistics(TopicActivity.this, "clickrecomment", "page", "帖子详情页");
                        break;
                    case 6:
                        type = 2;
                        // 友盟统计
                        statistics(TopicActivity.this, "clickrecomment", "page", "视频详情页");
                        break;
                }
                intent.putExtra("type", type);
                intent.putExtra("sourceid", mId);
                // Quotes the tapped comment's id so the editor creates a reply to it.
                intent.putExtra("quoteCommentId", dataHolder.mItem.commentId);
                startActivityForResult(intent, 0);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                // Deletion only starts after the user confirms in the dialog.
                mDialog = DialogUtils.show(TopicActivity.this, "删除该条评论?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        deleteComment(dataHolder);
                    }
                });

            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                popupWindow = null;
                // Copies the comment text to the system clipboard.
                cmb.setText(dataHolder.mItem.content);
            }
        });
    }

    private void initCollect() {
        // Marks this detail screen as type 4, which the reply switch in getVispopWindow reads.
        mDetailType = 4;
    }

    private void initTitle() {
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.mt_topic_title);
    }

    private void initBottomColor() {
        bottomLayout.setBackgroundColor(Color.parseColor("#40ffffff"));
    }

    private void initAdapter() {
        // Three view types (0 header, 1 comment, 2 placeholder) match DataHolder.mType. This lets
        // the list recycle only a convertView whose tagged ViewHolder was built for the same type.
        mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {
            @Override
            public int getItemViewType(int position) {
                return mDataList.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final int viewType = getItemViewType(position);
                ViewHolder viewHolder = null;
                // New views get a ViewHolder that tags itself on the view. Recycled ones recover
                // it from the tag and only rebind data.
                if (convertView == null) {
                    viewHolder = new ViewHolder(viewType);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };
        mActualListView.setDivider(null);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(mCommentItemClickListener);
    }

    @Override
    public void initRequest() {
        super.initRequest();

        // Topic fetch: success rebuilds rows, finish always stops the refresh indicator, and a
        // failure with a response shows an empty view chosen by status code.
        mTopicDetailHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                update(GsonUtils.fromJson(response, TopicModelResponse.class));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode) {
                handleFailure(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CompactUtils
                        .setEmptyView(TopicActivity.this, mPullRefreshListView, statusCode);
            }
        };

        // Praise success only records an analytics event, because the counter was already updated.
        // Both failure paths restore the cached praise state.
        mTopicPraiseHandler = new BaseResponsePraiseHandler(this) {
            @Override
            public void onSuccess(String response) {
                umStatistics(TopicActivity.this, "likedetails", "likedetailsType", "帖子详情页");
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                failSupportPraise();
            }

            @Override
            public void onFailure(int code, String firstMessage) {
                super.onFailure(code, firstMessage);
                failSupportPraise();
            }
        };

        // Comment page fetch: appends the returned comments and always stops the refresh
        // indicator.
        mGetCommentListHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                update(GsonUtils.fromJson(response, CommentListResponse.class));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
            }
        };

        // After a confirmed delete, removes the row and lowers the header's replyCount. If the
        // last row is then not a comment, it appends a placeholder and allows only
        // pull-from-start. For example, [topic, c1] minus c1 leaves [topic], so a placeholder is
        // added.
        mDelCommentHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                mDataList.remove(mDelCommentDataHolder);
                mDataList.get(0).mTopic.replyCount--;
                final DataHolder last = mDataList.get(ListUtils.getSize(mDataList) - 1);
                if (last.mType != 1) {
                    DataHolder dataHolder = new DataHolder(2);
                    mDataList.add(dataHolder);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    private void update(CommentListResponse response) {
        final List<Comment> commentList = response.data;
        update(commentList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * On a pull-down refresh, clears all rows, recomputes share data, re-adds the header holder
     * and resets collect and praise state. In every case the topic's embedded comment list is then
     * appended.
     */
    private void update(TopicModelResponse response) {
        final Topic topic = response.data;
        final List<Comment> commentList = topic.commentList;
        if (mPullDownUp) {
            mDataList.clear();

            // 设置分享
            String renrodexName = MTApplication.getInstance().mResonpse.maitians.get(topic.renrodexId);
            if (TextUtils.isEmpty(renrodexName)) {
                renrodexName = mRenrodexName;
            }
            mRenrodexName = renrodexName;
            mShareTitle = topic.title;
            mShareContent = topic.content;
            // Shares the topic's first image, or mShareSinaImageUrl when the topic has no images.
            mShareImageUrl = ListUtils.getSize(topic.imgList) == 0 ? mShareSinaImageUrl : topic.imgList
                    .get(0).imgUrl;
            // The share URL is built from 2, the renrodex id and the topic id, in that order.
            mShareLink = String.format("http://share.example/peiban/share/%1$d/%2$d/%3$d/", 2, mRenrodexId,
                    topic.topicId);
            update(mShareLink);

            // 设置收藏
            mTopicDataHolder.mTopic = topic;
            mDataList.add(mTopicDataHolder);
            initToType(topic.isCollect);
            // 设置点赞
            initFavorite(topic.isSupport);
        }

        update(commentList);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A non-empty page appends one comment row per item and enables pulling from both ends for
     * more. An empty page only adds a placeholder when at most the header exists. For example,
     * refreshing a topic with no comments gives [topic, placeholder]. An empty later page leaves
     * the list and mode unchanged.
     */
    private void update(List<Comment> commentList) {
        final int size = ListUtils.getSize(commentList);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                DataHolder holder = new DataHolder(1);
                holder.mItem = commentList.get(i);
                mDataList.add(holder);
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (mDataList.size() <= 1) {
            DataHolder dataHolder = new DataHolder(2);
            mDataList.add(dataHolder);
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * 点赞失败处理
     */
    private void failSupportPraise() {
        updateFavorite(beforeSupportPraise);
    }

    /**
     * Opens the photo viewer on the topic's full image list, starting at the tapped image's index
     * taken from its SimpleTopicImageItem tag.
     */
    private final View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TopicActivity.this, PhotoActivity.class);
            SimpleTopicImageItem item = (SimpleTopicImageItem)v.getTag();
            Photos photos = new Photos();
            photos.photos = item.topic.imgList;
            intent.putExtra("photos", photos);
            intent.putExtra("index", item.item.index);
            startActivity(intent);
        }
    };

    /**
     * Opens the topic list for the tag, reading the Topic stored on the tag text's view tag.
     */
    private final View.OnClickListener mTopicTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Topic topic = (Topic)v.getTag();
            Intent intent = new Intent(TopicActivity.this, TagTopicsActivity.class);
            intent.putExtra("tagId", topic.tagId);
            intent.putExtra("tagName", topic.tagName);
            startActivity(intent);
        }
    };

    private final AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The click position is shifted down by one before indexing mDataList, so list
            // position 1 maps to index 0, the topic header. Only comment rows open the popup.
            position -= 1;
            if (mDataList.get(position).mType == 1) {
                getVispopWindow(view, mDataList.get(position));
            }
        }
    };

    /**
     * Caches the child views for one row kind. Only the fields for the kind passed to the
     * constructor are set; the others stay null.
     */
    class ViewHolder {
        /**
         * Three image rows of three cells each; slot i lives in row i / 3, column i % 3.
         */
        final ViewGroup[] mImageLayouts = new ViewGroup[3];
        final FrameLayout[] mFrames = new FrameLayout[9];
        final ImageView[] mImages = new ImageView[9];

        TextView mNameText, mTopicText;
        ImageView mHeaderIcon;
        TextView mContentText, mFavText, mCommentText, mMessageText, mDeleteText;
        RelativeTimeTextView mTimeText;
        TextView mNumText;
        ExpandableTextView mExpandableTextView;
        View mConvertView;

        public ViewHolder(int viewType) {
            switch (viewType) {
                case 0:
                    createHeader();
                    break;
                case 1:
                    createComment();
                    break;
                case 2:
                    createEmpty();
                    break;
            }
            mConvertView.setTag(this);
        }

        private void createHeader() {
            final LayoutInflater inflater = getLayoutInflater();
            final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_topic_header, null);
            mConvertView.setLayoutParams(param);
            mNameText = (TextView)mConvertView.findViewById(R.id.name_text);
            mTopicText = (TextView)mConvertView.findViewById(R.id.topic_text);
            mHeaderIcon = (ImageView)mConvertView.findViewById(R.id.header_icon);
            mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
            mMessageText = (TextView)mConvertView.findViewById(R.id.message_text);
            mTimeText = (RelativeTimeTextView)mConvertView.findViewById(R.id.time_text);
            mNumText = (TextView)mConvertView.findViewById(R.id.num_text);
            // Exposes the header's counter to the activity so updateFavorite can refresh it
            // without rebinding the list.
            TopicActivity.this.mNumText = mNumText;
            mExpandableTextView = (ExpandableTextView)mConvertView
                    .findViewById(R.id.expand_text_view);
            mImageLayouts[0] = (ViewGroup)mConvertView.findViewById(R.id.images_layout1);
            ViewGroup layout = mImageLayouts[0];
            int width = DisplayUtils.getDisplayMetrics(TopicActivity.this).widthPixels;
            int padding = DisplayUtils.dpToPxInt(TopicActivity.this, 30);
            // Square cells, one third of the screen width minus 30dp. For example, 1080px wide at
            // density 3 gives (1080 - 90) / 3 = 330px.
            final int imageWidth = (width - padding) / 3;
            final int imageHeight = (width - padding) / 3;
            int i = 0;
            for (; i < 3; i++) {
                mFrames[i] = (FrameLayout)layout.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mFrames[i].getLayoutParams();
                lp.height = imageHeight;
                lp.width = imageWidth;
                mFrames[i].setLayoutParams(lp);
                // Child index 1 of each frame is taken as the ImageView.
                mImages[i] = (ImageView)mFrames[i].getChildAt(1);
                mImages[i].setOnClickListener(mImageClickListener);
            }
            mImageLayouts[1] = (ViewGroup)mConvertView.findViewById(R.id.images_layout2);
            layout = mImageLayouts[1];
            for (; i < 6; i++) {
                mFrames[i] = (FrameLayout)layout.getChildAt(i - 3);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mFrames[i].getLayoutParams();
                lp.height = imageHeight;
                lp.width = imageWidth;
                mFrames[i].setLayoutParams(lp);
                mImages[i] = (ImageView)mFrames[i].getChildAt(1);
                mImages[i].setOnClickListener(mImageClickListener);
            }
            mImageLayouts[2] = (ViewGroup)mConvertView.findViewById(R.id.images_layout3);
            layout = mImageLayouts[2];
            for (; i < 9; i++) {
                mFrames[i] = (FrameLayout)layout.getChildAt(i - 6);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mFrames[i].getLayoutParams();
                lp.height = imageHeight;
                lp.width = imageWidth;
                mFrames[i].setLayoutParams(lp);
                mImages[i] = (ImageView)mFrames[i].getChildAt(1);
                mImages[i].setOnClickListener(mImageClickListener);
            }
        }

        private void createComment() {
            final LayoutInflater inflater = getLayoutInflater();
            final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_comment_item_new, null);
            mConvertView.setLayoutParams(param);

            mConvertView.setBackgroundColor(Color.parseColor("#ffffffff"));

            mHeaderIcon = (ImageView)mConvertView.findViewById(R.id.header_icon);
            mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
            mNameText = (TextView)mConvertView.findViewById(R.id.name_text);
            mContentText = (TextView)mConvertView.findViewById(R.id.content_text);
            mTimeText = (RelativeTimeTextView)mConvertView.findViewById(R.id.time_text);
            mFavText = (TextView)mConvertView.findViewById(R.id.fav_text);
            mFavText.setOnClickListener(mPraiseButtonClickListener);
            mDeleteText = (TextView)mConvertView.findViewById(R.id.delete_text);
            mDeleteText.setOnClickListener(mDeleteButtonClickListener);
            mCommentText = (TextView)mConvertView.findViewById(R.id.comment_text);
            mCommentText.setText("回复");
            mCommentText.setOnClickListener(mReplyButtonClickListener);
        }

        private void createEmpty() {
            final LayoutInflater inflater = getLayoutInflater();
            // Placeholder row with a fixed 250dp height.
            final int height = DisplayUtils.dpToPxInt(TopicActivity.this, 250);
            final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            mConvertView = inflater.inflate(R.layout.layout_empty, null);
            mConvertView.setLayoutParams(param);
        }

        private void handleTopic(DataHolder holder, int position) {
            final Topic item = holder.mTopic;
            mNameText.setText(item.title);
            TopicActivity.this.displayImage(mHeaderIcon, item.memberHeadImg);
            // Tags the icon with the topic author's member id for the header icon click listener.
            mHeaderIcon.setTag(item.memberId);

            mMessageText.setText(item.memberNickname);
            // The tag label is shown and clickable only for a positive tagId.
            if (item.tagId > 0) {
                mTopicText.setVisibility(View.VISIBLE);
                mTopicText.setText("# " + item.tagName);
                mTopicText.setTag(item);
                mTopicText.setOnClickListener(mTopicTextClickListener);
            } else {
                mTopicText.setVisibility(View.GONE);
            }
            mExpandableTextView.setText(item.content, mCollapsedStatus, position);
            mTimeText.setReferenceTime(TimeUtils.getMillis(item.createTime));
            mNumText.setText("评论  ");
            mNumText.append(String.valueOf(item.replyCount));
            mNumText.append("  |  赞   ");
            mNumText.append(item.favorCount + "");

            final int size = ListUtils.getSize(item.imgList);
            // 每行三张图，按图片数量显示行
            int showLayoutsCount = (size + 2) / 3;
            for (int i = 0; i < 3; i++) {
                mImageLayouts[i].setVisibility(View.GONE);
                if (i < showLayoutsCount) {
                    mImageLayouts[i].setVisibility(View.VISIBLE);
                }
            }
            // Four images are laid out two by two in slots 0, 1, 3 and 4. Slots 2 and 5 are made
            // INVISIBLE, not GONE, so the cells keep their width.
            if (size == 4) {
                for (int i = 0; i < 2; i++) {
                    SimpleTopicImageItem photo = new SimpleTopicImageItem(item);
                    photo.item.index = i;
                    photo.item.url = item.imgList.get(i).imgUrl;
                    mFrames[i].setVisibility(View.VISIBLE);
                    mImages[i].setVisibility(View.VISIBLE);
                    mImages[i].setTag(photo);
                    TopicActivity.this.displayImageEmpty(mImages[i], item.imgList.get(i).imgUrl);
                }
                mImages[2].setVisibility(View.INVISIBLE);
                for (int i = 0; i < 2; i++) {
                    SimpleTopicImageItem photo = new SimpleTopicImageItem(item);
                    photo.item.index = i + 2;
                    photo.item.url = item.imgList.get(i + 2).imgUrl;
                    mImages[i + 3].setVisibility(View.VISIBLE);
                    mFrames[i + 3].setVisibility(View.VISIBLE);
                    mImages[i + 3].setTag(photo);
                    TopicActivity.this.displayImageEmpty(mImages[i + 3], item.imgList.get(i + 2).imgUrl);
                }
                mImages[5].setVisibility(View.INVISIBLE);
            } else {
                // All nine images are hidden first, then the first size slots (at most nine) are
                // shown. This clears images left from a recycled binding.
                for (int i = 0; i < 9; i++) {
                    mImages[i].setVisibility(View.INVISIBLE);
                    if (i < size) {
                        SimpleTopicImageItem photo = new SimpleTopicImageItem(item);
                        photo.item.index = i;
                        photo.item.url = item.imgList.get(i).imgUrl;
                        mImages[i].setVisibility(View.VISIBLE);
                        mFrames[i].setVisibility(View.VISIBLE);
                        mImages[i].setTag(photo);
                        TopicActivity.this.displayImageEmpty(mImages[i], item.imgList.get(i).imgUrl);
                    }
                }
            }
        }

        private void handleComment(DataHolder holder) {
            final Comment item = holder.mItem;
            // The delete button's tag carries the whole holder, which deleteComment casts back to
            // DataHolder.
            mDeleteText.setTag(holder);
            mHeaderIcon.setTag(item.memberId);
            TopicActivity.this.handleComment(mHeaderIcon, mTimeText, mNameText, mFavText, mCommentText, mDeleteText, mContentText, item);
        }

        private void handleEmpty(DataHolder holder) {

        }

        /**
         * Binds the row at position by its holder's type. Type 2 has nothing to bind.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder item = mDataList.get(position);
            switch (item.mType) {
                case 0:
                    handleTopic(item, position);
                    break;
                case 1:
                    handleComment(item);
                    break;
                case 2:
                    handleEmpty(item);
                    break;
            }
        }
    }

    /**
     * Pairs a topic with one image's index and URL. It is stored on each header image's tag so the
     * click listener can open the full list at that image.
     */
    public class SimpleTopicImageItem {

        public Topic topic;
        public SimpleAlbum item = new SimpleAlbum();

        public SimpleTopicImageItem(Topic topic) {
            this.topic = topic;
        }

    }
}
