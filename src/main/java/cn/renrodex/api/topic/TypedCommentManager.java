/*
 * Drives a pull-to-refresh list of comments attached to one concert or news item, plus the like
 * toggle and the button that opens the comment editor. initRequest stores the item type and id and
 * builds the shared list-response handler. initList builds the adapter and the list that this
 * handler later updates. pull then either reloads from the start or fetches the page after the
 * last shown comment. Rows hand their comment to the shared click listener through the like view's
 * tag, and supportComment acts on that comment.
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
import cn.renrodex.api.concert.ConcertRequest;
import cn.renrodex.api.news.NewsRequest;
import cn.renrodex.api.topic.model.TypedComment;
import cn.renrodex.api.topic.response.TypedCommentListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class TypedCommentManager extends BaseManager {

	/**
	 * Number of comments asked for per request; the same size is used whether the list reloads or
	 * loads more.
	 */
	private static final int PAGE_SIZE = 10;

	private final TopicRequest mTopicRequest = new TopicRequest();

	private AsyncHttpResponseHandler mGetCommentListHandler;

	private SimpleArrayAdapter<TypedComment> mTypedCommentAdapter;

	private View mEmptyView;

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Source kind: 1 selects the concert comment API and the editor type 0; any other value
	 * selects the news API and editor type 1.
	 */
	private int mType;

	/**
	 * Id of the concert or news item whose comments are listed; it is sent with every list request
	 * and passed to the comment editor.
	 */
	private long mTypeId;

	/**
	 * Comment whose like count was tapped last; supportComment reads it once at the start of each
	 * like request.
	 */
	private TypedComment mSelectComment;

	public TypedCommentManager(ModelActivity activity) {
		super(activity);
	}

	/**
	 * Shared by every row's like count and by the bottom edit button; the view id decides which
	 * action runs.
	 */
	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.like_count_text:
				// The tapped row's comment travels in the view tag set by handleCommentItem;
				// the like request keeps it until its response arrives.
				mSelectComment = (TypedComment) v.getTag();
				supportComment();
				break;
			case R.id.edit_button:
				handleTypedCommentClick();
				break;
			}
		}
	};

	/**
	 * Must run before the first pull, because list requests use the handler and type set here. Its
	 * callbacks touch views created in initList, so initList must also have run before any
	 * response arrives.
	 */
	public TopicRequest initRequest(int type, long typeId) {
		mType = type;
		mTypeId = typeId;
		mGetCommentListHandler = new BaseResponseHandler(mActivity) {

			@Override
			public void onSuccess(String json) {
				TypedCommentListResponse response = GsonUtils.fromJson(json, TypedCommentListResponse.class);
				updateContent(response.data);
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
				// Stops the pull spinner. In the loopj library, onFinish follows both success and
				// failure, so the spinner stops on either outcome.
				mPullToRefreshListView.onRefreshComplete();
			}
		};

		return mTopicRequest;
	}

	/**
	 * Builds the list with both pull directions enabled: pulling down reloads from the start, and
	 * pulling up loads the next page. The inflated empty layout is shown by the list while the
	 * adapter has no rows.
	 */
	public PullToRefreshListView initList(LayoutInflater inflater, View view) {
		mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);

		mTypedCommentAdapter = new SimpleArrayAdapter<TypedComment>(mActivity, R.layout.layout_list_comment_item) {

			@Override
			public void handleItem(int position, View view, ViewGroup parent, TypedComment item) {
				handleCommentItem(position, view, parent, item);
			}
		};

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(false);
			}
		});
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setEmptyView(mEmptyView);

		mPullToRefreshListView.setAdapter(mTypedCommentAdapter);

		return mPullToRefreshListView;
	}

	/**
	 * Hides the favourite and share buttons of the bottom bar and routes the edit button to the
	 * comment editor.
	 */
	public void initBottomCommentLayout(View view) {
		view.findViewById(R.id.fav_button).setVisibility(View.GONE);
		view.findViewById(R.id.share_button).setVisibility(View.GONE);
		view.findViewById(R.id.edit_button).setOnClickListener(mButtonsClickListener);
	}

	/**
	 * True while the latest pull was downward. updateContent reads it when the response arrives,
	 * so it decides whether rows are replaced or appended.
	 */
	private boolean mPullDownOrUp = true;

	/**
	 * Builds a cursor from the last shown comment. A downward pull, or an empty list, sends 0. An
	 * upward pull over 10 rows sends the commentId of row 9, so the next page starts after it.
	 */
	public void updateTypedCommentList() {
		int count = mPullDownOrUp ? 0 : mTypedCommentAdapter.getCount();
		long commentId = count == 0 ? 0 : mTypedCommentAdapter.getItem(count - 1).commentId;
		if (mType == 1) {
			new ConcertRequest().commentList(mActivity, mActivity.mLoginKey, mTypeId, commentId, PAGE_SIZE,
					mGetCommentListHandler);
		} else {
			new NewsRequest().commentList(mActivity, mActivity.mLoginKey, mTypeId, commentId, PAGE_SIZE,
					mGetCommentListHandler);
		}
	}

	public void updateContent(List<TypedComment> commentList) {
		if (mPullDownOrUp) {
			mTypedCommentAdapter.clear();
		}
		mTypedCommentAdapter.addAll(commentList);
	}

	/**
	 * Records the direction before requesting, because both the cursor and the later updateContent
	 * depend on it.
	 */
	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		updateTypedCommentList();
	}

	/**
	 * A ynPraise of 0 sends a like request and any other value sends a cancel request. Both
	 * requests share one handler, which flips ynPraise between 0 and 1 and redraws the list on
	 * success.
	 */
	public void supportComment() {
		// Captured in a final local so the response updates this comment even if another row is
		// tapped before it arrives.
		final TypedComment comment = mSelectComment;
		AsyncHttpResponseHandler handler = new BaseResponseHandler(mActivity) {

			@Override
			public void onSuccess(String json) {
				// The count is incremented on both like and unlike, because this handler serves
				// either call, picked from ynPraise below.
				comment.pariseCount++;
				comment.ynPraise = (comment.ynPraise == 1 ? 0 : 1);
				mTypedCommentAdapter.notifyDataSetChanged();
			}
		};
		if (comment.ynPraise == 0) {
			mTopicRequest.commentParise(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, mType,
					comment.commentId, handler);
		} else {
			mTopicRequest.commentCancelParise(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, mType,
					comment.commentId, handler);
		}

	}

	/**
	 * Maps the list type to the editor's type code: mType 1 sends type 0, and any other mType
	 * sends 1, together with the item id as sourceid.
	 */
	public void handleTypedCommentClick() {
		Intent intent = new Intent(mActivity, AddCommentActivity.class);
		intent.putExtra("sourceid", mTypeId);
		intent.putExtra("type", mType == 1 ? 0 : 1);
		mActivity.startActivity(intent);
	}

	/**
	 * Fills one row. The like count is disabled when ynPraise is 1, so an already liked comment
	 * can't be tapped again from the list.
	 */
	private void handleCommentItem(int position, View view, ViewGroup parent, TypedComment item) {
		TextView nameText = (TextView) view.findViewById(R.id.text);
		ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
		RelativeTimeTextView createTime = (RelativeTimeTextView) view.findViewById(R.id.create_time_text);

		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		TextView likeCount = (TextView) view.findViewById(R.id.like_count_text);
		likeCount.setText(String.format("%1$d", item.pariseCount));

		likeCount.setCompoundDrawablesWithIntrinsicBounds((item.ynPraise == 1 ? R.drawable.mt_like_count_pressed
				: R.drawable.mt_like_count_normal), 0, 0, 0);
		likeCount.setEnabled(item.ynPraise == 1 ? false : true);

		// commentTime is parsed as a number. An empty or null value falls back to 0, and a
		// non-numeric string makes parseLong throw.
		createTime.setReferenceTime(TextUtils.isEmpty(item.commentTime) ? 0 : Long.parseLong(item.commentTime));

		contentText.setText(item.content);
		mActivity.displayImage(roundIcon, item.user_headImg);
		nameText.setText(item.user_nick);

		// Set on every bind, so a recycled row view always carries its current comment to the
		// click listener.
		likeCount.setTag(item);
		likeCount.setOnClickListener(mButtonsClickListener);
	}
}
