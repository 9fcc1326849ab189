/*
 * Runs a detail screen that shows one item with a comment list, a bottom bar for replying,
 * praising and collecting, and a share action. onCreate reads the item id from the intent, then
 * wires the pull-to-refresh list, the praise and collect animation, the bottom bar and the share
 * platforms. Collect state lives in mToType, which is sent with each collect request and flipped
 * when the request succeeds, and the change is broadcast on EventBus. Comment rows are filled by
 * handleComment, and each row's praise view carries its Comment as a tag so praise clicks can
 * update that comment in place.
 */
package cn.renrodex.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.AddCommentActivity;
import cn.renrodex.activity.WarningActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.collect.CollectRequest;
import cn.renrodex.api.sina.SinaRequest;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.library.util.ShareManager;
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends ModelPaneActivity {

    private static final String TAG = DetailActivity.class.getSimpleName();

    /**
     * Chooses per-screen behaviour: values 2, 3, 4 and 6 pick statistics labels, comment fields
     * and reply types throughout this class.
     */
    public int mDetailType;

    public long mId;
    public ImageView mCollectIcon, mPraiseIcon;
    /**
     * Holds the collect action the next request will ask for, not the current state: 1 means the
     * next request collects, 0 means it removes.
     */
    public int mToType;
    public LinearLayout bottomLayout;
    private final CollectRequest mCollectRequest = new CollectRequest();
    private Dialog mDialog;
    public ViewGroup mReplyLayout;
    public ViewGroup mPraiseLayout;
    public ViewGroup mCollectLayout;
    public PullToRefreshListView mPullRefreshListView;
    public ListView mActualListView;
    private ShareManager mShareManager;
    public String mShareTitle;
    public String mShareContent;
    public String mShareLink;
    public String mShareImageUrl = "http://images.example/logo/app/peiban.png";
    public String mShareSinaImageUrl ="http://images.example/logo/app/sharesina.png";
    public TextView mFavButton;
    public Comment mComment;
    public AsyncHttpResponseHandler mCollectHandler, mCommentPraiseHandler,
            mShortUrlHandler;
    /**
     * True after a pull-down refresh or a successful activity result, and false after a pull-up,
     * so update code can tell which gesture started it.
     */
    public boolean mPullDownUp = true;
    ScaleAnimation scaleAnim;
    Animation animation;
    private ImageView mCollectAnim;
    private final SinaRequest mSinaRequest = new SinaRequest();

    /**
     * The order matters: initView must run before initBottom and initShare only because later
     * clicks rely on them, and initPraiseAnim must run before any click starts the shared scale
     * animation. initRequest is not called here, so it must run before collect or update(String),
     * since both pass the handlers it creates.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initIntent();
        initView();
        initPraiseAnim();
        initBottom();
        initShare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share sign-in results are passed to the share library first, so the reload below only
        // runs for a RESULT_OK result.
        new UMPlateManger().shareSSOHandler(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            mPullDownUp = true;
            update();
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // Types other than 3, 4 and 6 record no share statistic but still share.
        switch (mDetailType) {
            case 3:
                umStatistics(DetailActivity.this, "share", "shareType", "新闻详情页");
                break;
            case 4:
                umStatistics(DetailActivity.this, "share", "shareType", "帖子详情页");
                break;
            case 6:
                umStatistics(DetailActivity.this, "share", "shareType", "视频详情页");
                break;
        }
        // Share content is set from the current fields on every click, so a short link stored
        // later by mShortUrlHandler is used by the next share.
        setShareConent(this, mShareTitle, mShareContent, mShareImageUrl,
                mShareLink);
        mShareManager.startShare(this);
        shareContent();
    }

    public void initView() {
        initPullRefreshListView();
        ((TextView) findViewById(R.id.right_text)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.right_image)).setImageResource(R.drawable.mt_icon_share_detail);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
    }

    public void initIntent() {
        // A missing id leaves mId at 0.
        mId = getIntent().getLongExtra("id", 0);
        // A missing or zero renrodexId keeps the value the field already holds.
        long renrodexId = getIntent().getLongExtra("renrodexId", 0);
        if (renrodexId == 0) {
            renrodexId = mRenrodexId;
        }
        mRenrodexId = renrodexId;
    }

    public void initBottom() {
        mReplyLayout = (ViewGroup) findViewById(R.id.replay_layout);
        mPraiseLayout = (ViewGroup) findViewById(R.id.praise_layout);
        mCollectLayout = (ViewGroup) findViewById(R.id.collect_layout);
        mPraiseIcon = (ImageView) findViewById(R.id.praise_icon);
        mCollectIcon = (ImageView) findViewById(R.id.collect_icon);
        mReplyLayout.setOnClickListener(mBottomClickListener);
        mPraiseLayout.setOnClickListener(mBottomClickListener);
        mCollectLayout.setOnClickListener(mBottomClickListener);
        mCollectAnim = (ImageView) findViewById(R.id.collect_icon_anim);
        mCollectAnim.setVisibility(View.GONE);
    }

    /**
     * Builds the three response handlers; collect and update(String) pass them to their requests,
     * so this must run before either is called.
     */
    public void initRequest() {
        mCollectHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                // Only a successful collect request flips mToType; a failed one leaves the icon
                // and state as they were.
                updateToType();
            }
        };
        mCommentPraiseHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {

            }
        };
        mShortUrlHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int responseCode) {
                super.onFailure(responseCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The response is read as a JSON array whose first object holds url_short. An
                // empty array gives a null object, and the exception from using it is logged here,
                // which leaves mShareLink unchanged.
                String res = StringUtils.byteArray2String(responseBody);
                try {
                    JSONArray response = new JSONArray(res);
                    JSONObject shortUrl = response.optJSONObject(0);
                    mShareLink = shortUrl.optString("url_short");
                } catch (Exception e) {
                    LogUtils.logE(TAG, "ShortUrl", e);
                }
            }
        };
    }

    public void update() {

    }

    public void updateCommentList() {

    }

    public void update(String url) {
        // Asks the short-URL service for a short form of url; the result reaches mShareLink
        // through mShortUrlHandler, not through a return value.
        mSinaRequest.shortUrl(this, url, mShortUrlHandler);
    }

    /**
     * Takes the mToType value, not the collected state: 1 means not yet collected and shows the
     * collect_w icon.
     */
    public void updateCollect(int isCollect) {
        if (isCollect == 1) {
            mCollectIcon.setImageResource(R.drawable.mt_icon_collect_w);
        } else {
            mCollectIcon.setImageResource(R.drawable.mt_icon_collect_y);
        }
    }

    public void initFavorite(int praise) {
        if (praise == 1) {
            mPraiseIcon.setImageResource(R.drawable.mt_icon_praise_r);
        } else {
            mPraiseIcon.setImageResource(R.drawable.mt_icon_praise_g);
        }
    }

    /**
     * Unlike initFavorite, this also plays the scale animation, so it is meant for user actions
     * rather than first display.
     */
    public void updateFavorite(int isSupport) {
        if (isSupport == 1) {
            mPraiseIcon.setImageResource(R.drawable.mt_icon_praise_r);
        } else {
            mPraiseIcon.setImageResource(R.drawable.mt_icon_praise_g);
        }
        startPraiseAnim(mPraiseIcon);
    }

    public void shareContent() {

    }

    public void addComment() {

    }

    public void addCommentPraise() {
        doCommentPraise();
    }

    /**
     * Sets the icon to praised without sending a request.
     */
    public void addFavorite() {
        updateFavorite(1);
    }

    /**
     * Posts a type 1 CountEvent for mId carrying the praise flag and favour count; commentCount is
     * not put on the event.
     */
    public void postCountEvent(int isSupport, int favCount, int commentCount) {
        CountEvent praiseEvent = new CountEvent();
        praiseEvent.type = 1;
        praiseEvent.id = mId;
        praiseEvent.isSupport = isSupport;
        praiseEvent.favcount = favCount;
        EventBus.getDefault().post(praiseEvent);
    }

    /**
     * Posts a type 2 CountEvent; postId and isCollect are the item and the collect value just
     * applied.
     */
    private void postCollectEvent(long postId, int isCollect) {
        CountEvent collectEvent = new CountEvent();
        collectEvent.type = 2;
        collectEvent.id = postId;
        collectEvent.isCollect = isCollect;
        EventBus.getDefault().post(collectEvent);
    }

    /**
     * The toast and the event use mToType before the flip, which is the action that just
     * succeeded. For example, mToType 1 posts isCollect 1, then becomes 0 and shows the collect_w
     * icon.
     */
    public void updateToType() {
        ToastUtils.show(this, mToType == 0 ? "取消收藏成功" : "收藏成功");
        postCollectEvent(mId, mToType);
        mToType = mToType == 0 ? 1 : 0;
        updateCollect(mToType);
    }

    public void initToType(int isCollect) {
        // Turns the server's collected flag into the next action: isCollect 0 gives mToType 1, and
        // any other value gives 0.
        mToType = isCollect == 0 ? 1 : 0;
        updateCollect(mToType);
    }

    public void initToType(String isCollect) {
        // A null or empty string counts as not collected and gives mToType 1; any other text gives
        // 0.
        mToType = TextUtils.isEmpty(isCollect) ? 1 : 0;
        updateCollect(mToType);
    }

    public void collect() {
        // The animation starts before the request, so it plays even if the request later fails.
        startCollectAnim();
        mCollectRequest.collectForAll(this, mLoginKey, mRenrodexId, mId, mDetailType, mToType,
                mCollectHandler);
        // Statistic names follow the action being requested: mToType 1 records favorite, 0 records
        // removefromfavorite.
        String collectName = mToType == 1 ? "favorite" : "removefromfavorite";
        String collectKey = mToType == 1 ? "favoriteType" : "removefromfavoriteType";
        switch (mDetailType) {
            case 3:
                umStatistics(DetailActivity.this, collectName, collectKey, "新闻详情页");
                break;
            case 4:
                umStatistics(DetailActivity.this, collectName, collectKey, "帖子详情页");
                break;
            case 6:
                umStatistics(DetailActivity.this, collectName, collectKey, "视频详情页");
                break;
        }
    }

    public void deleteComment(Object tag) {

    }

    private void initShare() {
        mShareManager = new ShareManager();
        // TENCENT is removed and the other five platforms are given a fixed order before the
        // platforms are added to this activity.
        mShareManager.deletePlatefrom(SHARE_MEDIA.TENCENT);
        mShareManager.sortPlatefrom(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        mShareManager.addSharePlateform(this);
    }

    public void setShareConent(Context context, String title, String content,
                               String image, String targetUrl) {
        mShareManager.share2QQ(context, title, content, image, targetUrl);
        mShareManager.share2Qzone(context, title, content, image, targetUrl);
        mShareManager.share2WeChat(context, title, content, image, targetUrl);
        // WeChat Circle is given no content text, and Sina gets mRenrodexName in the content slot.
        mShareManager.share2WeCircle(context, title, image, targetUrl);
        mShareManager.share2Sina(context, mRenrodexName, title, image, targetUrl);
    }

    public void handleFailure(int code) {
        // The list's empty view is set from the code first; code 214 then also opens
        // WarningActivity and closes this screen.
        CompactUtils.setEmptyView(this, mPullRefreshListView, code);
        if (code == 214) {// 跳转
            startActivity(new Intent(this, WarningActivity.class));
            finish();
        }
    }

    public void handleComment(ImageView mHeaderIcon,
                              RelativeTimeTextView mTimeText, TextView mNameText,
                              TextView mFavText, TextView mCommentText,
                              TextView mDeleteText, TextView mContentText, Comment comment) {
        // Types 2 and 3 read user_* fields and show a relative time, while other types read member
        // fields and show a month, day and time string. Among those, type 6 uses commentTime and
        // memberNickName, and the rest use createTime and memberNickname.
        if (mDetailType == 3
                || mDetailType == 2) {
            displayImage(mHeaderIcon, comment.user_headImg);
            mTimeText.setReferenceTime(TimeUtils.getMillis(comment.commentTime));
            mNameText.setText(comment.user_nick);
        } else {
            displayImage(mHeaderIcon, comment.memberHeadImg);
            String time = mDetailType == 6 ? TimeUtils
                    .getMonthDayAndTime(comment.commentTime) : TimeUtils
                    .getMonthDayAndTime(comment.createTime);
            mTimeText.setText(time);
            String nickname = mDetailType == 6 ? comment.memberNickName
                    : comment.memberNickname;
            mNameText.setText(nickname);
        }

        mDeleteText.setVisibility(View.GONE);
        mCommentText.setVisibility(View.GONE);
        // Type 4 reads favorCount and isSupport; every other type reads praiseCount and ynPraise.
        // A flag of 0 shows the plain praise icon.
        mFavText.setText(String.valueOf(mDetailType == 4 ? comment.favorCount
                : comment.praiseCount));
        mFavText.setCompoundDrawablesWithIntrinsicBounds(
                (mDetailType == 4 ? comment.isSupport
                        : comment.ynPraise) == 0 ? R.drawable.mt_icon_praise
                        : R.drawable.mt_icon_praised, 0, 0, 0);
        // A quoted reply is shown as the reply prefix, the quoted name in blue, a colon and the
        // content. The name is replaced by the self label when quoteMemberId equals mUserCode.
        if (TextUtils.isEmpty(comment.quoteMemberName)) {
            mContentText.setText(comment.content);
        } else {
            mContentText.setText("回复");
            mContentText.append(blue(mUserCode == comment.quoteMemberId ? "我"
                    : comment.quoteMemberName));
            mContentText.append(":");
            mContentText.append(comment.content);
        }
        // The tag is what mPraiseButtonClickListener reads back as the Comment to change.
        mFavText.setTag(comment);
    }

    public final View.OnClickListener mReplyButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a Comment, since its commentId is sent as
            // quoteCommentId.
            Comment comment = (Comment) v.getTag();
            Intent intent = new Intent(DetailActivity.this,
                    AddCommentActivity.class);
            // Types 2, 3 and 6 map to reply types 0, 1 and 2; type 4 and any other type keep -1.
            int type = -1;
            switch (mDetailType) {
                case 2:
                    type = 0;
                    statistics(DetailActivity.this, "clickrecomment", "page", "演唱会详情页");
                    break;
                case 3:
                    type = 1;
                    statistics(DetailActivity.this, "clickrecomment", "page", "新闻详情页");
                    break;
                case 4:
                    statistics(DetailActivity.this, "clickrecomment", "page", "帖子详情页");
                    break;
                case 6:
                    type = 2;
                    statistics(DetailActivity.this, "clickrecomment", "page", "视频详情页");
                    break;
            }
            intent.putExtra("type", type);
            intent.putExtra("sourceid", mId);
            intent.putExtra("quoteCommentId", comment.commentId);
            // Request code 0 returns through onActivityResult, where RESULT_OK reloads the screen.
            startActivityForResult(intent, 0);
        }
    };


    private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = true;
            update();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = false;
            updateCommentList();
        }
    };
    public final View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is captured before the dialog opens, so the confirm button deletes the
            // comment that was clicked even though it is a different view.
            final Object tag = v.getTag();
            mDialog = DialogUtils.show(DetailActivity.this, "删除该条评论?",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // mDialog is dismissed before deleteComment runs.
                            mDialog.dismiss();
                            deleteComment(tag);
                        }
                    });
        }
    };
    public final View.OnClickListener mPraiseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both fields must be set before addCommentPraise, because doCommentPraise reads them
            // instead of taking parameters.
            mFavButton = (TextView) v;
            mComment = (Comment) v.getTag();
            addCommentPraise();
        }
    };

    private Spanned blue(String string) {
        // The text is HTML-escaped before it is wrapped in the font tag, so a name containing
        // markup is shown as plain text.
        return Html.fromHtml("<font color=\"#349ddb\">" + TextUtils.htmlEncode(string) + "</font>");
    }

    private PullToRefreshListView initPullRefreshListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (update) and pull-up (updateCommentList), and scrolling is
        // blocked while a refresh runs.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView
                .setOnLastItemVisibleListener(mLastItemVisibleListener);
        mActualListView = mPullRefreshListView.getRefreshableView();
        return mPullRefreshListView;
    }

    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {

        }
    };

    public void onRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
    }

    private final View.OnClickListener mBottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.collect_layout) {// 收藏
                // Locks on the listener itself. Clearing the enable flag before collect or
                // addFavorite makes later taps return early until the flag is set true again;
                // reply taps skip this check.
                synchronized (this) {
                    if (!isEnableClick()) {
                        return;
                    } else {
                        setEnableClick(false);
                    }
                }
                collect();
            } else if (id == R.id.praise_layout) {// 赞
                synchronized (this) {
                    if (!isEnableClick()) {
                        return;
                    } else {
                        setEnableClick(false);
                    }
                }
                addFavorite();
            } else if (id == R.id.replay_layout) {// 回复
                addComment();
            }
        }
    };

    /**
     * Toggles praise locally and sends no request. The count shown and the count stored use the
     * same expression, and the flag flips after it. For example, isSupport 0 and favorCount 5
     * shows 6 and sets isSupport 1, while isSupport 1 and favorCount 0 stays at 0 rather than
     * going negative.
     */
    private void doCommentPraise() {
        if (mDetailType == 4) {
            mFavButton.setText(String
                    .valueOf(mComment.isSupport == 0 ? mComment.favorCount + 1
                            : mComment.favorCount == 0 ? 0
                            : mComment.favorCount - 1));
            mComment.favorCount = mComment.isSupport == 0 ? mComment.favorCount + 1
                    : mComment.favorCount == 0 ? 0
                    : mComment.favorCount - 1;
            mComment.isSupport = mComment.isSupport == 0 ? 1 : 0;

            mFavButton.setCompoundDrawablesWithIntrinsicBounds(
                    mComment.isSupport == 0 ? R.drawable.mt_icon_praise
                            : R.drawable.mt_icon_praised, 0, 0, 0);
        } else {
            // The same toggle for types other than 4, using praiseCount and ynPraise.
            mFavButton.setText(String
                    .valueOf(mComment.ynPraise == 0 ? mComment.praiseCount + 1
                            : mComment.praiseCount == 0 ? 0
                            : mComment.praiseCount - 1));
            mComment.praiseCount = mComment.ynPraise == 0 ? mComment.praiseCount + 1
                    : mComment.praiseCount == 0 ? 0 : mComment.praiseCount - 1;
            mComment.ynPraise = mComment.ynPraise == 0 ? 1 : 0;
            mFavButton.setCompoundDrawablesWithIntrinsicBounds(
                    mComment.ynPraise == 0 ? R.drawable.mt_icon_praise
                            : R.drawable.mt_icon_praised, 0, 0, 0);
        }
    }

    private void initPraiseAnim() {
        // Shrinks from 1.4 to 1.0 times about the view's centre over 800 ms, speeding up as it
        // goes. One instance is shared by the collect and praise icons.
        scaleAnim = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setDuration(800);
    }

    private void startCollectAnim() {
        mCollectIcon.startAnimation(scaleAnim);
    }

    /**
     * The parameter shadows the field of the same name, so any ImageView passed in gets the
     * animation.
     */
    public void startPraiseAnim(ImageView mPraiseIcon) {
        mPraiseIcon.startAnimation(scaleAnim);

    }
}
