/*
 * Loads pages of dynamic feed items from the server into a pull-to-refresh view and binds each
 * item's row, in one of two modes: 0 renders rows into a scroll view's LinearLayout, 1 uses a list
 * view with an empty view. Call initRequest first, because it sets the mode and builds the
 * response handlers, then initContent, which builds the adapter those handlers fill. Each pull
 * sets mPullDownOrUp and calls updateDynamicList, whose response handler parses the mode's
 * response type and then replaces or appends rows. Row binding resets each section's visibility,
 * then fills sections by item type, and tags views with their item so the click listeners can open
 * the matching screen.
 */
package cn.renrodex.api.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.CommentListActivity;
import cn.renrodex.activity.DyncActivity;
import cn.renrodex.activity.FilterActivity;
import cn.renrodex.activity.MTWebActivity;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.Constants;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.dynamic.model.Dynamic;
import cn.renrodex.api.dynamic.model.DynamicList;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.dynamic.model.TDynamicList;
import cn.renrodex.api.dynamic.response.DynamicListResponse;
import cn.renrodex.api.dynamic.response.TDynamicListResponse;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ItemManager extends BaseManager {

	/**
	 * Number of items asked for in each page request.
	 */
	private static final int PAGE_SIZE = 10;

	public SimpleArrayAdapter<Dynamic> mDynamicAdapter;

	private final DynamicRequest mDynamicRequest = new DynamicRequest();

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private PullToRefreshListView mPullToRefreshListView;

	private PullToRefreshBase mPullToRefreshView;

	private AsyncHttpResponseHandler mGetDynamicListHandler;

	private AsyncHttpResponseHandler mSupportHandler;

	private Dynamic mSelectDynamic;

	/**
	 * Decides in updateList whether a response replaces the rows (pull down) or is appended (pull
	 * up), and in updateDynamicList whether paging starts from the beginning.
	 */
	private boolean mPullDownOrUp = true; // PULL DOWN IS TRUE , PULL UP IS
											// FALSE;

	private int mListType = 0; // 0 : normal , 1 : timeline;

	/**
	 * Date returned with the last mode-0 page; it is sent back with the next pull-up request so
	 * the server continues the same page sequence.
	 */
	private String mReturnDate;

	private long mDate = 0; // TIMELINE DATE

	private View mEmptyView;
	
	/**
	 * Loads the label arrays: mTypeArray is indexed by item type, and mAccountArray by social type
	 * to pick an icon name.
	 */
	public ItemManager(ModelActivity activity) {
		super(activity);
		mTypeArray = activity.getResources().getStringArray(R.array.type_array);
		mAccountArray = activity.getResources().getStringArray(
				R.array.account_array);
	}

	/**
	 * Must run before initContent, since initContent reads mListType to choose the view setup;
	 * otherwise the mode stays at its default of 0.
	 */
	public DynamicRequest initRequest(int listType) {
		this.mListType = listType;
		// Relies on mButtonsClickListener having set mSelectDynamic before the request was sent,
		// so the reply updates the row that was tapped.
		mSupportHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String json) {
				mSelectDynamic.favorCount++;
				mSelectDynamic.isSupport = mSelectDynamic.isSupport == 1 ? 0
						: 1;
				mDynamicAdapter.notifyDataSetChanged();
			}
		};
		mGetDynamicListHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String json) {
				List<Dynamic> dynamicList = null;
				DynamicList dynamicListData;
				if (mListType == 0) {
					DynamicListResponse response = GsonUtils.fromJson(json,
							DynamicListResponse.class);
					dynamicListData = response.data;
					if (dynamicListData != null) {
						// Saved so a later pull up in updateDynamicList can send it back as the
						// paging date.
						mReturnDate = dynamicListData.date;
						dynamicList = dynamicListData.dynamic;
						if (dynamicListData.renrodex != null) {
							updateRenroDex(dynamicListData, dynamicListData.renrodex);
						}
						// Concerts are refreshed only when the list is reloaded from the top, not
						// when a page is appended.
						if (mPullDownOrUp) {
							updateConcertList(dynamicListData.concert);
						}
					}
				} else if (mListType == 1) {
					TDynamicListResponse response = GsonUtils.fromJson(json,
							TDynamicListResponse.class);
					TDynamicList tDynamicListData = response.data;
					dynamicList = tDynamicListData.dynamic;
					updateGallery(tDynamicListData.sTime, tDynamicListData.eTime);
				}
				updateList(dynamicList);
				onNullData();
			}

			@Override
			public void onNullData() {
				super.onNullData();
				if (mListType == 1) {
					// Only mode 1 inflates mEmptyView, so this branch is the only place it can be
					// touched.
					mEmptyView.findViewById(R.id.empty_text).setVisibility(
							View.VISIBLE);
				}
			};

			@Override
			public void onFinish() {
				super.onFinish();
				// The library calls onFinish after both success and failure, so the refresh
				// indicator always stops.
				mPullToRefreshView.onRefreshComplete();
			};
		};
		return mDynamicRequest;
	}

	/**
	 * Example: on pull down with 3 items returned, the adapter is cleared and holds those 3; on
	 * pull up with an empty or null list, nothing is added and a toast is shown instead.
	 */
	public void updateList(List<Dynamic> dynamicList) {
		if (mPullDownOrUp) {
			mDynamicAdapter.clear();
		}
		int size = ListUtils.getSize(dynamicList);
		if (size > 0) {
			mDynamicAdapter.addAll(dynamicList);
		} else {
			ToastUtils.show(mActivity, "已无更多内容");
		}
	}

	public void initContent(LayoutInflater inflater, View view) {
		mPullToRefreshView = (PullToRefreshBase) view
				.findViewById(R.id.pull_refresh_view);
		// BOTH lets the user pull down to reload and pull up to load the next page.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshView.setBackgroundResource(android.R.color.white);
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						pull(true);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						pull(false);
					}
				});
		// Mode 0 casts the pull view to a scroll view and mode 1 to a list view, so the layout's
		// pull_refresh_view must be the matching widget.
		if (mListType == 0) {
			final LinearLayout pullList = (LinearLayout) 
					view.findViewById(R.id.pull_list);
			mPullToRefreshScrollView = (PullToRefreshScrollView) mPullToRefreshView;
			mDynamicAdapter = new SimpleArrayAdapter<Dynamic>(
					mActivity, R.layout.layout_list_dynamic_item) {

				@Override
				public void handleItem(int position, View view,
						ViewGroup parent, Dynamic item) {
					handleDynamicItem(position, view, parent, item);
				}
				
				// A scroll view has no adapter, so every data change rebuilds the whole
				// LinearLayout by asking the adapter for a fresh view per item.
				@Override
				public void notifyDataSetChanged() {
					pullList.removeAllViews();
					List<Dynamic> news = getData();
					int size = ListUtils.getSize(news);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < size; ++i) {
						View itemView = getView(i, null, null);
						// Tags hold index plus one because the list click handler subtracts one
						// from the position; item 0 is tagged 1 and maps back to adapter index 0.
						itemView.setTag(i + 1);
						itemView.setOnClickListener(mItemViewClickListener);
						pullList.addView(itemView, lp);
					}
				}
			};
		} else if (mListType == 1) {
			mPullToRefreshListView = (PullToRefreshListView) mPullToRefreshView;
			
			// Inflated without a parent and set as the list's empty view; onNullData later shows
			// its text.
			mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);
			mPullToRefreshListView.setEmptyView(mEmptyView);
			
			mDynamicAdapter = new SimpleArrayAdapter<Dynamic>(
					mActivity, R.layout.layout_list_dynamic_item) {
	
				@Override
				public void handleItem(int position, View view,
						ViewGroup parent, Dynamic item) {
					handleDynamicItem(position, view, parent, item);
				}
			};
			mPullToRefreshListView.setAdapter(mDynamicAdapter);
			mPullToRefreshListView.setOnItemClickListener(mDynamicItemClickListener);
			mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		}
	}

	/**
	 * Only stores the date; updateTimeLine also triggers a reload.
	 */
	public void setDate(long date) {
		this.mDate = date;
	}

	private final AdapterView.OnItemClickListener mDynamicItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one because position 0 of the pull-to-refresh list view is taken by its
			// header row.
			final Dynamic item = (Dynamic) mDynamicAdapter.getItem(position - 1);
			handleDynamicClick(item);
		}
	};

	private final View.OnClickListener mItemViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			mDynamicItemClickListener.onItemClick(null, v, position, 0);
		}
	};
	
	/**
	 * Hides the image and text sections first so that a view last bound to another item type shows
	 * only the sections this item needs. Type 3 shows only the album strip; type 2 also shows
	 * counters and images; every other type gets only the text section.
	 */
	public void handleDynamicItem(int position, View view, ViewGroup parent,
			Dynamic item) {

		handleItemGone(view , item);
		handleTimeItem(view, item);

		if (item.type == 3) { // ALBUM
			handleImagesLayout(view, item);
		} else {

			handleTopicItemGone(view);

			if (item.type == 2) { // TOPIC
				handleClckItem(view, item);
				handleImagesItem(view, item);
			}

			handleTextItem(view, item);
		}
	}

	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		updateDynamicList();
	}

	public void updateTimeLine(long date) {
		mDate = date;
		pull(true);
	}

	/**
	 * Nothing is requested until the activity has a positive id. Example: pull up with 10 rows
	 * loaded gives count 10, dynamicId set to the sortTime of row 9 and date set to mReturnDate;
	 * pull down gives count 0, dynamicId 0 and date set to mDate as text. Mode 1 always sends
	 * mDate.
	 */
	public void updateDynamicList() {
		if (mActivity.mRenroDexId > 0) {
			int count = mPullDownOrUp ? 0 : mDynamicAdapter.getCount();
			long dynamicId = (count == 0) ? 0
					: mDynamicAdapter.getItem(count - 1).sortTime;
			String date = (count == 0) ? String.valueOf(mDate) : mReturnDate;
			if (mListType == 0) {
				mDynamicRequest.getDynamic(mActivity, mActivity.mLoginKey,
						mActivity.mRenroDexId, date, dynamicId, PAGE_SIZE,
						mGetDynamicListHandler);
			} else if (mListType == 1) {
				mDynamicRequest.getTDynamic(mActivity, mActivity.mLoginKey,
						mActivity.mRenroDexId, mDate, dynamicId, PAGE_SIZE,
						mGetDynamicListHandler);
			}
		}
	}

	public void updateAdapter() {
		mDynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 4 builds a web URL from the social-type template; the format arguments differ per
	 * social type (4: artId only; 3: activity id, then artId; others: sourceId, then activity id).
	 * Types 2 and 1 log an event and open the topic or news screen; other types do nothing.
	 */
	public void handleDynamicClick(Dynamic item) {
		if (item.type == 4) {
			String url;
			if (item.socialType == 4) {
				url = String.format(
						Constants.URL_ACCOUNT_DETAIL_ARRAY[item.socialType],
						item.artId);
			} else if (item.socialType == 3) {
				url = String.format(
						Constants.URL_ACCOUNT_DETAIL_ARRAY[item.socialType],
						mActivity.mRenroDexId, item.artId);
			} else {
				url = String.format(
						Constants.URL_ACCOUNT_DETAIL_ARRAY[item.socialType],
						item.sourceId, mActivity.mRenroDexId);
			}
			Intent intent = new Intent(mActivity, MTWebActivity.class)
					.putExtra("title", item.title).putExtra("url", url);
			mActivity.startActivity(intent);
		} else if (item.type == 2) {
			HashMap<String , String> value = new HashMap<String , String>();
			value.put("maitianid", String.valueOf(mActivity.mRenroDexId));
			MobclickAgent.onEvent(mActivity, "clickviewpost" , value);
			Intent intent = new Intent(mActivity, TopicActivity.class);
			intent.putExtra("topicid", item.sourceId);
			mActivity.startActivity(intent);
		} else if (item.type == 1) {
			HashMap<String , String> value = new HashMap<String , String>();
			value.put("maitianid", String.valueOf(mActivity.mRenroDexId));
			MobclickAgent.onEvent(mActivity, "clickviewnews" , value);
			Intent intent = new Intent(mActivity, NewsActivity.class);
			intent.putExtra("newsid", item.sourceId);
			mActivity.startActivity(intent);
		}
	}

	public long getDate() {
		return mDate;
	}

	/**
	 * Empty hooks called by the list handler; they do nothing here, and since they are public a
	 * subclass can override them.
	 */
	public void updateRenroDex(DynamicList result, RenroDex renrodex) {
	}

	public void updateGallery(String sTime, String eTime) {
	}

	public void updateConcertList(List<Concert> concerts) {
	}
	
	private void handleItemGone(View view, Dynamic item) {
		LinearLayout imagesLayout = (LinearLayout) view
				.findViewById(R.id.images_layout);
		LinearLayout dynamicItemLayout = (LinearLayout) view
				.findViewById(R.id.dynamic_item_layout);
		imagesLayout.setVisibility(View.GONE);
		dynamicItemLayout.setVisibility(View.GONE);
	}

	private void handleTimeItem(View view, Dynamic item) {

		View timeLayout = view.findViewById(R.id.time_line_layout);
		View lineLayout = view.findViewById(R.id.line_layout);
		TextView typeText = (TextView) view.findViewById(R.id.type_text);
		TextView timeText = (TextView) view.findViewById(R.id.time_text);

		// Type indexes both mTypeArray and mTypeColorArray, so item.type must be 0 to 4 to stay
		// inside the five colors.
		typeText.setText(mTypeArray[item.type]);
		lineLayout.setBackgroundColor(mActivity.getResources().getColor(
				mTypeColorArray[item.type]));
		typeText.setTextColor(mActivity.getResources().getColor(
				mTypeColorArray[item.type]));
		timeText.setText(TimeUtils.getTime(item.dynamicTime,
				TimeUtils.SIMPLE_HOUR_FORMAT));

		// The tag lets the shared listener get the item that this row shows.
		timeLayout.setOnClickListener(mTimeLineClickListener);
		timeLayout.setTag(item);
	}

	/**
	 * At most two albums are shown, one per child of images_layout. Example: one album fills slot
	 * 0 and makes slot 1's image and count INVISIBLE, so the slot still takes its space; with no
	 * albums the strip stays hidden from handleItemGone.
	 */
	private void handleImagesLayout(View view, Dynamic item) {
		int size = ListUtils.getSize(item.album);
		if (size > 0) {
			LinearLayout imagesLayout = (LinearLayout) view
					.findViewById(R.id.images_layout);
			imagesLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < 2; ++i) {
				final ViewGroup viewItem = (ViewGroup) imagesLayout
						.getChildAt(i);
				final TextView num = (TextView) viewItem.findViewById(R.id.num);
				final TextView text = (TextView) viewItem
						.findViewById(R.id.text);
				final ImageView image = (ImageView) viewItem
						.findViewById(R.id.image);
				if (i < size) {
					final SimpleAlbum album = item.album.get(i);
					// Writes the slot index into the album object held by the item.
					album.index = i;
					image.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);
					text.setText(album.photoName);
					num.setText(String.valueOf(album.imageNum));
					mActivity.displayImage(image, album.url);
					image.setTag(album);
					image.setOnClickListener(mAlbumClickListener);
				} else {
					num.setVisibility(View.INVISIBLE);
					image.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void handleTopicItemGone(View view) {
		LinearLayout dynamicItemLayout = (LinearLayout) view
				.findViewById(R.id.dynamic_item_layout);
		View clickLayout = view.findViewById(R.id.click_layout);
		LinearLayout imageLayouts = (LinearLayout) view
				.findViewById(R.id.images_items_layout);
		dynamicItemLayout.setVisibility(View.VISIBLE);
		clickLayout.setVisibility(View.GONE);
		imageLayouts.setVisibility(View.GONE);
	}

	/**
	 * Counts come from the item, and the like button is enabled only while isSupport is not 1,
	 * with the pressed icon shown once supported. The delete button is always hidden here.
	 */
	private void handleClckItem(View view, Dynamic item) {
		View clickLayout = view.findViewById(R.id.click_layout);
		TextView commentCount = (TextView) clickLayout
				.findViewById(R.id.comment_count_text);
		TextView likeCount = (TextView) clickLayout
				.findViewById(R.id.like_count_text);
		ImageView deleteButton = (ImageView) clickLayout
				.findViewById(R.id.delete_text);

		clickLayout.setVisibility(View.VISIBLE);

		commentCount.setText(String.format("%1$d", item.replyCount));
		likeCount.setText(String.format("%1$d", item.favorCount));
		likeCount.setEnabled(item.isSupport != 1);
		likeCount.setCompoundDrawablesWithIntrinsicBounds(
				item.isSupport == 1 ? R.drawable.mt_like_count_pressed
						: R.drawable.mt_like_count_normal, 0, 0, 0);

		deleteButton.setVisibility(View.GONE);

		likeCount.setTag(item);
		likeCount.setOnClickListener(mButtonsClickListener);

		commentCount.setTag(item);
		commentCount.setOnClickListener(mButtonsClickListener);
	}

	private void handleTextItem(View view, Dynamic item) {
		final String pkgName = mActivity.getPackageName();
		final ImageView roundIcon = (ImageView) view
				.findViewById(R.id.round_icon);
		final TextView titleText = (TextView) view
				.findViewById(R.id.title_text);
		final TextView contentText = (TextView) view
				.findViewById(R.id.content_text);
		final RelativeTimeTextView createTime = (RelativeTimeTextView) view
				.findViewById(R.id.create_time_text);
		titleText.setText(item.title);
		// Clears the hot icon first, since only type 2 items marked hot add it back.
		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		if (item.type == 4) { // NET
			createTime.setVisibility(View.VISIBLE);
			// The drawable name is the part of the account entry before its first colon, looked up
			// by name in this package's resources.
			final String socialIcon = mAccountArray[item.socialType]
					.split(":")[0];
			final int resId = mActivity.getResources().getIdentifier(socialIcon,
					"drawable", pkgName);
			roundIcon.setImageResource(resId);
			// An empty dynamicTime gives reference time 0 instead of failing in Long.parseLong.
			createTime
					.setReferenceTime(TextUtils.isEmpty(item.dynamicTime) ? 0
							: Long.parseLong(item.dynamicTime));
		} else if (item.type == 2) { // POST
			mActivity.displayImage(roundIcon, item.memberLogoUrl);
			createTime.setVisibility(View.GONE);
			if (item.isHot == 1) {
				titleText.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						mActivity.getResources()
								.getDrawable(R.drawable.mt_hot), null);					
			}
		} else if (item.type == 1) { // NEWS
			createTime.setVisibility(View.GONE);
			// News rows use the first image URL as the icon, or null when there are no images.
			mActivity.displayImage(roundIcon, ListUtils.isEmpty(item.imgUrl) ? null
					: item.imgUrl.get(0));
		} else {
			createTime.setVisibility(View.GONE);
		}
		contentText.setText(item.content);
	}

	/**
	 * Up to three thumbnails go into the first child row of images_items_layout. Example: two URLs
	 * fill slots 0 and 1 and make slot 2 INVISIBLE. Each image gets its own wrapper holding its
	 * index and URL, so the click listener knows where to start.
	 */
	private void handleImagesItem(final View view, final Dynamic item) {
		final int size = ListUtils.getSize(item.imgUrl);
		if (size > 0) {
			final LinearLayout imagesLayout = (LinearLayout) view
					.findViewById(R.id.images_items_layout);
			final LinearLayout imageLayout = (LinearLayout) imagesLayout
					.getChildAt(0);
			imagesLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < 3; ++i) {
				final ViewGroup viewItem = (ViewGroup) imageLayout
						.getChildAt(i);
				final ImageView image = (ImageView) viewItem.getChildAt(0);
				if (i < size) {
					SimpleDynamicImageItem imageItem = new SimpleDynamicImageItem(
							item);
					imageItem.item.index = i;
					imageItem.item.url = item.imgUrl.get(i);
					image.setVisibility(View.VISIBLE);
					image.setTag(imageItem);
					image.setOnClickListener(mImageClickListener);
					mActivity.displayImage(image, imageItem.item.url, mOptions);
				} else {
					image.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void supportTopic(long topicId, int isSupport) {
		// Sends the opposite of the current state: an item with isSupport 1 sends 0, any other
		// value sends 1.
		isSupport = (isSupport == 1 ? 0 : 1);
		mDynamicRequest.supportTopic(mActivity, mActivity.mLoginKey, topicId, 1,
				isSupport, mSupportHandler);
	}

	public void handleCommentClick(Dynamic item) {
		HashMap<String , String> value = new HashMap<String , String>();
		value.put("maitianid", String.valueOf(mActivity.mRenroDexId));
		MobclickAgent.onEvent(mActivity, "clickcommentlist", value);
		Intent intent = new Intent(mActivity, CommentListActivity.class);
		intent.putExtra("topicid", item.sourceId);
		mActivity.startActivity(intent);
	}

	public void handleTimeLineClick(Dynamic item) {
		if (item.type == 4) {
			MobclickAgent.onEvent(mActivity, "clickidolsns");
			Intent intent = new Intent(mActivity, DyncActivity.class);
			intent.putExtra("title", mActivity.getString(R.string.dync_title));
			mActivity.startActivity(intent);
		} else {
			HashMap<String , String> value = new HashMap<String , String>();
			value.put("type", String.valueOf(item.type));
			MobclickAgent.onEvent(mActivity, "clickchoosecontent", value);
			Intent intent = new Intent(mActivity, FilterActivity.class);
			intent.putExtra("type", item.type);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Shows one placeholder while loading, for empty URLs and on failure, and caches in memory and
	 * on disk; RGB_565 uses two bytes per pixel instead of four.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_error_gray)
			.showImageForEmptyUri(R.drawable.ic_error_gray)
			.showImageOnFail(R.drawable.ic_error_gray).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private final View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(mActivity, PhotoActivity.class);
			SimpleDynamicImageItem item = (SimpleDynamicImageItem) v.getTag();
			Photos photos = new Photos();
			// Passes all of the item's image URLs plus the tapped index, so the photo screen opens
			// at that image.
			photos.fillImgs(item.dynamic.imgUrl);
			intent.putExtra("photos", photos);
			intent.putExtra("index", item.item.index);
			mActivity.startActivity(intent);
		}
	};

	/**
	 * Albums open by id instead of by URL list, with the photo screen's buttons enabled.
	 */
	private final View.OnClickListener mAlbumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleAlbum item = (SimpleAlbum) v.getTag();
			Intent intent = new Intent(mActivity, PhotoActivity.class);
			intent.putExtra("photoid", item.albumId);
			intent.putExtra("has_buttons", true);
			mActivity.startActivity(intent);
		}
	};

	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.like_count_text:
				// Stored before sending the request because mSupportHandler updates mSelectDynamic
				// when the reply arrives.
				mSelectDynamic = (Dynamic) v.getTag();
				supportTopic(mSelectDynamic.sourceId, mSelectDynamic.isSupport);
				break;
			case R.id.comment_count_text:
				mSelectDynamic = (Dynamic) v.getTag();
				handleCommentClick(mSelectDynamic);
				break;
			// Delete taps are ignored here; handleClckItem also keeps that button hidden.
			case R.id.delete_text:
				break;
			}
		}
	};

	private final View.OnClickListener mTimeLineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Dynamic set in handleTimeItem.
			handleTimeLineClick((Dynamic) v.getTag());
		}
	};

	private final int[] mTypeColorArray = { R.color.type0, R.color.type1,
			R.color.type2, R.color.type3, R.color.type4 };

	private final String[] mTypeArray;

	private final String[] mAccountArray;
	
	/**
	 * Pairs a new SimpleAlbum carrying one image's index and URL with its Dynamic, so per-image
	 * data is not written into the Dynamic and the click listener can still reach all its URLs.
	 */
	public class SimpleDynamicImageItem {
		public SimpleAlbum item = new SimpleAlbum();
		public Dynamic dynamic;

		public SimpleDynamicImageItem(Dynamic d) {
			dynamic = d;
		}
	}
}
