/*
 * Shows a timeline as a pull-to-refresh parallax list made of a header row, an optional advert
 * carousel, date separator rows and entries of five kinds. Requests go out through DynamicRequest
 * with handlers built in onAttach. A successful reply is turned into DataHolder rows in mDataList,
 * and the SampleAdapter draws them through ViewHolder, one layout per row type. mPullDownUp
 * decides whether a reply replaces the list or is appended after the last row's sortTime. A praise
 * tap changes its row at once and sends a request; the shared Record fields let the failure
 * handler put the row back.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.RankActivity;
import cn.renrodex.activity.ShareWebActivity;
import cn.renrodex.activity.TagTopicsActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.Constants;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.DynamicRequest;
import cn.renrodex.api.dynamic.model.Advert;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.dynamic.model.Dynamic;
import cn.renrodex.api.dynamic.model.DynamicList;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.dynamic.response.DynamicListResponse;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.api.renrodex.response.RenroDexSignResponse;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.view.MTAdvertView;
import cn.renrodex.view.ParallaxListView;
import cn.renrodex.view.TextViewFixTouchConsume;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * DynamicFragment （动态时间线）
 * 
 */
@SuppressLint("InflateParams")
public class DynamicFragment extends ModelFragment{
	
	protected static final String TAG = DynamicFragment.class.getSimpleName();
	/**
	 * Page size sent with every list request, both on refresh and when loading more.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Floating label that shows the date of the row near the top while scrolling. It is assigned
	 * in initScrollDateLayout, which onCreateView calls before the first request goes out.
	 */
	private TextView mScrollDataText;
	/**
	 * 创建对象
	 */
	public static Fragment newInstance() {
		// An empty argument bundle is attached so getArguments() returns a Bundle instead of null.
		DynamicFragment fragment = new DynamicFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	/**
	 * The three response handlers are created by initRequest in onAttach, so they exist before
	 * onCreateView sends the first list request.
	 */
	private AsyncHttpResponseHandler mGetDynamicListHandler;
	private AsyncHttpResponseHandler mRenroDexSignHandler;
	private AsyncHttpResponseHandler mPraiseHandler;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs after super.onAttach, so the handlers are built before any view code or request can
		// need them.
		initRequest();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
		initView(view);
		initTitle();		
		initScrollDateLayout(view);
		// mPullDownUp starts true, so this first request asks for the newest page and its reply
		// replaces the list.
		update();
		return view;
	}
		 
	/**
	 * Only delegates to the base class; the handlers built in onAttach are kept.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Dynamic whose praise was toggled most recently. Together with RecordFavText,
	 * beforeIsFavorite and beforeFavCount it is the single rollback slot read by
	 * updateFailPraiseView, so a second tap overwrites the first tap's saved state.
	 */
	Dynamic RecordDynamic = null;

	/**
	 * Copies counts from a type-1 CountEvent onto the first topic, news, social or video row whose
	 * sourceId matches. A value of -1 means keep the old one; for example, favcount 12 with
	 * commentcount -1 sets favorCount to 12 and isSupport, and leaves replyCount as it was.
	 * Picture rows are never matched, and any other event type is only logged.
	 */
	@Override
	public void setPress(CountEvent event) {
		if(event.type > -1){
			if(event.type == 1){
				
				long sourceId = event.id;
				int favcount = event.favcount;
				int isSupport = event.isSupport;
				int commentCount = event.commentcount;
				
				int size = ListUtils.getSize(mDataList);
				 
				for (int i = 0; i < size; i++) {
					DataHolder data = mDataList.get(i); 
					if( data.mType == DataHolder.TYPE_TOPIC ||
						data.mType == DataHolder.TYPE_NEWS ||
						data.mType == DataHolder.TYPE_SOCIAL ||
						data.mType == DataHolder.TYPE_VIDEO ){
						if(data.dynamic.sourceId == sourceId){
							if(favcount != -1){
								data.dynamic.favorCount = favcount;
								data.dynamic.isSupport = isSupport;
							}
							if(commentCount != -1){
								data.dynamic.replyCount = commentCount;
							}
							// Stops at the first match, so a later row with the same sourceId
							// keeps its old counts.
							break;
						}
					}
				
				}
				// Passing 0 keeps the timeline entrance visible but hides its unread badge.
				if(event.isAccessed){
					updateTimelineEnter(0);
				}
				// Called even when no row matched, so the list is redrawn in every type-1 case.
				mAdapter.notifyDataSetChanged();
			}else{
				Log.d(TAG, "event.type="+event.type);
			}
			
		}
	}
	TextView RecordFavText;
	/**
	 * Both stay -1 until the first praise tap records the row's previous state.
	 */
	int beforeIsFavorite = -1;
	int beforeFavCount = -1;

	private void initScrollDateLayout(View view) {
		mScrollDataText = (TextView) view.findViewById(R.id.scroll_date_text);
	}

	private void initRequest() {
		// List handler: a success builds rows from the parsed DynamicListResponse. onFinish
		// releases the refresh indicator, and both failure overloads show the empty view chosen by
		// the status code.
		mGetDynamicListHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String content) {
				update(GsonUtils.fromJson(content, DynamicListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Placed in onFinish rather than onSuccess, so the pull indicator is released
				// after a failed request as well.
				onParaxRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				// Both failure overloads end here, so the empty view follows the status code
				// whichever signature the base handler calls.
				CompactUtils.setEmptyView(mModelActivity, mMtParaxRefreshListView, statusCode);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(mModelActivity, mMtParaxRefreshListView, statusCode);
			}

		};
		
		// Sign-in handler: shows a toast, then hands the parsed response to
		// update(RenroDexSignResponse), which posts it as a CountEvent.
		mRenroDexSignHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String content) {
				ToastUtils.show(mModelActivity, "签到成功");
				update(GsonUtils.fromJson(content, RenroDexSignResponse.class));
			}

			// Overridden empty without calling super, so any start-of-request behaviour of
			// BaseResponseHandler is skipped for sign-in.
			@Override
			public void onStart() {

			}
		};
		
		// Only the failure callbacks are overridden. The row was already changed when tapped, so
		// success needs no work here, and a failure restores the state saved before the tap.
		mPraiseHandler = new BaseResponsePraiseHandler(mModelActivity){
			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				updateFailPraiseView();
			}
			@Override
			public void onFailure(int statusCode, String msg) {
				super.onFailure(statusCode, msg);
				updateFailPraiseView();
			}
		};
	}
	
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// After the first three positions have scrolled by, the label shows the month and day
			// of the row at firstVisibleItem - 1. The -1 turns a list position into an mDataList
			// index, as the item click listener does; for example, position 5 reads mDataList[4].
			if (firstVisibleItem >= 3) {
				mScrollDataText.setVisibility(View.VISIBLE);
				DataHolder data = mDataList.get(firstVisibleItem - 1);
				mScrollDataText.setText(TimeUtils.SIMPLE_MONTH_DAY_FORMAT_ZH.format(TimeUtils.getMillis(data.dynamic.dynamicTime)));
			} else {
				mScrollDataText.setVisibility(View.GONE);
			}
		}
	};

	private SampleAdapter<DataHolder> mAdapter;
	private ImageView mTimeLineEnter;
	private TextView mTimeLineCount;
	private FrameLayout mTimeLineLayout;
	/**
	 * Opens the timeline screen by an implicit action string, not by class, so the target must
	 * declare that action with the default category.
	 */
	private final View.OnClickListener mTimeLineEnterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("cn.renrodex.activity.TimeLineActivity");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			mModelActivity.startActivity(intent);
		}
	};
	
	/**
	 * Opens the target of a carousel advert, read from the tapped view's tag. jumpType 0 opens
	 * jumpContent as a web URL. Types 1 to 5 parse jumpContent as a long id for the topic, news,
	 * photo, video and concert screens. The click is counted in statistics before any check is
	 * made.
	 */
	private final View.OnClickListener mAdvertItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mModelActivity.umStatistics(mModelActivity, "clickadv");
			Intent intent = null;
			Advert advert = (Advert) v.getTag();
			// An advert with a null or empty jumpContent is counted but opens nothing.
			if (TextUtils.isEmpty(advert.jumpContent)) {
				return;
			}
			switch (advert.jumpType) {
				case 0: {
					intent = new Intent(mModelActivity, ShareWebActivity.class);
					intent.putExtra("url", advert.jumpContent);
				} break;
				case 1: {
					intent = new Intent(mModelActivity, TopicActivity.class);
					// Long.parseLong throws NumberFormatException if jumpContent is not a plain
					// number, for types 1 to 5 alike.
					intent.putExtra("id", Long.parseLong(advert.jumpContent));
				} break;
				case 2: {
					intent = new Intent(mModelActivity, NewsActivity.class);
					intent.putExtra("id", Long.parseLong(advert.jumpContent));
				} break;
				case 3: {
					intent = new Intent(mModelActivity, PhotoActivity.class);
					intent.putExtra("photoid", Long.parseLong(advert.jumpContent));
					intent.putExtra("has_buttons", true);
				} break;
				case 4: {
					intent = new Intent(mModelActivity, VideoActivity.class);
					intent.putExtra("id", Long.parseLong(advert.jumpContent));
				} break;
				case 5: {
					intent = new Intent("cn.renrodex.activity.ConcertsActivity");
					intent.putExtra("id", Long.parseLong(advert.jumpContent));
				} break;
			}
			// intent stays null for a jumpType outside 0 to 5, so such an advert starts nothing.
			if(advert.jumpContent != null && advert.jumpContent.length() != 0 && intent != null){
				Log.i("intent", intent.toURI());
				startActivity(intent);
			}
		}
	};
	
	private void initView(View view) {

		mTimeLineEnter = (ImageView) view.findViewById(R.id.time_line_enter);
		mTimeLineCount = (TextView) view.findViewById(R.id.time_line_count);
		mTimeLineLayout = (FrameLayout) view.findViewById(R.id.time_line_layout);

		mTimeLineEnter.setOnClickListener(mTimeLineEnterListener);
		// The adapter is backed directly by mDataList, so every change to that list must be
		// followed by notifyDataSetChanged. getItemViewType returns the row's mType, which must
		// stay below TYPE_COUNT (9), as ListView requires view types in the range 0 to
		// getViewTypeCount() - 1.
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {
			
			@Override
			public int getItemViewType(int position) {
				DataHolder data = getItem(position);
				return data.mType;
			}
			
			@Override
			public int getViewTypeCount() {
				return DataHolder.TYPE_COUNT;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder holder;
				View view = convertView;
				// A new row inflates the layout for its type. A recycled view brings its
				// ViewHolder back through the tag, and ListView only recycles a view for a row of
				// the same type, so the holder's widgets match.
				if(view == null){
					holder = new ViewHolder(type);
					view = holder.mConvertView;
				}else{
					holder = (ViewHolder) view.getTag();
				}
				// Binding is done on every call, new or recycled, so each bind method must reset
				// anything an earlier row may have changed.
				holder.handleView(position, view, parent);
				return view;
			}
			
		};
		initParallaxRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
		mMtParaxRefreshListView.setOnScrollListener(mOnScrollListener);
		mMtParaxRefreshListView.setOnItemClickListener(mItemClckListener);
		// With PULL_FROM_END only the pull-up gesture triggers a refresh, which loads older
		// entries. The replacing path runs only while mPullDownUp is still true, that is, for the
		// first request.
		mMtParaxRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mMtParaxRefreshListView.setBackgroundColor(Color.parseColor("#ffffff"));
		// The divider is removed because each row draws its own mDividerLine, controlled by
		// hasLine.
		mParallaxListView.setDivider(null);
		mParallaxListView.setAdapter(mAdapter);
	}

	@Override
	public void initTitle() {
		super.initTitle();
		((RelativeLayout) mModelActivity.findViewById(R.id.title_bar_layout)).setBackgroundColor(Color.parseColor("#f04660"));
		mRightLayout.setVisibility(View.VISIBLE);
		// The right image stays invisible until handleHeader binds the header row and shows it
		// with the sign or rank icon. The title text stays empty until a reply supplies the name.
		mRightImage.setVisibility(View.INVISIBLE);
		mRightText.setVisibility(View.GONE);
		mMoreLayout.setVisibility(View.GONE);
		mTitleText.setText("");
	}

	/**
	 * Shared by the adapter, the click and scroll listeners and setPress. After a refresh reply,
	 * index 0 is always the header row, which mHeaderButtonClickListener depends on.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	/**
	 * One advert holder is reused across refreshes, so each reply replaces its list. createAdvert
	 * reads mAdvertHolder.advert only when the advert row view is first inflated.
	 */
	private final DataHolder mAdvertHolder = new DataHolder(DataHolder.TYPE_ADVERT);

	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			
		}
	};

	/**
	 * Each callback sets the flag before calling update, and the reply handler reads the same flag
	 * to choose between replacing and appending. If another pull happens before the reply arrives,
	 * the newer flag is the one used.
	 */
	private final PullToRefreshBase.OnRefreshListener2<ParallaxListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ParallaxListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ParallaxListView> refreshView) {
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ParallaxListView> refreshView) {
			mPullDownUp = false;
			update();
		}
	};
	
	private final AdapterView.OnItemClickListener mItemClckListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts 1 to skip the pull-to-refresh header position; for example, list
				// position 1 is mDataList[0].
				DataHolder data = mDataList.get(position - 1);
				// handleItem does nothing for header, date, picture and advert rows.
				data.handleItem();
			}
		};
	/**
	 * Starts true, so the first reply rebuilds the list from scratch.
	 */
	private boolean mPullDownUp = true;
	/**
	 * Builds the paging cursor. A refresh sends 0. Loading more sends the sortTime of the last
	 * row's dynamic; for example, a last news row with sortTime 1500 sends 1500. A list whose last
	 * row has no dynamic, such as header only, sends 0.
	 */
	private void update() {
		long dynamicId = 0;
		if (!mPullDownUp) {
			int size = ListUtils.getSize(mDataList);
			Dynamic dynamic = size > 0 ? mDataList.get(size -1).dynamic : null;
			dynamicId = (size > 0) ? (dynamic == null ? 0 : dynamic.sortTime) : 0;

		}
		// The fourth argument is always 0 here; the cursor and PAGE_SIZE decide which page comes
		// back.
		mDynamicRequest.getDynamic(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, 0, dynamicId, PAGE_SIZE, mGetDynamicListHandler);

	}
	
	/**
	 * Returns the last row's dayOfYear, or 0 for an empty list. Header and advert rows never set
	 * it, so it is 0 after them and the first entry gets a date row unless its own day of year is
	 * 0.
	 */
	private int getPrevDayOfYear() {
		int size = ListUtils.getSize(mDataList);
		return size > 0 ? mDataList.get(size - 1).dayOfYear : 0;
	}
	
	/**
	 * count -1 hides the whole entrance, 0 keeps it but hides the badge, and any other value shows
	 * that number; for example, 3 shows the entrance with a badge of "3".
	 */
	private void updateTimelineEnter(int count) {
		mTimeLineLayout.setVisibility((count == -1) ? View.GONE : View.VISIBLE);
		mTimeLineCount.setVisibility((count == 0) ? View.GONE : View.VISIBLE);
		mTimeLineCount.setText(String.valueOf(count));
	}
	
	private void update(DynamicListResponse response) {
		DynamicList list = response.data;
		
		// A refresh clears the list and adds a header row and, when adverts exist, the shared
		// advert row. When appending, the existing rows stay and the new entries follow them.
		if (mPullDownUp) {
			TextView titleText = (TextView) mModelActivity.findViewById(R.id.title_text);
			// The title bar text comes from the reply, so a reply with a null renrodex fails here
			// on a refresh.
			titleText.setText(list.renrodex.renrodexName);
			
			mDataList.clear();
			DataHolder data = new DataHolder(DataHolder.TYPE_HEADER);
			data.isSign = list.isSign;
			data.renrodex = list.renrodex;
			mDataList.add(data);
			List<Advert> adverts = list.advert;
			int size = ListUtils.getSize(adverts);
			// The advert row is added only when the reply carries at least one advert; otherwise
			// the carousel is left out of the list.
			if (size > 0) {
				mAdvertHolder.advert = adverts;
				mDataList.add(mAdvertHolder);
			}
		}
		// Applied on both paths, so loading more also updates the unread badge.
		updateTimelineEnter(list.unreadCount);

		List<Dynamic> dynamics = list.dynamic;

		int size = ListUtils.getSize(dynamics);

		DataHolder data = null;

		for (int i = 0; i < size; i++) {
			Dynamic dynamic = dynamics.get(i);
			
			// Maps server type codes (1 news, 2 topic, 3 picture, 4 social, 5 video) to row types.
			// An unknown code is skipped and adds no row.
			switch (dynamic.type) {
				case 1: // news
					data = new DataHolder(DataHolder.TYPE_NEWS);
					break;
				case 2: // topic
					data = new DataHolder(DataHolder.TYPE_TOPIC);
					break;
				case 3: // picture
					data = new DataHolder(DataHolder.TYPE_PICTURE);
					break;
				case 4: // social
					data = new DataHolder(DataHolder.TYPE_SOCIAL);
					break;
				case 5: // video
					data = new DataHolder(DataHolder.TYPE_VIDEO);
					break;
				default:
					continue;
			}
			data.dynamic = dynamic;

			// Day of year is computed once per entry and compared with the row now at the end of
			// the list.
			data.dayOfYear = TimeUtils.getDayOfYear(dynamic.dynamicTime);

			// The last row may be the previous entry of this same page or the tail of an earlier
			// page, so pages that join on the same day get no extra date row.
			int prevDayOfYear = getPrevDayOfYear();
			if (data.dayOfYear != prevDayOfYear) {

				// The row just before a new date row has its hasLine cleared, so its divider is
				// hidden and the date row separates the days.
				int prevPosition = ListUtils.getSize(mDataList) - 1;
				if (prevPosition >= 0) {
					mDataList.get(prevPosition).hasLine = false;
				}

				DataHolder date = new DataHolder(DataHolder.TYPE_DATE);
				date.dayOfYear = prevDayOfYear;
				// handleDate formats the date row from the stored dynamic's dynamicTime, so the
				// dynamic must be set on date rows too.
				date.dayOfWeek = TimeUtils.getDayOfWeek(dynamic.dynamicTime);
				date.dynamic = dynamic;

				mDataList.add(date);

			}

			mDataList.add(data);
		}

		// One notify after the whole page is built redraws the list once.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps the sign-in reply in a CountEvent and posts it on the default EventBus; other
	 * subscribers act on it.
	 */
	private void update(RenroDexSignResponse response) {
		CountEvent countEvent = new CountEvent();
		countEvent.response = response;
		EventBus.getDefault().post(countEvent);	
	}
	
	/**
	 * Widgets of one recycled row view. Only the fields set by the create method for its type are
	 * non-null, and the bind method for the same type reads only those.
	 */
	class ViewHolder {

		/**
		 * Not the row type. The praise click handler stores the praise type code here: 1 news, 2
		 * topic, 4 social, 5 video, or -1.
		 */
		int type = -1;
		/**
		 * Header row height and the maximum it may stretch to, both computed in createHeader.
		 */
		int viewHeight = 0;
		int viewMaxHeight = 0;
		
		View mConvertView;
		
		ImageView mHeaderIcon;
		TextView mNameText;
		TextView mInfoText;
		View mDividerLine;
		
		ImageView mHeaderBg;
		TextView mRankText;
		
		TextView mDateText;
		
		TextView mCommentText;
		TextView mDeleteText;
		TextView mContentText;
		ImageView[] mImages;
		ViewGroup[] mAlbumViews;
		TextView mFavText;
		TextView mMessageText;
		
		ViewGroup mButtonsLayout;
		ViewGroup mImagesLayout;
		ViewGroup mPictureLayout;
		TextView[] mImageCounts;
		TextView[] mImageNames;
		
		TextView mTagText;
		ImageView mVideoImage;
		MTAdvertView mAdvertView;
		FlowLayout mFlowLayout;
		TextViewFixTouchConsume mTopicContentView;
		TextView mTopicText;
		
		
		public ViewHolder(int viewType) {
			
			// Each DataHolder row type has a case, and only these create methods set mConvertView,
			// which the tag line below needs.
			switch (viewType) {
				case DataHolder.TYPE_HEADER:
					createHeader();
					break;
				case DataHolder.TYPE_CONCERT:
					createConcert();
					break;
				case DataHolder.TYPE_DATE:
					createDate();
					break;
				case DataHolder.TYPE_TOPIC:
					createTopic();
					break;
				case DataHolder.TYPE_NEWS:
					createNews();
					break;
				case DataHolder.TYPE_SOCIAL:
					createSoical();
					break;
				case DataHolder.TYPE_PICTURE:
					createPicture();
					break;
				case DataHolder.TYPE_VIDEO:
					createVideo();
					break;
				case DataHolder.TYPE_ADVERT:
					createAdvert();
					break;
			}

			// The tag lets getView get this holder back from a recycled view.
			mConvertView.setTag(this);
		}

		private void createHeader() {
			// The header height is 300/640 of the screen width; a 1080 px wide screen gives
			// 324000/640 = 506 px. The stretch limit is two thirds of the screen height, so a 1920
			// px tall screen gives 1280 px.
			viewHeight = 300 * DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels / 640;
			viewMaxHeight = 2 * DisplayUtils.getDisplayMetrics(mModelActivity).heightPixels /3;
			
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight);
			mConvertView = inflater.inflate(R.layout.layout_dynamic_header, null);
			mConvertView.setLayoutParams(params);
			mHeaderBg = (ImageView) mConvertView.findViewById(R.id.image_item);
			mRankText = (TextView) mConvertView.findViewById(R.id.rank_text);
			// The parallax list receives both heights and the header view, so it can stretch the
			// header between them while scrolling.
			mParallaxListView.setHeight(viewHeight, viewMaxHeight);
			mParallaxListView.setParallaxImageView(mConvertView);
		}

		private void createConcert() {
			mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_concert_item, null);
			mHeaderIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mInfoText = (TextView) mConvertView.findViewById(R.id.info_text);
			mDividerLine = (View) mConvertView.findViewById(R.id.divider);
		}

		private void createDate() {
			mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_date_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView.setLayoutParams(params);
			mDateText = (TextView) mConvertView.findViewById(R.id.date_text);
		}
		/**
		 * The delete, comment and topic texts are hidden when the view is created, and handleTopic
		 * hides the first two again on every bind.
		 */
		private void createTopic() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			
			mConvertView = inflater.inflate(R.layout.layout_dynamic_topic_item, null);
			mConvertView.setLayoutParams(params);		
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			// Places the tag icon above the tag text, since the second argument is the top
			// drawable.
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_icon_topic_tag, 0, 0);
			mFlowLayout = (FlowLayout) mConvertView.findViewById(R.id.image_flowLayout);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mTopicText = (TextView) mConvertView.findViewById(R.id.topic_text);
			mTopicContentView = (TextViewFixTouchConsume) mConvertView.findViewById(R.id.content_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
			mDividerLine = (View) mConvertView.findViewById(R.id.divider);
			mDeleteText.setVisibility(View.GONE);
			mCommentText.setVisibility(View.GONE);
			mTopicText.setVisibility(View.GONE);
		}

		private void createNews() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			mConvertView = inflater.inflate(R.layout.layout_dynamic_news_item, null);
			mConvertView.setLayoutParams(params);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_icon_news_tag, 0, 0);
			mImagesLayout = (ViewGroup) mConvertView.findViewById(R.id.images_layout);
			// Room for three images, but only slot 0 is looked up and given a click listener;
			// handleNews binds just that slot.
			mImages = new ImageView[3];
			mImages[0] = (ImageView) mConvertView.findViewById(R.id.image_item);
			mImages[0].setOnClickListener(mImageClickListener);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mDividerLine = (View) mConvertView.findViewById(R.id.divider);
		}
		

		private void createSoical() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			mConvertView = inflater.inflate(R.layout.layout_dynamic_soical_item, null);
			mConvertView.setLayoutParams(params);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mFlowLayout = (FlowLayout) mConvertView.findViewById(R.id.image_flowLayout);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
			mButtonsLayout = (ViewGroup) mConvertView.findViewById(R.id.buttons_layout);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
			mDividerLine = (View) mConvertView.findViewById(R.id.divider);		
			mDeleteText.setVisibility(View.GONE);
			mCommentText.setVisibility(View.GONE);
		}

		private void createPicture() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_dynamic_picture_item, null);
			mConvertView.setLayoutParams(params);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_icon_pictures_tag, 0, 0);
			// The picture row shows a single album slot; the arrays and the loop are sized from
			// this count.
			int total = 1;
			mAlbumViews = new ViewGroup[total];
			mImages = new ImageView[total];
			mImageCounts = new TextView[total];
			mImageNames = new TextView[total];
			
			mAlbumViews[0] = (ViewGroup) mConvertView.findViewById(R.id.picture1);
			for (int i = 0; i < total; i++) {
				ViewGroup albumView = mAlbumViews[i];
				albumView.setOnClickListener(mAlbumClickListener);
				mImages[i] = (ImageView) albumView.findViewById(R.id.image);
				mImageCounts[i] = (TextView) albumView.findViewById(R.id.count_text);
				mImageNames[i] = (TextView) albumView.findViewById(R.id.content_text);
			}
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mFavText.setVisibility(View.GONE);
			mPictureLayout = (ViewGroup) mConvertView.findViewById(R.id.picture_layout_photos);
		}
		
		private void createVideo() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			mConvertView = inflater.inflate(R.layout.layout_dynamic_video_item, null);
			mConvertView.setLayoutParams(params);
			mTagText = (TextView) mConvertView.findViewById(R.id.tag_text);
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mt_icon_video_tag, 0, 0);			
			mVideoImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mMessageText = (TextView) mConvertView.findViewById(R.id.message_text);
			mDeleteText = (TextView) mConvertView.findViewById(R.id.delete_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mCommentText = (TextView) mConvertView.findViewById(R.id.comment_text);
			mDeleteText.setVisibility(View.GONE);
			mCommentText.setVisibility(View.GONE);
			mDividerLine = (View) mConvertView.findViewById(R.id.divider);
		}

		private void createAdvert() {

			mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_advert_item, null);
			// The carousel width is the screen width minus 10 dp. The height is width * 120 / 615
			// plus 13 px plus 5 dp. For example, with 1080 px width and 30 px for 10 dp, width is
			// 1050, and with 15 px for 5 dp, height is 126000/615 = 204, plus 13 plus 15, which
			// gives 232 px.
			int width = DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels - DisplayUtils.dpToPxInt(mModelActivity, 10);

			int height = width * 120 / 615 +13 + DisplayUtils.dpToPxInt(mModelActivity, 5);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			mConvertView.setLayoutParams(params);
			mAdvertView = (MTAdvertView) mConvertView.findViewById(R.id.slideshowView);
			// The adverts and the click listener are given to the carousel only here. handleAdvert
			// binds nothing, so a recycled advert view keeps the list it was created with.
			mAdvertView.setImageUrlList(mAdvertHolder.advert,mAdvertItemClickListener);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// The row is looked up again by position, so it comes from the same mDataList the
			// adapter reads.
			DataHolder data = mDataList.get(position);
			switch (data.mType) {
				case DataHolder.TYPE_HEADER:
					handleHeader(data);
					break;
				case DataHolder.TYPE_CONCERT:
					handleConcert(data);
					break;
				case DataHolder.TYPE_DATE:
					handleDate(data);
					break;
				case DataHolder.TYPE_TOPIC:
					handleTopic(data);
					break;
				case DataHolder.TYPE_NEWS:
					handleNews(data);
					break;
				case DataHolder.TYPE_SOCIAL:
					handleSocial(data);
					break;
				case DataHolder.TYPE_PICTURE:
					handlePicture(data);
					break;
				case DataHolder.TYPE_VIDEO:
					handleVideo(data);
					break;
				case DataHolder.TYPE_ADVERT:
					handleAdvert(data);
					break;
			}
		}

		/**
		 * Binding the header also sets up the title bar's right image: its tag, an icon chosen by
		 * isSign (1 shows the rank icon, any other value the sign icon) and the sign/rank click
		 * listener.
		 */
		private void handleHeader(DataHolder data) {
			RenroDex renrodex = data.renrodex;
			mModelActivity.displayImageEmpty(mHeaderBg, renrodex.appLogoUrl);
			mRankText.setText(String.valueOf(renrodex.renrodexUserCount));
			mRightImage.setTag(data);
			mRightImage.setVisibility(View.VISIBLE);
			mRightImage.setImageResource((data.isSign == 1) ? R.drawable.mt_icon_text_rank : R.drawable.mt_icon_text_sign);
			mRightImage.setOnClickListener(mHeaderButtonClickListener);
		}

		private void handleConcert(DataHolder data) {
			Concert concert = data.concert;

			mModelActivity.displayImageEmpty(mHeaderIcon, concert.logoUrl);
			mNameText.setText(concert.title);
			mInfoText.setText("演出时间：" + TimeUtils.getDate(concert.startTime));
		}

		private void handleDate(DataHolder data) {		
			// Uses the dynamic's own time, not dayOfYear, so the label always matches the entry
			// that follows.
			mDateText.setText(TimeUtils.SIMPLE_MONTH_DAY_FORMAT_ZH.format((TimeUtils.getMillis(data.dynamic.dynamicTime))));
		}

		/**
		 * If the entry has any imgUrl, slot 0 shows logoUrl, sized by calcLayoutP. Its tag carries
		 * the dynamic and index 0 for the full-screen viewer. With no images, the whole image area
		 * is hidden.
		 */
		private void handleNews(DataHolder data) {
			Dynamic dynamic = data.dynamic;			
			mTagText.setText("");
			int i;
			int size;
			size = ListUtils.getSize(dynamic.imgUrl);
			if (size > 0) {

				mImagesLayout.setVisibility(View.VISIBLE);
				for (i = 0; i < 1; i++) {

					// The slot is hidden first and shown only when it has an image, so a recycled
					// view never keeps an image from an earlier row.
					mImages[i].setVisibility(View.INVISIBLE);

					if (i < size) {

						mImages[i].setVisibility(View.VISIBLE);
						SimpleDynamicImageItem item = new SimpleDynamicImageItem(dynamic);
						item.item.index = i;
						item.item.url = dynamic.logoUrl;
						mImages[i].setTag(item);
						
						// calcLayoutP changes the image's existing LayoutParams in place, so the
						// size follows this entry's width and height.
						calcLayoutP(mImages[i].getLayoutParams(), dynamic.width, dynamic.height);

						mModelActivity.displayImageEmpty(mImages[i], dynamic.logoUrl);
					}
				}
			} else {
				mImagesLayout.setVisibility(View.GONE);
			}
			mContentText.setText(dynamic.title);
			mMessageText.setText(TimeUtils.getTime(dynamic.dynamicTime, TimeUtils.SIMPLE_HOUR_FORMAT));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mDividerLine.setVisibility(data.hasLine? View.VISIBLE : View.GONE);
			// The praise icon, the tag and the click listener are reset on every bind, so a
			// recycled view always acts on the row it now shows.
			updateFavoriteImage(mFavText, dynamic.isSupport);
			mFavText.setTag(dynamic);
			FavClickListener(mFavText,data);
		}

		private void handleTopic(DataHolder data) {
			Dynamic dynamic = data.dynamic;
			
			mTagText.setText("");

			showFlowLayout(dynamic, mFlowLayout);

			mNameText.setText(dynamic.memberNickName);
			// With a tag id, the title gets a clickable prefix; for example, tagName "music" and
			// title "hello" give "# music hello", with the first 8 characters coloured and
			// clickable. Otherwise the plain title is shown.
			if(dynamic.tagId>0){
				mTopicContentView.setTag(dynamic.title);
				topicAndcontent(mTopicContentView, data, "# " +dynamic.tagName+" ", dynamic.title);		
			}else{
				mTopicContentView.setText(dynamic.title);
			}
			
			mDeleteText.setVisibility(View.GONE);
			mCommentText.setVisibility(View.GONE);
			mMessageText.setText(TimeUtils.getTime(dynamic.dynamicTime, TimeUtils.SIMPLE_HOUR_FORMAT));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			updateFavoriteImage(mFavText, dynamic.isSupport);
			mDividerLine.setVisibility(data.hasLine? View.VISIBLE : View.GONE);
			mFavText.setTag(dynamic);
			FavClickListener(mFavText,data);
		}
		

		private void handleSocial(DataHolder data) {
			Dynamic dynamic = data.dynamic;
			
			mTagText.setText("");
			int resId = 0;
			int color = 0;
			// socialType 1 to 3 show the buttons and 4 makes them invisible. Any other value
			// leaves resId and color at 0, which gives no icon and a fully transparent text
			// colour, and leaves mButtonsLayout as the recycled view had it.
			switch (dynamic.socialType) {
			case 1: // facebook
				resId = R.drawable.mt_icon_fb_tag;
				color = Color.parseColor("#72a0e7");
				mButtonsLayout.setVisibility(View.VISIBLE);
				break;
			case 2: // twitter
				resId = R.drawable.mt_icon_tw_tag;
				color = Color.parseColor("#62d9ee");
				mButtonsLayout.setVisibility(View.VISIBLE);
				break;
			case 3: // instagram
				resId = R.drawable.mt_icon_ins_tag;
				color = Color.parseColor("#a48073");
				mButtonsLayout.setVisibility(View.VISIBLE);
				break;
			case 4: // sina
				resId = R.drawable.mt_icon_sina_tag;
				color = Color.parseColor("#ef2121");
				mButtonsLayout.setVisibility(View.INVISIBLE);
				break;
			}
			mTagText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
			mTagText.setTextColor(color);
			
				
			mTagText.setText("");		

			showFlowLayout(dynamic, mFlowLayout);

			mNameText.setText(dynamic.title);

			// Empty content hides the text view instead of leaving a blank line.
			mContentText.setVisibility(TextUtils.isEmpty(dynamic.content) ? View.GONE : View.VISIBLE);
			mContentText.setText(dynamic.content);

			mDeleteText.setVisibility(View.GONE);
			mMessageText.setText(TimeUtils.getTime(dynamic.dynamicTime, TimeUtils.SIMPLE_HOUR_FORMAT));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mCommentText.setVisibility(View.GONE);

			mDividerLine.setVisibility(data.hasLine? View.VISIBLE : View.GONE);
			updateFavoriteImage(mFavText, dynamic.isSupport);
			mFavText.setTag(dynamic);
			FavClickListener(mFavText,data);
		}

		private void handlePicture(DataHolder data) {
			Dynamic dynamic = data.dynamic;
			
			mTagText.setText("");
			// The album slot is bound only when the album list is non-empty; otherwise the slot
			// keeps whatever state the recycled view had.
			int size = ListUtils.getSize(dynamic.album);
			if (size > 0) {
				for (int i = 0; i < 1; i++) {

					mAlbumViews[i].setVisibility(View.INVISIBLE);

					if (i < size) {
						// The click tag holds only the album id and name, which
						// mAlbumClickListener passes to the photo list screen.
						SimpleAlbum item = new SimpleAlbum();
						item.albumId = dynamic.albumId;
						item.photoName = dynamic.photoName;
						mAlbumViews[i].setVisibility(View.VISIBLE);
						mAlbumViews[i].setTag(item);
						mImageNames[i].setText(dynamic.photoName);
						mImageCounts[i].setText(String.format("%1$d张", dynamic.imageNum));
						// The picture frame is sized from the image size plus 8 dp on each axis,
						// using the same rules as calcLayoutP.
						calcLayoutP(mPictureLayout.getLayoutParams(), dynamic.width + DisplayUtils.dpToPxInt(mModelActivity, 8), dynamic.height + DisplayUtils.dpToPxInt(mModelActivity, 8));
						String url = dynamic.logoUrl;
						// gif covers are shown through their jpg version
						String extension = url.substring(url.lastIndexOf("."));
						if(extension.equals(".gif")){
							int dotIndex = url.lastIndexOf(".");
							url = url.substring(0, dotIndex);
							url = url + ".jpg";
						}
						mModelActivity.displayImageEmpty(mImages[i], url);
					}
				}
			}
			mMessageText.setText(TimeUtils.getTime(dynamic.dynamicTime, TimeUtils.SIMPLE_HOUR_FORMAT));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			// The praise text stays hidden and no praise listener is set, so picture rows cannot
			// be praised from the list.
			mFavText.setVisibility(View.GONE);
		}

		private void handleVideo(DataHolder data) {
			Dynamic dynamic = data.dynamic;
						
			mTagText.setText("");
			// The cover image is sized from the entry's width and height with the same rules as
			// the other thumbnails.
			calcLayoutP(mVideoImage.getLayoutParams(), dynamic.width, dynamic.height);
			mModelActivity.displayImageEmpty(mVideoImage, dynamic.logoUrl);

			mNameText.setText(dynamic.title);
			
			mDeleteText.setVisibility(View.GONE);
			mMessageText.setText(TimeUtils.getTime(dynamic.dynamicTime, TimeUtils.SIMPLE_HOUR_FORMAT));
			mFavText.setText(String.valueOf(dynamic.favorCount));
			mCommentText.setVisibility(View.GONE);
			mDividerLine.setVisibility(data.hasLine? View.VISIBLE : View.GONE);
			updateFavoriteImage(mFavText, dynamic.isSupport);
			mFavText.setTag(dynamic);
			FavClickListener(mFavText,data);
		}

		private void handleAdvert(DataHolder data) {
		}
		/**
		 * Writes the topic prefix and the content into one SpannableString. The prefix gets a
		 * colour span and a clickable span, whose click reads tagId and tagName from the row's
		 * dynamic at tap time and opens TagTopicsActivity.
		 */
		private void topicAndcontent(final TextViewFixTouchConsume contentView,final DataHolder data, String topic, String content){
			SpannableString ss = new SpannableString(topic + content);
            // EXCLUSIVE_INCLUSIVE covers the characters from 0 up to the prefix length and does
            // not spread to text inserted before the start.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c9)), 0,topic.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // ClickableSpan underlines and colours as a link by default; this keeps the
                    // colour span's colour and removes the underline.
                    ds.setColor(getResources().getColor(R.color.c9));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {	
                	Dynamic dynamic = data.dynamic;
                	Intent intent = new Intent(mModelActivity, TagTopicsActivity.class);
                	intent.putExtra("tagId", dynamic.tagId);
                	intent.putExtra("tagName", dynamic.tagName);
                	startActivity(intent);
                }
            };		            
            ss.setSpan(clickableSpan, 0,   topic.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentView.setText(ss);
            // A ClickableSpan only gets taps when the TextView has a link movement method; this
            // one comes from TextViewFixTouchConsume.
            contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            // A transparent highlight means the prefix shows no pressed background when tapped.
            contentView.setHighlightColor(Color.TRANSPARENT);
		}
		/**
		 * Praise is toggled at once: the previous state is saved in the shared Record fields, the
		 * icon and count are flipped, and then the request is sent. Rows whose type gets no praise
		 * code send nothing.
		 */
		private void FavClickListener(final TextView favText,final DataHolder data){
			favText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					type = -1;
					RecordFavText = favText;
					beforeIsFavorite = data.dynamic.isSupport;
					beforeFavCount = data.dynamic.favorCount;
					RecordDynamic = data.dynamic;
					if(data.mType == DataHolder.TYPE_TOPIC ){
					
						// Statistics are recorded for topic, video and news; social taps get a
						// type code but no event.
						mModelActivity.umStatistics(mModelActivity, "like", "likeType", "明星主页－帖子");
						type = 2;
					}else if(data.mType == DataHolder.TYPE_VIDEO){
						mModelActivity.umStatistics(mModelActivity, "like", "likeType", "明星主页－视频");
						type = 5;
					}else if(data.mType == DataHolder.TYPE_NEWS){
						mModelActivity.umStatistics(mModelActivity, "like", "likeType", "明星主页－新闻");	
						type = 1;
					}else if(data.mType == DataHolder.TYPE_SOCIAL){						
						
						type = 4;
					}
					if(type!=-1){
						// The state flips between 0 and 1. For example, isSupport 0 with
						// favorCount 7 becomes state 1 with 8 shown, and tapping again goes back
						// to 0 and 7.
						int state = (data.dynamic.isSupport == 0) ? 1 : 0;
						DynamicFragment.this.updateFavoriteImage(favText, state);
						data.dynamic.isSupport = state;
						// The pre-decrement or pre-increment both stores the new count in the
						// dynamic and gives the text to show.
						favText.setText(new StringBuilder().append((state == 0) ? --data.dynamic.favorCount : ++data.dynamic.favorCount).toString());
		
						// Sends the new state; a failure brings the saved values back through
						// updateFailPraiseView.
						mDynamicRequest.supportPraise(mModelActivity, mModelActivity.mLoginKey, data.dynamic.sourceId, type, state, mPraiseHandler);
					}
					
				}
			});
		}
	}
	
	/**
	 * One row of the timeline list. mType picks which fields are used: renrodex and isSign for the
	 * header, advert for the advert row, dynamic for entries and date rows, concert for concerts.
	 */
	class DataHolder {

		/**
		 * Type codes double as adapter view types, so they must stay distinct and smaller than
		 * TYPE_COUNT.
		 */
		static final int TYPE_HEADER = 0;
		static final int TYPE_CONCERT = 1;
		static final int TYPE_DATE = 2;
		static final int TYPE_TOPIC = 3;
		static final int TYPE_NEWS = 4;
		
		static final int TYPE_PICTURE = 6;
		static final int TYPE_VIDEO = 7;
		static final int TYPE_ADVERT = 8;
		static final int TYPE_COUNT = 9;
		/**
		 * Declared last, but 5 fills the gap between TYPE_NEWS and TYPE_PICTURE, so the codes 0 to
		 * 8 are contiguous.
		 */
		static final int TYPE_SOCIAL = 5;

		RenroDex renrodex;
		Dynamic dynamic;
		Concert concert;
		List<Advert> advert;

		int dayOfYear;
		int dayOfWeek;

		int mType;
		int isSign;
		/**
		 * True by default; update clears it on the row just before a date row, which hides that
		 * row's divider.
		 */
		boolean hasLine = true;

		public DataHolder(int type) {
			mType = type;
		}

		/**
		 * Opens the detail screen for news, video, topic, social and concert rows. News and video
		 * also record a click statistic after starting the activity. Social rows open a web page
		 * built from a URL format. Header, date, picture and advert rows do nothing.
		 */
		public void handleItem() {
			Intent intent;
			switch (mType) {
				case TYPE_NEWS:
					intent = new Intent(mModelActivity, NewsActivity.class);
					intent.putExtra("id", dynamic.sourceId);
					Log.i("intent", intent.toURI());
					startActivity(intent);
					mModelActivity.statistics(mModelActivity, "clicknews","newsId",Long.toString(dynamic.sourceId));
					break;
				case TYPE_VIDEO:
					intent = new Intent(mModelActivity, VideoActivity.class);
					intent.putExtra("id", dynamic.sourceId);
					Log.i("intent", intent.toURI());
					startActivity(intent);
					mModelActivity.statistics(mModelActivity, "clickvideo","videoId",Long.toString(dynamic.sourceId));
					break;
				case TYPE_TOPIC:
					intent = new Intent(mModelActivity, TopicActivity.class);
					intent.putExtra("id", dynamic.sourceId);
					Log.i("intent", intent.toURI());
					startActivity(intent);
					break;
				case TYPE_SOCIAL:
					String url;
					if(dynamic.socialType == 4){
						mModelActivity.statistics(mModelActivity, "clicksinapost","page","明星主页");
						// URL_ACCOUNT_DETAIL_ARRAY is indexed by socialType, and each format takes
						// its arguments in a different order: artId and statusId for 4, renrodex id
						// and artId for 3, sourceId and renrodex id for the rest.
						url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType], dynamic.artId,
								dynamic.statusId);
					}else if(dynamic.socialType == 3){
						mModelActivity.statistics(mModelActivity, "clickinstagram","page","明星主页");
						url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType], mModelActivity.mRenrodexId,
								dynamic.artId);
					}else{
						switch (dynamic.socialType) {
							case 1:
								mModelActivity.statistics(mModelActivity,"clicfacebook","page","明星主页");
								break;
							case 2:
								mModelActivity.statistics(mModelActivity, "clicktwitter","page","明星主页");
								break;
						}
						url = String.format(Constants.URL_ACCOUNT_DETAIL_ARRAY[dynamic.socialType], dynamic.sourceId,
								mModelActivity.mRenrodexId);
					}
					// The social page opens in the web activity with the entry title and the built
					// URL; it is started through the activity rather than the fragment.
					intent = new Intent(mModelActivity, ShareWebActivity.class)
							.putExtra("title", dynamic.title).putExtra("url", url);					
					mModelActivity.startActivity(intent);
					
					break;
				case TYPE_CONCERT:
					intent = new Intent("cn.renrodex.activity.ConcertsActivity");
					intent.putExtra("id", concert.concertId);
					Log.i("intent", intent.toURI());
					startActivity(intent);
					mModelActivity.statistics(mModelActivity, "clickviewconcert","page","明星主页");
					break;
			}
		}
	}

	/**
	 * Spins the view once about its Y axis over 1000 ms. Every animation frame posts a task that
	 * sets the rank icon 600 ms later, so the icon changes about 600 ms after the spin starts, and
	 * the later posts set the same icon again.
	 */
	private void loadAnim(final ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotationY",new float[] { 0,360 }).setDuration(1000L);
        //启动动画
        animator.start();
        // The listener is added after start but still receives the frames that follow, since the
        // first frame comes on a later cycle.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A Handler made without arguments is bound to the Looper of the thread running
                // this callback.
                Handler	handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        imageView.setImageResource(R.drawable.mt_icon_text_rank);
                        }
                    };
                    handler.postDelayed(runnable, 600);
            }
        });
    }

	private final View.OnClickListener mHeaderButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the title bar's right image is handled. The row comes from mDataList[0], which
			// must be the header row, so this relies on a refresh reply having been shown.
			if (v.getId() == R.id.right_image) {
				DataHolder data = mDataList.get(0);
				// A user already signed in is sent to the ranking screen; otherwise a sign-in
				// request is sent.
				if (data.isSign == 1) {
					mModelActivity.umStatistics(mModelActivity, "clickrank");
					startActivity(new Intent(mModelActivity, RankActivity.class));
				} else {
					mModelActivity.umStatistics(mModelActivity, "clickregister");
					// The flag is set before the request, so a second tap during or after the
					// request opens the ranking screen.
					data.isSign = 1;
					loadAnim(mRightImage);
					mUserRequest.memSign(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, mRenroDexSignHandler);
				}
			}
		}
	};

	/**
	 * Opens the photo list for the album stored in the tag by handlePicture, passing its id and
	 * name, then records a statistic.
	 */
	private final View.OnClickListener mAlbumClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleAlbum item  = (SimpleAlbum) v.getTag();
			Intent intent = new Intent(mModelActivity, PhotosListActivity.class);
			intent.putExtra("photoid", item.albumId);
			intent.putExtra("has_buttons", true);
			intent.putExtra("photosName", item.photoName);
			mModelActivity.startActivity(intent);
			mModelActivity.statistics(mModelActivity, "clickatlas","photoid",Long.toString(item.albumId));
		}
	};

	/**
	 * The viewer receives the entry's whole imgUrl list and opens at the index stored in the
	 * tapped image's tag.
	 */
	private final View.OnClickListener mImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mModelActivity, PhotoActivity.class);
			SimpleDynamicImageItem item = (SimpleDynamicImageItem) v.getTag();

			Photos photos = new Photos();
			photos.fillImgs(item.dynamic.imgUrl);

			intent.putExtra("photos", photos);
			intent.putExtra("index", item.item.index);
			mModelActivity.startActivity(intent);
		}
	};

	private final DynamicRequest mDynamicRequest = new DynamicRequest();
	private final UserRequest mUserRequest = new UserRequest();

	/**
	 * Rebuilds the image grid from img2 on every bind. A single image has 165 dp on its long side,
	 * scaled by the entry's size; several images use 80 dp squares. Four images are laid out two
	 * per row, and any other count three per row. A missing width or height counts as 330, so a
	 * 660 by 330 image gives 165 by 82 dp.
	 */
	private void showFlowLayout(Dynamic dynamic, FlowLayout flowLayout) {
		List<String> imgUrlStrList = dynamic.img2;
		int width = 0;
		width = dynamic.width > 0 ? dynamic.width : 330;
		int height = 0;

		height = dynamic.height > 0 ? dynamic.height : 330;
		int size = ListUtils.getSize(imgUrlStrList);
		int imagesPerRow = (size == 4) ? 2 : 3;
		FlowLayout.LayoutParams lp = null;
		if (size > 0) {

			flowLayout.setVisibility(View.VISIBLE);
			// All old children are removed first, because a recycled view still holds the previous
			// row's images.
			flowLayout.removeAllViews();
			for (int i= 0; i<size; i++){
				if (size != 1) {
					lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 80), DisplayUtils.dpToPxInt(mModelActivity, 80));
				} else {
					if (width == height) {
						lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, 165));
					}
					if (width > height) {
						lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, (165 * height / width)));
					}
					if (width < height) {
						lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165 * width / height), DisplayUtils.dpToPxInt(mModelActivity, 165));
					}

				}
				lp.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5), 0);
	
				// The error layout puts a placeholder behind each image: small when there are
				// several images, big for a single one.
				View flow_item = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img,null);
				ImageView image_item_bg =  (ImageView) flow_item.findViewById(R.id.image_item_bg);
				ImageView imageview = (ImageView) flow_item.findViewById(R.id.image_item);
				if(size>1){
					image_item_bg.setImageResource(R.drawable.ic_error_small);
				}else{
					image_item_bg.setImageResource(R.drawable.ic_error_big);
				}
				flow_item.setLayoutParams(lp);
				flowLayout.addView(flow_item);
				SimpleDynamicImageItem item = new SimpleDynamicImageItem(dynamic);
				item.item.index = i;
				item.item.url = dynamic.img2.get(i);
				imageview.setTag(item);				
				mModelActivity.displayImageEmpty(imageview, dynamic.img2.get(i));
				imageview.setOnClickListener(mImageClickListener);
				// A row starts at every index divisible by imagesPerRow; four images break at 0
				// and 2, five at 0 and 3.
				if(i % imagesPerRow == 0){
					lp.newLine = true;
				}else{
					lp.newLine = false;
				}
			}
			
		} else {
			flowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pairs an entry with the tapped image's index and url, so the image click listener can open
	 * the viewer at the right place.
	 */
	public class SimpleDynamicImageItem {

		public SimpleAlbum item = new SimpleAlbum();
		public Dynamic dynamic;

		public SimpleDynamicImageItem(Dynamic dynamic) {

			this.dynamic = dynamic;
		}
	}

	/**
	 * Sizes a thumbnail in place and returns the same params. A width or height that is missing or
	 * 0 counts as 330. If both are below 330 the image is shown at half its value in dp, so 200 by
	 * 100 gives 100 by 50 dp. Otherwise the long side becomes 165 dp and the other side is scaled,
	 * so 660 by 330 gives 165 by 82 dp and 400 by 400 gives 165 by 165.
	 */
	private ViewGroup.LayoutParams calcLayoutP(ViewGroup.LayoutParams lp, int owidth, int oheight) {
		int width = 0;
		int height = 0;
		width = owidth > 0 ? owidth : 330;		
		height = oheight > 0 ? oheight : 330;
		if(width<330&&height<330){
			lp.width = DisplayUtils.dpToPxInt(mModelActivity, (width/2));
			lp.height = DisplayUtils.dpToPxInt(mModelActivity, (height/2));
		}else{
			if(width == height){
				lp.width = DisplayUtils.dpToPxInt(mModelActivity, 165);
				lp.height = DisplayUtils.dpToPxInt(mModelActivity, 165);
			}
			if (width > height) {
				lp.width = DisplayUtils.dpToPxInt(mModelActivity, 165);
				lp.height = DisplayUtils.dpToPxInt(mModelActivity, (165 * (height )/ (width )));
			}
			if (width < height) {
				lp.width = DisplayUtils.dpToPxInt(mModelActivity, (165 * (width ) /(height )));
				lp.height = DisplayUtils.dpToPxInt(mModelActivity, 165);
			}
		}
		return lp;
	}
	
	public void updateFavoriteImage (TextView favText, int isFavorite) {
		// Only the value 1 shows the praised icon; any other value shows the plain praise icon,
		// drawn on the left.
		if (isFavorite == 1) {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praised, 0, 0, 0);
		} else {
			favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praise, 0, 0, 0);
		}
	}
	/*
	 * 未点赞成功的显示
	 */
	private void updateFailPraiseView(){
		// Writes back the state saved at the last praise tap. Only the recorded TextView is
		// updated directly, without notifying the adapter.
		RecordDynamic.isSupport = beforeIsFavorite;
		RecordDynamic.favorCount = beforeFavCount;
		RecordFavText.setText(new StringBuilder().append(beforeFavCount).toString());
		updateFavoriteImage(RecordFavText, beforeIsFavorite);
	}
}
