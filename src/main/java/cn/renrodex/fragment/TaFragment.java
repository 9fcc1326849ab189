/*
 * Shows one member's profile screen as a single pull-to-refresh list: a header row, a post-count
 * row, then that member's topics, or an empty row when there are none. onCreateView builds the
 * adapter and views and calls update(), which asks UserRequest.memberHome for a page; the response
 * handler rebuilds or extends mDataList and refreshes the adapter. The follow button sends
 * UserRequest.favor, whose response adjusts the shared header holder's fan count and the button
 * label. List scrolling fades in the title bar colour over the header image's height, and a
 * CountEvent keeps a listed topic's like count in step.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.FollowActivity;
import cn.renrodex.activity.MemberActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PrivateActivity;
import cn.renrodex.activity.SubListActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.TopicListResponse;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.api.user.response.FavorResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.SpannedUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.TextViewFixTouchConsume;
import cn.renrodex.view.observable.ObservableListView;
import cn.renrodex.view.observable.ObservableScrollViewCallbacks;
import cn.renrodex.view.observable.ScrollState;
import cn.renrodex.view.observable.ScrollUtils;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class TaFragment extends ModelFragment implements ObservableScrollViewCallbacks {

	protected static final String TAG = TaFragment.class.getSimpleName();
	private final UserRequest mUserRequest = new UserRequest();
	/**
	 * Backing list for mAdapter; each entry's mType picks which row layout renders it, and click
	 * and paging code index into it directly.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	private AsyncHttpResponseHandler mMemberHomeHandler;
	private AsyncHttpResponseHandler mFavorHandler;
	private static final int PAGE_SIZE = 10;
	/**
	 * True means the next update() reloads from the start with sinceId 0 and replaces the list;
	 * false means it fetches the page after the last row and appends.
	 */
	private boolean mPullDownUp = true;
	private Dialog mDialog;

	private SampleAdapter<DataHolder> mAdapter;

	private long mMemberId;

	/**
	 * The member id travels in the arguments bundle under "memberId" and is read back in onAttach.
	 */
	public static Fragment newInstance(long memberId) {
		final TaFragment fragment = new TaFragment();
		final Bundle args = new Bundle();
		args.putLong("memberId", memberId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run before initView, because createHeader sizes the header row from
	 * mFlexibleSpaceImageHeight.
	 */
	private void initData() {
		// 获取分辨率
		mFlexibleSpaceImageHeight = (DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels) * 400 / 640;
		headerHeight = getResources().getDimensionPixelSize(R.dimen.mt_titlebar_size);
	}

	protected int mFlexibleSpaceImageHeight;
	protected int headerHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		mMemberId = bundle.getLong("memberId");
		// Both handlers are built here, before onCreateView, because onCreateView calls update()
		// at once and that passes mMemberHomeHandler to the request.
		mMemberHomeHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String content) {
				update(GsonUtils.fromJson(content, TopicListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh animation whether the request succeeded or failed.
				onObsRefreshComplete();
			}

			@Override
			public void onFailure(int failureCode) {
				super.onFailure(failureCode);
				// On failure the list shows an empty view chosen from the failure or HTTP status
				// code; mDataList is left as it was.
				CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, failureCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, statusCode);
			}
		};
		// Only success is handled: the parsed FavorResponse updates the follow button and the
		// header's fan count.
		mFavorHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String content) {
				update(GsonUtils.fromJson(content, FavorResponse.class));
			}

		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws every row on return to this screen, so values changed in mDataList while the
		// fragment was in the background, for example through setPress, become visible.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ta, container, false);
		// Order matters: initData sets sizes used by initView's rows, and update() needs the
		// handlers from onAttach and the views from initView.
		initData();
		initView(view);
		initTitle();
		update();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initView(View view) {

		initHeadBgView(view);
		// Layout resource id 0 is passed because getView inflates each row itself through
		// ViewHolder.
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

			@Override
			public int getItemViewType(int pos) {
				// Row type is the holder's mType, so recycled views are only handed back for rows
				// of the same type.
				return getItem(pos).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Must cover every mType value 0 to 3 used by DataHolder, or ListView recycling
				// would break.
				return 4;
			}

			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final DataHolder dataHolder = getItem(position);
				final int viewType = dataHolder.mType;
				ViewHolder viewHolder;
				// A new ViewHolder inflates the layout for this type and tags the view with
				// itself; a recycled view returns that holder through getTag.
				if (convertView == null) {
					viewHolder = new ViewHolder(viewType);
					convertView = viewHolder.mConvertView;
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
		initObserRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
		mMtObsRefreshListView.setOnItemClickListener(mOnitemClickListener);
		mActualObsListView.setDivider(null);
		mActualObsListView.setAdapter(mAdapter);
		mActualObsListView.setScrollViewCallbacks(this);
		// Scroll-driven colour changes are ignored until the list has been laid out; then the
		// title background is set once for the current scroll position, without animation.
		ScrollUtils.addOnGlobalLayoutListener(mActualObsListView, new Runnable() {

			@Override
			public void run() {
				mReady = true;
				updateViews(mActualObsListView.getCurrentScrollY(), false);
			}
		});
		mButtonsLayout = (ViewGroup) view.findViewById(R.id.buttons_layout);
		mPrivateButton = (ViewGroup) view.findViewById(R.id.private_button);
		mFollowButton = (ViewGroup) view.findViewById(R.id.followed_button);
		mFollowText = (TextView) view.findViewById(R.id.follow_text);
		mPrivateButton.setOnClickListener(mButtonsClickListener);
		mFollowButton.setOnClickListener(mButtonsClickListener);
		// Tag 0 marks "not followed" until the member-home response sets the real status; the
		// click handler reads this tag.
		mFollowButton.setTag(0);
		// The message and follow buttons are hidden when the profile belongs to the logged-in
		// user.
		mButtonsLayout.setVisibility((mMemberId==mModelActivity.mUserCode)?View.GONE:View.VISIBLE);
	}

	private void initHeadBgView(View view) {
		mTtileBg = view.findViewById(R.id.titlebg);
		// The title background starts fully transparent (alpha 0) over the header image and is
		// faded in by updateViews.
		mTtileBg.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mModelActivity.getResources().getColor(R.color.c1)));
	}
	

	@Override
	public void initTitle() {
		super.initTitle();
		mRightLayout.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
	}

	private ViewGroup mButtonsLayout;
	private ViewGroup mFollowButton;
	private ViewGroup mPrivateButton;
	private View mTtileBg;
	private TextView mFollowText;

	/**
	 * Shared by the bottom buttons and the header row buttons; the view id decides the action, so
	 * each id must be unique across both layouts.
	 */
	private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.follow_button) {
				startActivity(new Intent(mModelActivity, FollowActivity.class).putExtra("followOrFavorite", true)
						.putExtra("memberId", mMemberId));
			}
			else if (id == R.id.favorite_button) {
				startActivity(new Intent(mModelActivity, FollowActivity.class).putExtra("followOrFavorite", false)
						.putExtra("memberId", mMemberId));
			}
			else if (id == R.id.fav_button) {
				mModelActivity.statistics(mModelActivity,"clickmycollection");
				startActivity(new Intent("cn.renrodex.activity.CollectsActivity"));
			}
			else if (id == R.id.sub_button) {
				mModelActivity.statistics(mModelActivity,"clickmysubscription");
				startActivity(new Intent(mModelActivity, SubListActivity.class));
			}
			else if (id == R.id.private_button) {
				startActivity(new Intent(mModelActivity, PrivateActivity.class).putExtra("memberId", mMemberId));
			}
			else if (id == R.id.followed_button) {
				// The tag holds the last known follow status: 0 sends favor with action 1, while 1
				// or 2 first shows a confirm dialog and then sends action 2.
				int followStatus = (Integer) v.getTag();
				if (followStatus == 0) {
					mUserRequest.favor(mModelActivity, mModelActivity.mLoginKey, mMemberId, 1, mFavorHandler);
				}
				else {
					// The dialog is kept in mDialog so the confirm listener can dismiss it before
					// sending the unfollow request.
					mDialog = DialogUtils.show(mModelActivity, "确认取消关注吗？", new View.OnClickListener() {
						
						@Override
						public void onClick(View dialogView) {
							mDialog.dismiss();
							mUserRequest.favor(mModelActivity, mModelActivity.mLoginKey, mMemberId, 2, mFavorHandler);
						}
					});
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener mOnitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is reduced by one before indexing mDataList, so it assumes the
			// list puts one extra row ahead of the adapter's items; only topic rows (type 2) open
			// TopicActivity.
			int itemposition=	position-1;
			if (mDataList.get(itemposition).mType==2) {
				Intent intent = new Intent(mModelActivity, TopicActivity.class);
				intent.putExtra("id", mDataList.get(itemposition).mTopic.topicId);
				startActivity(intent);
				mModelActivity.statistics(mModelActivity,"clickonepost","topicId",Long.toString(mDataList.get(itemposition).mTopic.topicId));
			}
		}
	};

	private final View.OnClickListener mImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mModelActivity, PhotoActivity.class);
			// The tag was set in showFlowLayout; it carries the whole topic and the tapped image's
			// index.
			SimpleTopicImageItem imageItem = (SimpleTopicImageItem) v.getTag();
			Photos photos = new Photos();
			// All images of the topic are passed, together with the tapped index, so the photo
			// screen can start on that image.
			photos.fillImgs(imageItem.topic.img2);
			intent.putExtra("photos", photos);
			intent.putExtra("index", imageItem.item.index);
			mModelActivity.startActivity(intent);
		}
	};

	private boolean mReady;

	final private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};

	private final PullToRefreshBase.OnRefreshListener2<ObservableListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ObservableListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ObservableListView> refreshView) {
			// Pull-down reloads from the first page and replaces the whole list.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ObservableListView> refreshView) {
			// Pull-up asks for the page after the last loaded topic and appends to the list.
			mPullDownUp = false;
			update();
		}
	};

	private final View.OnClickListener mHeaderIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the member from the shared header holder, which is filled by the first
			// member-home response.
			startActivity(new Intent(mModelActivity, MemberActivity.class).putExtra("member", mMemberHolder.mMember));
		}
	};

	@Override
	public void setPress(CountEvent event) {
		// Only events of type 1 apply to this list; the first topic with a matching id is updated
		// and the search stops.
		if (event.type != 1) {
			return;
		}
		final long id = event.id;
		final int favcount = event.favcount;
		final int support = event.isSupport;
		final int size = ListUtils.getSize(mDataList);
		for (int i = 0; i < size; i++) {
			final DataHolder dataHolder = mDataList.get(i);
			if ((dataHolder.mTopic != null) && (dataHolder.mTopic.topicId == id)) {
				// A favcount of -1 means the event carries no count, so the topic's like count and
				// state are left as they are.
				if (favcount != -1) {
					dataHolder.mTopic.favorCount = favcount;
					dataHolder.mTopic.isSupport = support;
				}
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		updateViews(scrollY, true);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	/**
	 * Fades the title background from transparent to colour c1 over the distance the header image
	 * can scroll under the title bar.
	 */
	protected void updateViews(int scrollY, boolean animated) {
		if (!mReady) {
			return;
		}
		final int baseColor = getResources().getColor(R.color.c1);
		// Alpha is scroll over (image height minus title bar height), capped at 1; e.g. with a 675
		// px image and a 135 px title bar, scrollY 270 gives 270 / 540 = 0.5.
		final float alpha = Math.min(1, (float) scrollY / (mFlexibleSpaceImageHeight - headerHeight));
		mTtileBg.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
	}

	/**
	 * sinceId is 0 for a fresh load; when paging it is the sortTime of the last row's topic, or 0
	 * if that row holds no topic.
	 */
	private void update() {
		long sinceId = 0;
		if (!mPullDownUp) {
			final int size = ListUtils.getSize(mDataList);
			Topic topic = mDataList.get(size - 1).mTopic;
			sinceId = (topic == null) ? 0 : topic.sortTime;
		}

		mUserRequest.memberHome(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, mMemberId, sinceId, PAGE_SIZE,
				mMemberHomeHandler);
	}

	/**
	 * Response to a follow or unfollow request; followStatus 0 means no longer followed, 1
	 * followed, 2 mutual follow.
	 */
	private void update(FavorResponse response) {
		int followStatus = response.data.followStatus;
		if (followStatus == 0) {
			// The fan count in the header holder moves by one in step with the new status and is
			// shown after notifyDataSetChanged.
			mMemberHolder.mFansCount--;
		}
		else {
			mMemberHolder.mFansCount++;
		}
		mAdapter.notifyDataSetChanged();
		// Stores the new status for the next click on the follow button.
		mFollowButton.setTag(followStatus);
		switch (followStatus) {
		case 0:
			mFollowText.setText("关注 ");
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_follow_new, 0, 0, 0);
			break;
		case 1:
			mFollowText.setText("已关注 ");
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followed_new, 0, 0, 0);
			break;
		case 2:
			mFollowText.setText("互相关注 ");
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followden_new, 0, 0, 0);
			break;
		}
	}

	/**
	 * On a fresh load the list is rebuilt as header, count row and topics; on paging only the new
	 * topics are appended.
	 */
	private void update(TopicListResponse response) {
		int size = ListUtils.getSize(response.data.topicList);
		// The same mMemberHolder object is put back first each time, so its fields are overwritten
		// rather than replaced.
		if (mPullDownUp) {
			mDataList.clear();
			mDataList.add(mMemberHolder);
			mMemberHolder.mMember = response.data.member;
			mMemberHolder.mFansCount = response.data.member.fans;
			mMemberHolder.mFavorCount = response.data.member.favor;
			DataHolder numberHolder = new DataHolder(1);
			int followStatus = response.data.followStatus;
			numberHolder.mTopicCount = response.data.member.topicCount;
			mDataList.add(numberHolder);
			mFollowButton.setTag(followStatus);
			switch (followStatus) {
			case 0:
				mFollowText.setText("关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_follow_new, 0, 0, 0);
				break;
			case 1:
				mFollowText.setText("已关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followed_new, 0, 0, 0);
				break;
			case 2:
				mFollowText.setText("互相关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followden_new, 0, 0, 0);
				break;
			}

		}
		// Topics are added in the order the server returned them.
		for (int i = 0; i < size; i++) {
			DataHolder topicHolder = new DataHolder(2);
			topicHolder.mTopic = response.data.topicList.get(i);
			mDataList.add(topicHolder);
		}
		// Two rows means only the header and count rows exist, i.e. no topics, so an empty-state
		// row (type 3) is added.
		if (mDataList.size() <= 2) {
			DataHolder emptyHolder = new DataHolder(3);
			mDataList.add(emptyHolder);
		}
		updateRefreshMode();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Single header holder created with the fragment; update(FavorResponse) and the header icon
	 * click both read it.
	 */
	private final DataHolder mMemberHolder = new DataHolder(0);

	private void updateRefreshMode() {
		// With PAGE_SIZE 10 the limit is 7 rows: header plus count plus 5 topics = 7 turns pulling
		// off, while 2 plus 8 topics = 10 leaves only pull-from-end paging.
		if (mDataList.size() <= (PAGE_SIZE - 3)) {
			mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		else {
			mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * One list row: mType 0 is the member header, 1 the post count, 2 a topic, 3 the empty state;
	 * only the fields for that type are filled.
	 */
	class DataHolder {
		public DataHolder(int type) {
			mType = type;
		}

		int mType;
		Member mMember;
		Topic mTopic;
		int mFansCount;
		int mFavorCount;
		int mTopicCount;
	}

	/**
	 * Holds the child views for one row type; it is created once per inflated row and reused
	 * through the view's tag.
	 */
	class ViewHolder {

		View mConvertView;

		ImageView mHeaderIcon;
		ImageView mCommentHeaderIcon;
		TextView mMessageText;
		TextView mSourceText;
		TextView mNameText;
		TextViewFixTouchConsume mTopicContentText;
		TextView mTopicText;
		TextView mContentText;
		TextView mNumberText;
		TextView mFavText;
		TextView mCommentText;
		TextView mDeleteText;
		RelativeTimeTextView mTimeText;
		TextView mFansText;
		TextView mFollowText;
		LinearLayout mFollowButton;
		LinearLayout mFansButton;
		View mLineview;
		FlowLayout mFlowLayout;

		/**
		 * Inflates the layout that matches the row type; handleView later fills it for each
		 * position.
		 */
		public ViewHolder(int viewType) {
			switch (viewType) {
			case 0:
				createHeader();
				break;
			case 1:
				createNumber();
				break;
			case 2:
				createTopic();
				break;
			case 3:
				createEmpty();
				break;
			}
			// Tagging the view lets getView get this holder back when the row is recycled.
			mConvertView.setTag(this);
		}

		private void createEmpty() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(mModelActivity, 250));
			mConvertView = inflater.inflate(R.layout.layout_empty, null);
			mConvertView.setLayoutParams(params);
			TextView emptyText = (TextView) mConvertView.findViewById(R.id.empty_text);
			emptyText.setText(mModelActivity.getResources().getString(R.string.mt_null_data_text));
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_icon_nulldata, 0, 0);
		}

		private void createHeader() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			// The header row is as tall as the flexible header image, which is the distance
			// updateViews fades across.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
			mConvertView = inflater.inflate(R.layout.layout_my_header_new, null);
			mConvertView.setLayoutParams(params);
			mHeaderIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mFollowButton = (LinearLayout) mConvertView.findViewById(R.id.follow_button);
			mFansButton = (LinearLayout) mConvertView.findViewById(R.id.favorite_button);
			mFollowText = (TextView) mConvertView.findViewById(R.id.follow_text);
			mFansText = (TextView) mConvertView.findViewById(R.id.favorite_text);

			mFollowButton.setOnClickListener(mButtonsClickListener);
			mFansButton.setOnClickListener(mButtonsClickListener);
			// 收藏 and 订阅 open the logged-in user's own lists, so they show on one's own page only
			int selfVisibility = (mMemberId == mModelActivity.mUserCode) ? View.VISIBLE : View.GONE;
			for (int id : new int[] {R.id.fav_button, R.id.sub_button}) {
				View button = mConvertView.findViewById(id);
				button.setOnClickListener(mButtonsClickListener);
				button.setVisibility(selfVisibility);
			}
		}

		void createNumber() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_number, null);
			mConvertView.setLayoutParams(params);
			mNumberText = (TextView) mConvertView.findViewById(R.id.num_text);
		}

		private void createTopic() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_topic_item, null);
			mConvertView.setLayoutParams(params);
			mFlowLayout = (FlowLayout) mConvertView.findViewById(R.id.image_flowLayout);

			mHeaderIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mSourceText = (TextView) mConvertView.findViewById(R.id.source_text);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mTopicText = (TextView) mConvertView.findViewById(R.id.topic_text);
			mTopicContentText = (TextViewFixTouchConsume) mConvertView.findViewById(R.id.content_text);
			mTimeText = (RelativeTimeTextView) mConvertView.findViewById(R.id.time_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);

			mLineview = mConvertView.findViewById(R.id.line);
			mLineview.setVisibility(View.GONE);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);

			mDeleteText.setVisibility(View.GONE);
			mFavText.setVisibility(View.VISIBLE);
			mCommentText.setVisibility(View.GONE);
		}

		@SuppressWarnings("deprecation")
		public void handleView(int position, View convertView, ViewGroup parent) {
			// Type 3 rows are not filled here; their text and icon are set once in createEmpty.
			final DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleHeader(dataHolder);
				break;
			case 1:
				handleNumber(dataHolder);
				break;
			case 2:
				handleTopic(dataHolder);
				break;
			}
		}

		private void handleHeader(DataHolder dataHolder) {
			final Member member = dataHolder.mMember;
			mModelActivity.displayImage(mHeaderIcon, member.memberHeadImg);
			mNameText.setText(member.memberNickname);
			// An empty intro is replaced by the mt_empty_intruduce string, after the "简介：" prefix.
			mContentText.setText(new StringBuilder("简介：").append(TextUtils.isEmpty(member.intruduce) ? getString(R.string.mt_empty_intruduce)
					: member.intruduce).toString());
			mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
			// Unlike the fragment field of the same name, this header view shows the member's
			// favor count, while mFansText shows the fan count.
			mFollowText.setText(String.format("%1$s", dataHolder.mFavorCount));
			mFansText.setText(String.format("%1$s", dataHolder.mFansCount));
		}

		private void handleNumber(DataHolder dataHolder) {
			mNumberText.setText("全部帖子 " + "( " + dataHolder.mTopicCount + " )");
		}

		private void handleTopic(DataHolder dataHolder) {

			final Topic topic = dataHolder.mTopic;

			// Topics without images hide the image grid, because recycled rows may still show an
			// earlier topic's images.
			final int size = ListUtils.getSize(topic.img2);

			if (size > 0) {
				showFlowLayout(topic, mFlowLayout);
			}
			else {
				mFlowLayout.setVisibility(View.GONE);
			}

			mHeaderIcon.setTag(topic.topicId);
			mModelActivity.displayImage(mHeaderIcon, topic.memberHeadImg);
			mMessageText.setText(SpannedUtils.blue(topic.getMemberNickname()));

			mSourceText.setText("来自    ");
			// A null or empty source falls back to a fixed placeholder text.
			mSourceText.append(((topic.from != null) && (!topic.from.equals(""))) ? topic.from : "暂时没有内容");
			mNameText.setText(topic.title);
			// A tagged topic gets a "# tagName " prefix before its content through SpannedUtils;
			// otherwise only the plain content is shown.
			if (topic.tagId > 0) {
				mTopicContentText.setTag(topic);
				SpannedUtils.topicAndcontent(mModelActivity, mTopicContentText, topic, "# " + topic.tagName + " ", topic.content, 0);
			}
			else {
				mTopicContentText.setText(topic.content);
			}
			mTimeText.setText(TimeUtils.getMonthDayAndTime(topic.createTime));
			mFavText.setText(String.valueOf(topic.favorCount));
			// isSupport 1 shows the praised icon, any other value the plain praise icon.
			updateFavoriteImage(mFavText, dataHolder.mTopic.isSupport);
			mCommentText.setText(String.valueOf(topic.replyCount));
		}
	}

	/**
	 * Picks the praise icon from the support flag; also used with values kept up to date by
	 * setPress.
	 */
	public void updateFavoriteImage(TextView favText, int isFavorite) {
		if (isFavorite == 1) {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praised, 0, 0, 0);
		}
		else {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praise, 0, 0, 0);
		}
	}

	private void showFlowLayout(Topic topic, FlowLayout flowLayout) {
		final List<String> lists = topic.img2;
		// A zero or negative width or height falls back to 330, the same bound used below for scaling a
		// single image.
		int widthPx = (topic.width > 0) ? topic.width : 330;// 默认值
		int heightPx = (topic.height > 0) ? topic.height : 330; // 默认值
		final int size = ListUtils.getSize(lists);
		// Four images are laid out two per row as a 2x2 grid; any other count goes three per row.
		final int imagesPerRow = ((size == 4) ? 2 : 3);// 几个一行
		if (size > 0) {
			flowLayout.setVisibility(View.VISIBLE);
			flowLayout.removeAllViews();
			for (int i = 0; i < size; i++) {

				FlowLayout.LayoutParams params = null;
				if (size != 1) {
					// With more than one image, each tile is a fixed 80 dp square.
					params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 80), DisplayUtils.dpToPxInt(mModelActivity, 80));
				} else {
					// A single image smaller than 330 on both sides is shown at half its size in
					// dp, e.g. 200 by 100 becomes 100 by 50 dp.
					if (widthPx < 330 && heightPx < 330) {
						params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, widthPx / 2), DisplayUtils.dpToPxInt(mModelActivity, heightPx / 2));
					} else {
						// Otherwise the longer side becomes 165 dp and the other is scaled to
						// match, e.g. 660 by 330 gives 165 by 330 * 165 / 660 = 82 dp.
						if (widthPx == heightPx) {
							params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, 165));
						}
						if (widthPx > heightPx) {
							params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165),
									DisplayUtils.dpToPxInt(mModelActivity, (heightPx * 165) / widthPx));
						}
						if (widthPx < heightPx) {
							params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, (widthPx * 165) / heightPx),
									DisplayUtils.dpToPxInt(mModelActivity, 165));
						}
					}
				}
				// Each tile gets 5 dp of space above and to its right.
				params.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5), 0);
				View layout = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img, null);
				ImageView imageBg = (ImageView) layout.findViewById(R.id.image_item_bg);
				ImageView imageview = (ImageView) layout.findViewById(R.id.image_item);
				// The fallback background behind the image is small for multi-image grids and big
				// for a single image.
				if (size > 1) {
					imageBg.setImageResource(R.drawable.ic_error_small);
				} else {
					imageBg.setImageResource(R.drawable.ic_error_big);
				}
				layout.setLayoutParams(params);
				flowLayout.addView(layout);
				// The tag pairs the topic with this image's index and URL for mImageClickListener.
				SimpleTopicImageItem item = new SimpleTopicImageItem(topic);
				item.item.index = i;
				item.item.url = topic.img2.get(i);
				imageview.setTag(item);
				mModelActivity.displayImageEmpty(imageview, topic.img2.get(i));
				imageview.setOnClickListener(mImageClickListener);
				// newLine is set on the params already attached to the tile, so it takes effect at
				// the next layout; every first tile of a row, index 0, 3, 6 or 0, 2 for four
				// images, starts a new line.
				if (i% imagesPerRow == 0){// 每行首张图片另起一行
					params.newLine = true;
				}else {
					params.newLine = false;
				}
			}
		}
		else {
			flowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tag payload for one image tile: the topic it belongs to plus a SimpleAlbum holding the
	 * tile's index and URL.
	 */
	public class SimpleTopicImageItem {
		public Topic topic;
		public SimpleAlbum item = new SimpleAlbum();

		public SimpleTopicImageItem(Topic topic) {
			this.topic = topic;
		}
	}
}
