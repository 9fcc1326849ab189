/*
 * Shows a pull-to-refresh list of topics fetched in pages of 15 from one of three queries, chosen
 * by the type argument 0, 1 or 2. onAttach reads the type and builds the response handlers, and
 * onCreateView builds the list and asks for the first page. Each pull then calls update(int),
 * whose handler passes the parsed topics to update(TopicResponse). Every row wraps a Topic in a
 * DataHolder kept in mDataList, which the adapter reads directly, and the mPullDownUp flag decides
 * whether a response replaces that list or is appended to it. Praise clicks change the topic at
 * once and send a request, a failed request restores the values saved in the Record fields, and
 * praise counts changed elsewhere arrive through setPress.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TaActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.TopicListResponse;
import cn.renrodex.api.topic.response.TopicResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.SpannedUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.TextViewFixTouchConsume;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description: (讨论页)
 */
@SuppressLint("InflateParams")
public class TopicsFragment extends BaseFragment {
	protected static final String TAG = TopicsFragment.class.getSimpleName();

	/**
	 * Number of topics asked for in each request, for the first page and for each page appended on
	 * pull-up.
	 */
	private static final int PAGE_SIZE = 15;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Adapter over mDataList itself, so changes to that list show once notifyDataSetChanged is
	 * called.
	 */
	private SampleAdapter<DataHolder> mAdapter;
	private final TopicRequest mTopicRequest = new TopicRequest();

	/**
	 * Shared by every praise click; its failure callbacks undo the latest click through
	 * updateFailPraiseView.
	 */
	private AsyncHttpResponseHandler mTopicPraiseHandler;

	/**
	 * One handler serves all three list queries; it parses the body according to mType and hands
	 * the topics to update(TopicResponse).
	 */
	private AsyncHttpResponseHandler mQueryListHandler;

	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	/**
	 * Read from the arguments in initRequest; update(int) also uses it to choose both the query
	 * and the paging cursor.
	 */
	private int mType; // 列表类型 0：全部记录，1我的收藏，2帖子页

	/**
	 * The type goes into the arguments under "type" so that initRequest can read it back once the
	 * fragment is attached.
	 */
	public static Fragment newInstance(int type) {
		final TopicsFragment fragment = new TopicsFragment();
		final Bundle bundle = new Bundle();

		bundle.putInt("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView in the fragment lifecycle, so the type and both
		// handlers exist before the first request is sent.
		initRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topics, container, false);
		initView(view);
		// mPullDownUp starts true, so this first request uses cursor 0 and its result replaces the
		// list.
		update(mType);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// 最爱按钮动作监听
	@Override
	public void setPress(CountEvent event) {
		super.setPress(event);
		// Only events of type 1 are handled. The first row whose topicId matches takes the new
		// count and praise state, and a favcount of -1 leaves that row as it was. The adapter is
		// refreshed even when no row matches.
		if (event.type == 1) {
			int size = 0;
			long topicId = event.id;
			int favoriteCount = event.favcount;
			int isFavorite = event.isSupport;
			size = ListUtils.getSize(mDataList);
			for (int i = 0; i < size; i++) {
				DataHolder dataHolder = mDataList.get(i);
				if (dataHolder.mTopic.topicId == topicId) {
					if (favoriteCount != -1) {
						dataHolder.mTopic.favorCount = favoriteCount;
						dataHolder.mTopic.isSupport = isFavorite;
					}
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initRequest() {
		mType = getArguments().getInt("type");
		mQueryListHandler = new BaseResponseHandler(mModelActivity) {
			@Override
			public void onSuccess(final String response) {
				TopicResponse entity;
				// For type 2 the parsed list sits under data.topicList, so it is copied into a
				// fresh TopicResponse and update(TopicResponse) sees one shape for every type.
				if (mType == 2) {// 帖子页: getPtopicList answers a TopicList
					entity = new TopicResponse();
					entity.data = GsonUtils.fromJson(response, TopicListResponse.class).data.topicList;
				} else {
					entity = GsonUtils.fromJson(response, TopicResponse.class);
				}
				update(entity);
			}

			@Override
			public void onNullData() {
				// A response with no data still goes through update, so a pull-down clears the
				// list and the empty view is set.
				update(null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the refresh animation after success or failure, so the list accepts the
				// next pull.
				onRefreshComplete();
			}

			@Override
			public void onFailure(final int status) {
				super.onFailure(status);
				// Both failure callbacks pass the status on so CompactUtils can set the list's
				// empty view.
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, status);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, statusCode);
			}

		};

		mTopicPraiseHandler = new BaseResponsePraiseHandler(mModelActivity) {
			@Override
			public void onFailure(int status) {
				super.onFailure(status);
				// Both failure callbacks roll back the praise change that FavClickListener already
				// showed.
				updateFailPraiseView();
			}

			@Override
			public void onFailure(int status, String response) {
				super.onFailure(status, response);
				updateFailPraiseView();
			}
		};

	}

	/**
	 * Pairs one Topic with a row type; update(TopicResponse) only creates type 0, the only type
	 * ViewHolder builds.
	 */
	class DataHolder {
		Topic mTopic;
		int mType;

		public DataHolder(int type) {
			mType = type;
		}
	}

	private void initView(View view) {
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

			@Override
			public int getItemViewType(int position) {
				// The row type comes from the holder and is 0 for every row created here, which
				// stays below the count of 1 returned next.
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final int type = getItemViewType(position);
				ViewHolder holder;
				// A new row builds a ViewHolder that tags its view with itself; a recycled view
				// hands that holder back, so the view lookups run once per row view.
				if (convertView == null) {
					holder = new ViewHolder(type);
					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.handleView(position, convertView, parent);
				return convertView;
			}

		};

		// initListView assigns mPullRefreshListView, which the next call needs.
		initListView(view);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private final View.OnClickListener mImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final Intent intent = new Intent(mModelActivity, PhotoActivity.class);
			// The tag is the SimpleTopicImageItem set in showFlowLayout; its index picks which of
			// the topic's images PhotoActivity opens first.
			final SimpleTopicImageItem item = (SimpleTopicImageItem) view.getTag();
			final Photos photo = new Photos();
			photo.fillImgs(item.topic.img2);
			intent.putExtra("photos", photo);
			intent.putExtra("index", item.item.index);

			startActivity(intent);
		}
	};

	private void onRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	private PullToRefreshListView initListView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		View emptyView = View.inflate(mModelActivity, R.layout.layout_loading_empty, null);
		mPullRefreshListView.setEmptyView(emptyView);
		// Mode BOTH makes pull-down reload the list and pull-up fetch the next page, both through
		// mRefreshListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);

		return mPullRefreshListView;
	}

	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};

	// 拖动刷新监听器
	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The flag is set before update so that update(int) and the later response handling
			// both see the direction of this pull.
			mPullDownUp = true;
			update(mType);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = false;
			update(mType);
		}

	};

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list reports positions one higher than the adapter index, so a tap on the first
			// topic arrives as 1 and reads item 0.
			position--;
			Intent intent = new Intent(mModelActivity, TopicActivity.class);
			intent.putExtra("id", mAdapter.getItem(position).mTopic.topicId);
			startActivity(intent);
			mModelActivity.statistics(mModelActivity, "clickonepost", "topicId", Long.toString(mAdapter.getItem(position).mTopic.topicId));//统计点击一贴量
		}
	};
	/**
	 * Read by update(int) to choose the cursor and by update(TopicResponse) to replace (true) or
	 * append to (false) mDataList.
	 */
	private boolean mPullDownUp = true; // 上拉or下拉加载

	class ViewHolder {
		View mConvertView;
		TextView mNameText;

		TextViewFixTouchConsume mContentText;
		TextView mSourceText;
		TextView mMessageText;
		RelativeTimeTextView mTimeText;
		ImageView mHeaderIcon;
		FlowLayout mFlowLayout;

		TextView mFavText;
		TextView mCommentText;
		TextView mDeleteText;
		TextView mTopicText;

		/**
		 * Only type 0 inflates a row; the tag set afterwards lets getView reuse this holder for a
		 * recycled view.
		 */
		public ViewHolder(int type) {
			switch (type) {
			case 0:
				createTopic();
				break;
			}
			mConvertView.setTag(this);
		}

		private void createTopic() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			// The row spans the list width and wraps its height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_topic_item, null);
			mConvertView.setLayoutParams(params);

			mFlowLayout = (FlowLayout) mConvertView.findViewById(R.id.image_flowLayout);
			mHeaderIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mSourceText = (TextView) mConvertView.findViewById(R.id.source_text);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mTopicText = (TextView) mConvertView.findViewById(R.id.topic_text);
			mContentText = (TextViewFixTouchConsume) mConvertView.findViewById(R.id.content_text);
			mTimeText = (RelativeTimeTextView) mConvertView.findViewById(R.id.time_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
			// Comment and delete views start hidden, and handleTopic hides them again on each
			// bind.
			mCommentText.setVisibility(View.GONE);
			mDeleteText.setVisibility(View.GONE);
		}

		private void handleTopic(final DataHolder dataHolder) {
			final Topic topic = dataHolder.mTopic;
			// Rows without images hide the flow layout, which matters for recycled rows where an
			// earlier topic may have shown images.
			final int size = ListUtils.getSize(topic.img2);

			if (size > 0) {
				showFlowLayout(topic, mFlowLayout);
			} else {
				mFlowLayout.setVisibility(View.GONE);
			}

			// mHeaderIconClickListener reads this tag back as a Long member id for TaActivity.
			mHeaderIcon.setTag(topic.memberId);
			// The old bitmap is cleared first, so a recycled row does not show the previous
			// member's picture while the new one loads.
			mHeaderIcon.setImageBitmap(null);
			mModelActivity.displayImage(mHeaderIcon, topic.memberHeadImg);

			mMessageText.setText(topic.memberNickname);

			mSourceText.setText("来自  ");
			String source;
			// A null or empty source shows the placeholder text after the prefix.
			if (null != topic.from && !topic.from.equals("")) {
				source = topic.from;
			} else {
				source = "暂时没有内容";
			}
			mSourceText.append(source);

			mNameText.setText(topic.title);

			mTopicText.setVisibility(View.GONE);
			// A positive tagId puts the tag name, marked with #, before the content through
			// SpannedUtils; otherwise the content is set as plain text.
			if (topic.tagId > 0) {
				SpannedUtils.topicAndcontent(mModelActivity, mContentText, dataHolder.mTopic, "# " + topic.tagName
						+ " ", topic.content, 0);
			} else {
				mContentText.setText(topic.content);
			}

			mTimeText.setText(TimeUtils.getMonthDayAndTime(topic.createTime));

			mFavText.setText(String.valueOf(topic.favorCount));
			// The icon follows isSupport, and the tag holds the topic this row currently shows.
			updateFavoriteImage(mFavText, dataHolder.mTopic.isSupport);
			mFavText.setTag(dataHolder.mTopic);

			mCommentText.setText(String.valueOf(topic.replyCount));
			mCommentText.setVisibility(View.GONE);
			mDeleteText.setVisibility(View.GONE);
			// A new listener is set on each bind, so a recycled row's button acts on the topic it
			// shows now.
			FavClickListener(mFavText, dataHolder);
		}

		/**
		 * @Description: 点赞按钮点击监听器
		 * @param favText
		 *            点赞Text
		 * @param dataHolder
		 *            当前点击的数据
		 */
		private void FavClickListener(final TextView favText, final DataHolder dataHolder) {
			favText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The view and the topic's state from before the click are saved first, so
					// updateFailPraiseView can restore them if the request fails. These fields are
					// shared by all rows, so only the latest click is kept.
					RecordFavText = favText;
					beforeIsFavorite = dataHolder.mTopic.isSupport;
					beforeFavCount = dataHolder.mTopic.favorCount;
					RecordTopic = dataHolder.mTopic;
					// Any nonzero state becomes 0 and 0 becomes 1, and the count moves the same
					// way before the request is sent; for example isSupport 1 with 5 praises
					// becomes 0 with 4.
					int isFavorite = dataHolder.mTopic.isSupport == 0 ? 1 : 0;
					updateFavoriteImage(favText, isFavorite);
					dataHolder.mTopic.isSupport = isFavorite;
					mFavText.setText(new StringBuilder().append(isFavorite == 0 ? --dataHolder.mTopic.favorCount
							: ++dataHolder.mTopic.favorCount).toString());
					// The request carries the new state, and the 1 before it is sent the same for
					// every praise made here.
					mTopicRequest.supportTopic(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId,
							dataHolder.mTopic.topicId, 1, isFavorite, mTopicPraiseHandler);
					mModelActivity.umStatistics(mModelActivity, "like", "likeType", "精选帖子页");
				}
			});
		}

		public void handleView(final int position, View convertView, ViewGroup parent) {
			// The row's data is read from mDataList by position, the same list the adapter holds.
			DataHolder dataHolder = mDataList.get(position);

			switch (dataHolder.mType) {
			case 0:
				handleTopic(dataHolder);
				break;
			}
		}
	}

	/**
	 * Carries a topic together with the index and URL of one of its images, and serves as the tag
	 * of that image view.
	 */
	public class SimpleTopicImageItem {
		public SimpleAlbum item;
		public Topic topic;

		public SimpleTopicImageItem(Topic topic) {
			this.item = new SimpleAlbum();
			this.topic = topic;
		}
	}

	private final View.OnClickListener mHeaderIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag was set from topic.memberId in handleTopic.
			long memberId = (Long) view.getTag();
			Intent intent = new Intent(mModelActivity, TaActivity.class);
			intent.putExtra("memberId", memberId);
			startActivity(intent);
		}
	};

	/**
	 * A pull-down asks with id 0 for the first page. A pull-up sends the last row's cursor:
	 * sortTime for types 0 and 2, collectId for type 1. For example, with 15 rows loaded the 15th
	 * row's sortTime is sent, and an empty list still sends 0. Any other type sends no request.
	 */
	private void update(int type) {
		long id = 0;

		if (!mPullDownUp) { // 上拉加载更多
			int size = ListUtils.getSize(mDataList);

			if (type == 0 || type == 2) {// 精选、帖子页
				id = (size == 0) ? 0 : mDataList.get(size - 1).mTopic.sortTime;
			} else if (type == 1) {// 收藏
				id = (size == 0) ? 0 : mDataList.get(size - 1).mTopic.collectId;
			}
		}

		if (type == 0) {// Topics
			mTopicRequest.queryTopics(mModelActivity, mModelActivity.mRenrodexId, mModelActivity.mLoginKey, id,
					PAGE_SIZE, mQueryListHandler);
		} else if (type == 1) {// favorites
			mTopicRequest.getCollectTopicList(mModelActivity, mModelActivity.mRenrodexId, mModelActivity.mLoginKey, id,
					PAGE_SIZE, mQueryListHandler);
		} else if (type == 2) {// 帖子页
			mTopicRequest.getPtopicList(mModelActivity, mModelActivity.mRenrodexId, mModelActivity.mLoginKey, id,
					PAGE_SIZE, mQueryListHandler);
		}
	}

	private void update(TopicResponse entity) {
		// A null entity, which comes from onNullData, gives a null topic list, so no rows are
		// added.
		List<Topic> topics = (entity == null) ? null : entity.data;

		if (mPullDownUp) {// 如果是下拉刷新，清空现有的集合
			mDataList.clear();
		}

		final int size = ListUtils.getSize(topics);

		for (int i = 0; i < size; ++i) {
			// Every topic becomes a type 0 row, appended after any rows kept from before.
			final DataHolder dataHolder = new DataHolder(0);

			dataHolder.mTopic = topics.get(i);
			mDataList.add(dataHolder);
		}
		// -1 goes to CompactUtils when no rows remain at all, as after a pull-down that returned
		// nothing.
		if (mDataList.size() <= 0) {
			CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, -1);
		}
		mAdapter.notifyDataSetChanged();
	}

	// 更新最爱图片
	public void updateFavoriteImage(TextView favText, int isFavorite) {
		// Only 1 shows the praised icon; any other value shows the plain one.
		if (isFavorite == 1) {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praised, 0, 0, 0);
		} else {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praise, 0, 0, 0);
		}
	}

	// 收藏失败
	TextView RecordFavText;
	/**
	 * Hold the view and prior state of the most recent praise click, set in FavClickListener and
	 * read by updateFailPraiseView; they stay -1 and null until a click.
	 */
	int beforeIsFavorite = -1;
	int beforeFavCount = -1;
	Topic RecordTopic = null;

	/**
	 * Reverts the most recent praise click to its saved state. This needs a click to have run
	 * first, because RecordTopic and RecordFavText are null until then.
	 */
	private void updateFailPraiseView() {
		// The saved values go back into the topic as well as the view, so a later bind of this row
		// shows the restored state.
		RecordTopic.isSupport = beforeIsFavorite;
		RecordTopic.favorCount = beforeFavCount;
		RecordFavText.setText(beforeFavCount + "");
		updateFavoriteImage(RecordFavText, beforeIsFavorite);
	}

	/**
	 * @Description: (显示主题图片流)
	 * @param topic
	 * @param flowLayout
	 */
	private void showFlowLayout(final Topic topic, FlowLayout flowLayout) {
		List<String> picUrls = topic.img2;
		// 默认值
		int width = (topic.width > 0) ? topic.width : 330;
		int height = (topic.height > 0) ? topic.height : 330;
		final int size = ListUtils.getSize(picUrls);
		int imagesPerRow;
		// Four images form a two by two grid; every other count uses rows of up to three.
		if (size == 4) {
			imagesPerRow = 2;// 2张图片就换行，即每行最多两张
		} else {
			imagesPerRow = 3;// 每行最多三张图片
		}

		if (size > 0) {
			flowLayout.setVisibility(View.VISIBLE);
		} else {
			flowLayout.setVisibility(View.GONE);
			return;
		}
		// Views left by a recycled row are removed before this topic's images are added.
		flowLayout.removeAllViews();

		for (int i = 0; i < size; ++i) {
			FlowLayout.LayoutParams params = null;

			// With more than one image each one is an 80dp square.
			if (size != 1) {
				params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 80),
						DisplayUtils.dpToPxInt(mModelActivity, 80));
			} else {
				// A single image under 330 on both sides is shown at half its size in dp, so 200
				// by 100 gives 100 by 50 dp. Otherwise the longer side becomes 165dp and the other
				// side is scaled with integer division, so 400 by 200 gives 165 by 82 dp, and 330
				// by 200 gives 165 by 100 dp.
				if (width < 330 && height < 330) {// 小于165
					params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, width / 2),
							DisplayUtils.dpToPxInt(mModelActivity, height / 2));
				} else {// 大于等于330
					if (width == height) {
						params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165),
								DisplayUtils.dpToPxInt(mModelActivity, 165));
					}
					if (width > height) {
						params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165),
								DisplayUtils.dpToPxInt(mModelActivity, 165 * height / width));
					}
					if (width < height) {
						params = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165 * width / height),
								DisplayUtils.dpToPxInt(mModelActivity, 165));

					}
				}

			}

			// Each image gets a 5dp margin on its top and right.
			params.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5),
					0);
			View view = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img, null);
			final ImageView imageBg = (ImageView) view.findViewById(R.id.image_item_bg);
			final ImageView imageview = (ImageView) view.findViewById(R.id.image_item);
			if (size > 1) {// 超过1张显示缩略图的背景，否则显示大图的背景
				imageBg.setImageResource(R.drawable.ic_error_small);
			} else {
				imageBg.setImageResource(R.drawable.ic_error_big);
			}

			view.setLayoutParams(params);
			flowLayout.addView(view);
			// Each image gets its own item, so the click listener knows both its index and the
			// whole topic.
			final SimpleTopicImageItem imageItem = new SimpleTopicImageItem(topic);
			imageItem.item.index = i;
			imageItem.item.url = topic.img2.get(i);
			imageview.setTag(imageItem);
			mModelActivity.displayImageEmpty(imageview, topic.img2.get(i));

			imageview.setOnClickListener(mImageClickListener);
			// The first image of each row starts a new line, so the row size is imagesPerRow:
			// indexes 0 and 3 with rows of three, or 0 and 2 with four images.
			if (i % imagesPerRow == 0) {
				params.newLine = true;
			} else {
				params.newLine = false;
			}

		}

	}

}
