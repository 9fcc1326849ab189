/*
 * Shows a paged list of dynamics for one calendar day, with buttons that step the day back or
 * forward. onAttach turns the fragment's year, month and day arguments into the millisecond mDate
 * and builds the response handler; onCreateView then wires the views and fires the first request
 * through update(). Each response goes to update(DynamicListResponse), which maps server type
 * codes to view types 0–4 in mDataList, with 5 for the empty placeholder. The adapter's ViewHolder
 * inflates and fills one layout per view type, and DataHolder.handleItem opens the matching detail
 * screen on a tap. mPullDownUp is shared by the refresh listener, the date buttons and both update
 * methods, and decides whether a response replaces or extends the list.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.WebActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.Constants;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.DynamicRequest;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.dynamic.model.Dynamic;
import cn.renrodex.api.dynamic.model.DynamicList;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.dynamic.response.DynamicListResponse;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerFragment extends BaseFragment {
	/**
	 * Packs the date into arguments, which Android keeps when it recreates the fragment. month
	 * goes straight into Calendar.MONTH in initRequest, so it is zero-based, with 0 for January.
	 */
	public static Fragment newInstance(int year, int month, int day) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		bundle.putInt("day", day);
		fragment.setArguments(bundle);
		return fragment;
	}

	private final DynamicRequest mDynamicRequest = new DynamicRequest();
	/**
	 * Backing list shared by the adapter, the item click listener and both update methods; each
	 * entry's mType is its view type.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	/**
	 * Created in initRequest during onAttach, so it exists before onCreateView's first update()
	 * passes it to the request.
	 */
	private AsyncHttpResponseHandler mGetDynamicListHandler;

	/**
	 * Number of dynamics asked for per request, for the first page and for each pull-up page
	 * alike.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Millisecond time of the shown day; the prev and next buttons shift it by whole days, and the
	 * header and request are built from it.
	 */
	private long mDate;
	private SampleAdapter<DataHolder> mAdapter;

	private TextView mDateText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so mDate and the handler are ready when initView and update()
		// read them; it relies on newInstance having set the arguments.
		initRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_datepicker, container,
				false);
		// initView must run before the request, because the response callback uses the list view
		// and adapter it creates; mPullDownUp starts true, so the first page replaces the list.
		initView(view);
		update();
		return view;
	}

	private void initRequest() {
		Bundle bundle = getArguments();
		// Keys must match the ones written in newInstance; a missing key reads as 0.
		int year = bundle.getInt("year");
		int month = bundle.getInt("month");
		int day = bundle.getInt("day");
		// Starts from the current instant and replaces only year, month and day, so mDate keeps
		// the current clock time; Calendar is lenient by default, so an out-of-range day rolls
		// into the next month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		mDate = c.getTimeInMillis();
		// Success parses the JSON into a DynamicListResponse and hands it to update(response);
		// onFinish, which the HTTP library calls after success or failure, stops the refresh
		// spinner either way.
		mGetDynamicListHandler = new BaseResponseHandler(mModelActivity) {
			@Override
			public void onSuccess(final String json) {
				update(GsonUtils.fromJson(json, DynamicListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onRefreshComplete();
			};
		};
	}

	private void initView(View view) {
		mDateText = (TextView) view.findViewById(R.id.date_text);
		mDateText.setText(TimeUtils.getDate(mDate));
		view.findViewById(R.id.prev_text).setOnClickListener(mDateClckListener);
		view.findViewById(R.id.next_text).setOnClickListener(mDateClckListener);
		// Adapter over mDataList whose view type is the DataHolder's mType, so ListView recycles a
		// row only into a row that uses the same layout.
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {
			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Must cover every mType value, because ListView requires each view type to be
				// below this count; the values 0 to 5 make six.
				return 6;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder viewHolder;
				// A new row builds the layout for its type and stores the holder as the view's
				// tag; a recycled row reads that holder back, and it always has the same type
				// because the view types keep rows apart.
				if (convertView == null) {
					viewHolder = new ViewHolder(type);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Binding reads mDataList by position, so one holder refills different items as
				// rows scroll.
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}

		};
		// Item clicks are set on the pull-to-refresh wrapper, which counts its header as position
		// 0, while the adapter goes on the inner ListView.
		initPullRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
		mPullRefreshListView.setOnItemClickListener(mItemClckListener);
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * true makes the next response replace the list from the newest entries; false makes it append
	 * an older page after the last entry. Every caller sets it before calling update().
	 */
	private boolean mPullDownUp = true;

	private void onRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	public PullToRefreshListView mPullRefreshListView;
	public ListView mActualListView;

	/**
	 * Passed to initPullRefreshListView but does nothing, so more items load only when the user
	 * pulls up.
	 */
	private final OnLastItemVisibleListener mLastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};
	private final OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down reloads the whole day from the start; pulling up asks for the page
			// after the last loaded item.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = false;
			update();
		}
	};

	private PullToRefreshListView initPullRefreshListView(View view,
			final OnRefreshListener2<ListView> refreshListener,
			final OnLastItemVisibleListener lastItemVisibleListener) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH allows pulling down to reload and up to load more; update(response) narrows it to
		// PULL_FROM_START when a day comes back empty and widens it again when data arrives.
		mPullRefreshListView.setMode(Mode.BOTH);
		// Blocks scrolling during a refresh, while mDataList is about to be replaced or extended.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		mPullRefreshListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		mActualListView = mPullRefreshListView.getRefreshableView();
		return mPullRefreshListView;
	}

	private final OnItemClickListener mItemClckListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 belongs to the pull-to-refresh header
			DataHolder item = mDataList.get(position - 1);
			item.handleItem();
		}
	};

	private final OnClickListener mAlbumClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the SimpleAlbum that handlePicture set when the row was bound, so a tap
			// opens that album's photos by its albumId.
			SimpleAlbum item = (SimpleAlbum) v.getTag();
			Intent intent = new Intent(mModelActivity, PhotoActivity.class);
			intent.putExtra("photoid", item.albumId);
			intent.putExtra("has_buttons", true);
			mModelActivity.startActivity(intent);
		}
	};
	private final OnClickListener mImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mModelActivity, PhotoActivity.class);
			// The tag carries the whole Dynamic, for its full image list, and the tapped image's
			// index. For example, tapping the second thumbnail of a three-image item sends three
			// URLs and index 1, so the photo screen opens on that image.
			SimpleDynamicImageItem item = (SimpleDynamicImageItem) v.getTag();
			Photos photos = new Photos();
			photos.fillImgs(item.dynamic.imgUrl);
			intent.putExtra("photos", photos);
			intent.putExtra("index", item.item.index);
			mModelActivity.startActivity(intent);
		}
	};

	private final OnClickListener mDateClckListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.prev_text) {
				// TimeUtils.ONE_DAY is 86,400,000 ms, one day.
				// Changing the date resets to pull-down mode, so the next response replaces the
				// list instead of appending to the old day.
				mDate -= TimeUtils.ONE_DAY;
				// The header changes before the request is sent, so it shows the new day even if
				// the request fails.
				mDateText.setText(TimeUtils.getDate(mDate));
				mPullDownUp = true;
				update();
			} else if (id == R.id.next_text) {
				// Same steps as the previous-day branch, one day forward; no upper bound is
				// checked, so days ahead of today can be requested too.
				mDate += TimeUtils.ONE_DAY;
				mDateText.setText(TimeUtils.getDate(mDate));
				mPullDownUp = true;
				update();
			}
		}
	};

	private void update() {
		// A sinceId of 0 asks for the newest page; a pull-up sends the sortTime of the last loaded
		// item as the cursor. Pull-up is switched off while the empty placeholder is shown, so the
		// last entry here carries a Dynamic.
		long sinceId = 0;
		if (!mPullDownUp) {
			int size = ListUtils.getSize(mDataList);
			if (size > 0) {
				sinceId = mDataList.get(size - 1).dynamic.sortTime;
			}
		}
		// Asks for one day's items, using the login key and id held by the host activity; the day,
		// the cursor and PAGE_SIZE pick the page, and the result arrives in
		// mGetDynamicListHandler.
		mDynamicRequest.getTDynamic(mModelActivity, mModelActivity.mLoginKey,
				mModelActivity.mRenrodexId, mDate, sinceId, PAGE_SIZE,
				mGetDynamicListHandler);
	}

	protected static final String TAG = DatePickerFragment.class.getSimpleName();

	/**
	 * Wraps the text in a font tag with a fixed blue colour, so it can be appended after the plain
	 * 来源 prefix in a single TextView.
	 */
	private Spanned blue(String text) {
		return Html.fromHtml("<font color=\"#349ddb\">" + text + "</font>");
	}

	/**
	 * Applies one page of results. A pull-down with 0 items leaves a single type-5 placeholder and
	 * turns off pull-up; a pull-up with 0 items adds nothing and leaves the list as it was.
	 */
	private void update(DynamicListResponse response) {
		DynamicList data = response.data;
		List<Dynamic> dynamic = data.dynamic;
		int size = ListUtils.getSize(dynamic);
		if (mPullDownUp) {
			mDataList.clear();
			if (size == 0) {
				DataHolder emptyHolder = new DataHolder(5);
				mDataList.add(emptyHolder);
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(Mode.BOTH);
			}
		}
		DataHolder dataHolder = null;
		for (int i = 0; i < size; i++) {
			Dynamic item = dynamic.get(i);
			// Server types 1 to 5 become view types 0 to 4, which ViewHolder inflates as the news,
			// topic, picture, social and video layouts; any other type is skipped and not shown.
			switch (item.type) {
			case 1:
				dataHolder = new DataHolder(0);
				break;
			case 2:
				dataHolder = new DataHolder(1);
				break;
			case 3:
				dataHolder = new DataHolder(2);
				break;
			case 4:
				dataHolder = new DataHolder(3);
				break;
			case 5:
				dataHolder = new DataHolder(4);
				break;
			default:
				continue;
			}
			dataHolder.dynamic = item;
			mDataList.add(dataHolder);
		}
		// A single notify after the loop redraws the list once for all added rows.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Row holder for all six layouts; only the fields filled by its type's create method are set,
	 * and the matching handle method reads only those.
	 */
	class ViewHolder {
		TextView mTagText;
		TextView mNameText;
		TextView mContentText;
		TextView mDateText;
		RelativeTimeTextView mTimeText;
		TextView mMessageText;
		TextView mDeleteText;
		TextView mFavText;
		TextView mCommentText;
		ImageView mVideoImage;
		TextView mEmptyView;
		ViewGroup[] mAlbumViews;
		ImageView[] mImages;
		ViewGroup mImagesLayout;
		TextView[] mImageCounts;
		TextView[] mImageNames;
		View mConvertView;

		/**
		 * Each case builds mConvertView; tagging it with this holder is what lets getView find the
		 * holder again on a recycled row.
		 */
		public ViewHolder(int viewType) {
			switch (viewType) {
			case 0:
				createNews();
				break;
			case 1:
				createTopic();
				break;
			case 2:
				createPicture();
				break;
			case 3:
				createSoical();
				break;
			case 4:
				createVideo();
				break;
			case 5:
				createEmpty();
				break;
			}
			mConvertView.setTag(this);
		}

		private void createTopic() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Inflated without a parent, so the AbsListView LayoutParams set next give the row
			// full width and content height.
			mConvertView = inflater.inflate(R.layout.layout_dynamic_topic_item, null);
			mConvertView.setLayoutParams(layoutParams);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.mt_icon_topic_tag, 0, 0);
			mImagesLayout = (ViewGroup) mConvertView.findViewById(R.id.images_layout);
			mImages = new ImageView[3];
			mImages[0] = (ImageView) mConvertView.findViewById(R.id.image1);
			mImages[1] = (ImageView) mConvertView.findViewById(R.id.image2);
			mImages[2] = (ImageView) mConvertView.findViewById(R.id.image3);
			// Every thumbnail tap goes to mImageClickListener, which finds its item through the
			// tag that binding sets on each image.
			mImages[0].setOnClickListener(mImageClickListener);
			mImages[1].setOnClickListener(mImageClickListener);
			mImages[2].setOnClickListener(mImageClickListener);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
		}

		private void createNews() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_dynamic_news_item, null);
			mConvertView.setLayoutParams(layoutParams);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.mt_icon_news_tag, 0, 0);
			mImagesLayout = (ViewGroup) mConvertView.findViewById(R.id.images_layout);
			mImages = new ImageView[3];
			mImages[0] = (ImageView) mConvertView.findViewById(R.id.image1);
			mImages[1] = (ImageView) mConvertView.findViewById(R.id.image2);
			mImages[2] = (ImageView) mConvertView.findViewById(R.id.image3);
			mImages[0].setOnClickListener(mImageClickListener);
			mImages[1].setOnClickListener(mImageClickListener);
			mImages[2].setOnClickListener(mImageClickListener);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDateText = (TextView) mConvertView.findViewById(R.id.date_text);
		}

		private void createSoical() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// No tag icon is set here, because handleSocial sets the icon and colour on each bind
			// from the item's socialType.
			mConvertView = inflater.inflate(R.layout.layout_dynamic_soical_item, null);
			mConvertView.setLayoutParams(layoutParams);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mImagesLayout = (ViewGroup) mConvertView.findViewById(R.id.images_layout);
			mImages = new ImageView[3];
			mImages[0] = (ImageView) mConvertView.findViewById(R.id.image1);
			mImages[1] = (ImageView) mConvertView.findViewById(R.id.image2);
			mImages[2] = (ImageView) mConvertView.findViewById(R.id.image3);
			mImages[0].setOnClickListener(mImageClickListener);
			mImages[1].setOnClickListener(mImageClickListener);
			mImages[2].setOnClickListener(mImageClickListener);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
		}

		private void createPicture() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_dynamic_picture_item, null);
			mConvertView.setLayoutParams(layoutParams);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.mt_icon_pictures_tag, 0, 0);
			// Room for two albums, each with its own image, count and name views found inside its
			// picture container; the container itself takes the click.
			mAlbumViews = new ViewGroup[2];
			mImages = new ImageView[2];
			mImageCounts = new TextView[2];
			mImageNames = new TextView[2];
			mAlbumViews[0] = (ViewGroup) mConvertView.findViewById(R.id.picture1);
			mAlbumViews[0].setOnClickListener(mAlbumClickListener);
			mImages[0] = (ImageView) mAlbumViews[0].findViewById(R.id.image);
			mImageCounts[0] = (TextView) mAlbumViews[0].findViewById(R.id.count_text);
			mImageNames[0] = (TextView) mAlbumViews[0].findViewById(R.id.content_text);
			mAlbumViews[1] = (ViewGroup) mConvertView.findViewById(R.id.picture2);
			mAlbumViews[1].setOnClickListener(mAlbumClickListener);
			mImages[1] = (ImageView) mAlbumViews[1].findViewById(R.id.image);
			mImageCounts[1] = (TextView) mAlbumViews[1].findViewById(R.id.count_text);
			mImageNames[1] = (TextView) mAlbumViews[1].findViewById(R.id.content_text);
		}

		private void createVideo() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_dynamic_video_item, null);
			mConvertView.setLayoutParams(layoutParams);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.mt_icon_video_tag, 0, 0);
			mVideoImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
		}

		void createEmpty() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			// Height is fixed at 400 dp converted to pixels for this screen, unlike the
			// content-height rows of the other types.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(mModelActivity, 400f));
			mConvertView = inflater.inflate(R.layout.layout_empty, null);
			mConvertView.setLayoutParams(layoutParams);
			mEmptyView = (TextView) mConvertView.findViewById(R.id.empty_text);
		}

		private void handleTopic(DataHolder dataHolder) {
			Dynamic dynamic = dataHolder.dynamic;
			mTagText.setText(TimeUtils.getTime(dynamic.dynamicTime,
					TimeUtils.SIMPLE_HOUR_FORMAT));
			int size = ListUtils.getSize(dynamic.imgUrl);
			if (size > 0) {
				mImagesLayout.setVisibility(View.VISIBLE);
				// All three thumbnails are reset to INVISIBLE first, so a recycled row keeps none
				// of its old images beyond this item's count, while INVISIBLE still holds their
				// slots. Two URLs show slots 0 and 1 and leave slot 2 blank; more than three URLs
				// still show only three.
				for (int i = 0; i < 3; i++) {
					mImages[i].setVisibility(View.INVISIBLE);
					if (i < size) {
						mImages[i].setVisibility(View.VISIBLE);
						SimpleDynamicImageItem item = new SimpleDynamicImageItem(
								dynamic);
						item.item.index = i;
						item.item.url = dynamic.imgUrl.get(i);
						mImages[i].setTag(item);
						mModelActivity.displayImage(mImages[i], dynamic.imgUrl.get(i));
					}
				}
			} else {
				mImagesLayout.setVisibility(View.GONE);
			}
			mNameText.setText(dynamic.title);
			mContentText.setText(dynamic.content);
			mMessageText.setText("来源 ");
			mMessageText.append(blue(dynamic.memberNickName));
			mDeleteText.setVisibility(View.GONE);
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mCommentText.setText(String.valueOf(dynamic.replyCount));
		}

		/**
		 * Uses the same three-slot reset and fill as handleTopic, but shows the source in blue
		 * instead of the member nickname and adds the item's date.
		 */
		private void handleNews(DataHolder dataHolder) {
			Dynamic dynamic = dataHolder.dynamic;
			mTagText.setText(TimeUtils.getTime(dynamic.dynamicTime,
					TimeUtils.SIMPLE_HOUR_FORMAT));
			int size = ListUtils.getSize(dynamic.imgUrl);
			if (size > 0) {
				mImagesLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					mImages[i].setVisibility(View.INVISIBLE);
					if (i < size) {
						mImages[i].setVisibility(View.VISIBLE);
						SimpleDynamicImageItem item = new SimpleDynamicImageItem(
								dynamic);
						item.item.index = i;
						item.item.url = dynamic.imgUrl.get(i);
						mImages[i].setTag(item);
						mModelActivity.displayImage(mImages[i], dynamic.imgUrl.get(i));
					}
				}
			} else {
				mImagesLayout.setVisibility(View.GONE);
			}
			mNameText.setText(dynamic.title);
			mContentText.setText(dynamic.content);
			mMessageText.setText("来源 ");
			mMessageText.append(blue(dynamic.source));
			mDateText.setText(TimeUtils.getDate(dynamic.dynamicTime));
		}

		private void handleSocial(DataHolder dataHolder) {
			Dynamic dynamic = dataHolder.dynamic;
			// An unknown socialType keeps resource 0, which sets no icon, colour 0, which is fully
			// transparent, and an empty source name.
			int socialTypeRes = 0, color = 0;
			String source = "";
			switch (dynamic.socialType) {
			case 1:
				socialTypeRes = R.drawable.mt_icon_fb_tag;
				color = Color.parseColor("#72a0e7");
				source = "Facebook";
				break;
			case 2:
				socialTypeRes = R.drawable.mt_icon_tw_tag;
				color = Color.parseColor("#62d9ee");
				source = "Twitter";
				break;
			case 3:
				socialTypeRes = R.drawable.mt_icon_ins_tag;
				color = Color.parseColor("#a48073");
				source = "Instagram";
				break;
			case 4:
				socialTypeRes = R.drawable.mt_icon_sina_tag;
				color = Color.parseColor("#ef2121");
				source = "新浪微博";
				break;
			}
			// Icon and colour are set on every bind, because a recycled social row still carries
			// the previous item's platform look.
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, socialTypeRes, 0, 0);
			mTagText.setTextColor(color);
			mTagText.setText(TimeUtils.getTime(dynamic.dynamicTime,
					TimeUtils.SIMPLE_HOUR_FORMAT));
			int size = ListUtils.getSize(dynamic.imgUrl);
			if (size > 0) {
				mImagesLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					mImages[i].setVisibility(View.INVISIBLE);
					if (i < size) {
						mImages[i].setVisibility(View.VISIBLE);
						SimpleDynamicImageItem item = new SimpleDynamicImageItem(
								dynamic);
						item.item.index = i;
						item.item.url = dynamic.imgUrl.get(i);
						mImages[i].setTag(item);
						mModelActivity.displayImage(mImages[i], dynamic.imgUrl.get(i));
					}
				}
			} else {
				mImagesLayout.setVisibility(View.GONE);
			}
			mNameText.setText(dynamic.title);
			mContentText.setText(dynamic.content);
			mDeleteText.setVisibility(View.GONE);
			mMessageText.setText("来源 ");
			mMessageText.append(blue(source));
			// RelativeTimeTextView displays the age of the item relative to this reference time in
			// milliseconds.
			mTimeText.setReferenceTime(TimeUtils.getMillis(dynamic.dynamicTime));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mCommentText.setText(String.valueOf(dynamic.replyCount));
		}

		private void handlePicture(DataHolder dataHolder) {
			Dynamic dynamic = dataHolder.dynamic;
			mTagText.setText(TimeUtils.getTime(dynamic.dynamicTime,
					TimeUtils.SIMPLE_HOUR_FORMAT));
			int size = ListUtils.getSize(dynamic.album);
			if (size > 0) {
				// The two album slots are reset to INVISIBLE and then filled up to the album
				// count; with no albums, both become GONE. Each album's tag feeds
				// mAlbumClickListener.
				for (int i = 0; i < 2; i++) {
					mAlbumViews[i].setVisibility(View.INVISIBLE);
					if (i < size) {
						SimpleAlbum item = dynamic.album.get(i);
						mAlbumViews[i].setVisibility(View.VISIBLE);
						mAlbumViews[i].setTag(item);
						mImageNames[i].setText(item.photoName);
						mImageCounts[i].setText(String.valueOf(item.imageNum));
						mModelActivity.displayImage(mImages[i], item.url);
					}
				}
			} else {
				mAlbumViews[0].setVisibility(View.GONE);
				mAlbumViews[1].setVisibility(View.GONE);
			}
		}

		private void handleVideo(DataHolder dataHolder) {
			Dynamic dynamic = dataHolder.dynamic;
			// Video rows have no content or date line; only the thumbnail, title, source and
			// counters are bound.
			mModelActivity.displayImage(mVideoImage, dynamic.videoLogo);
			mNameText.setText(dynamic.title);
			mDeleteText.setVisibility(View.GONE);
			mMessageText.setText("来源 ");
			mMessageText.append(blue(dynamic.source));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mCommentText.setText(String.valueOf(dynamic.replyCount));
		}

		/**
		 * Picks the binder by mType; type 5 has no case, so the empty row stays as it was
		 * inflated.
		 */
		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleNews(dataHolder);
				break;
			case 1:
				handleTopic(dataHolder);
				break;
			case 2:
				handlePicture(dataHolder);
				break;
			case 3:
				handleSocial(dataHolder);
				break;
			case 4:
				handleVideo(dataHolder);
				break;
			}
		}
	}

	/**
	 * One list row: mType is its view type from 0 to 5 and dynamic is the server item it shows,
	 * which stays null for the empty placeholder.
	 */
	class DataHolder {
		RenroDex renrodex;
		Concert concert;
		Dynamic dynamic;
		int dayOfWeek;
		int dayOfYear;
		int isSign;
		int mType;

		public DataHolder(int type) {
			mType = type;
		}

		/**
		 * Opens the detail screen for a tapped row: news, topic and video rows send sourceId as id
		 * to their activities, and social rows open a built URL in a web screen. Types 2 and 5
		 * match no case and do nothing.
		 */
		public void handleItem() {
			switch (mType) {
			case 0:
				Intent intent = new Intent(mModelActivity, NewsActivity.class);
				intent.putExtra("id", dynamic.sourceId);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(mModelActivity, TopicActivity.class);
				intent.putExtra("id", dynamic.sourceId);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(mModelActivity, VideoActivity.class);
				intent.putExtra("id", dynamic.sourceId);
				startActivity(intent);
				break;
			case 3:
				// The detail URL template is chosen by socialType, used as an index into the
				// array. Each platform's template takes a different pair of arguments, in this
				// order: Sina takes artId, statusId; Instagram takes renrodexId, artId; the rest
				// take sourceId, renrodexId.
				String url = null;
				if (dynamic.socialType == 4) {// 新浪
					url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType],
							dynamic.artId, dynamic.statusId);
				} else if (dynamic.socialType == 3) {// instagram
					url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType],
							mModelActivity.mRenrodexId, dynamic.artId);
				} else {
					url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType],
							dynamic.sourceId, mModelActivity.mRenrodexId);
				}
				// The web screen receives the item's title for its header together with the URL
				// built above.
				intent = new Intent(mModelActivity, WebActivity.class)
						.putExtra("title", dynamic.title).putExtra("url", url);
				mModelActivity.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Tag for one thumbnail: it pairs the whole Dynamic with a SimpleAlbum that here carries only
	 * the image's index and URL.
	 */
	class SimpleDynamicImageItem {
		public SimpleAlbum item = new SimpleAlbum();
		public Dynamic dynamic;

		public SimpleDynamicImageItem(Dynamic dynamic) {
			this.dynamic = dynamic;
		}
	}
}
