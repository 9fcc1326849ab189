/*
 * Shows a paged timeline grouped under year headers and routes taps on entries to detail screens.
 * The "type" extra sets mTypeCode: -2 loads the diary list, -1 loads the timeline home, and any
 * other value is passed to getTimeList as a search type. Each response goes through
 * update(TimeLineResponse), which fills two structures together: mYearList holds one header holder
 * per year, and mDatesList maps each year string to that year's entries. The anonymous
 * SectionedBaseAdapter reads only those two structures. mPullDownOrUp decides whether a load
 * restarts from the top or appends after the last entry, and EventBus DialogEvents mark the last
 * tapped entry as operated on.
 */
package cn.renrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.timeline.model.TimeLineItem;
import cn.renrodex.api.timeline.response.TimeLineResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.entity.DialogEvent;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.TimeLineListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class TimeLineActivity extends ModelActivity {
	private ImageView mAddButton;
	private TimeLineListView mPullRefreshListView;
	private ListView mActualListView;
	private ImageView mSearchIcon;// 搜索图标
	/** 标识我的日记类型，若为-1表示：时光机；若为-2，标识：我的日记列表，其他数表示搜索*/
	private int mTypeCode;
	private final static int CREATE_TL_RECORD = 1;// 创建记录请求码
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final ArrayList<DataHolder> mYearList = new ArrayList<DataHolder>();
	private final HashMap<String, ArrayList<DataHolder>> mDatesList = new HashMap<String, ArrayList<DataHolder>>();
	private AsyncHttpResponseHandler mTimeLineHandler;
	private SectionedBaseAdapter mAdapter;
	private AsyncHttpResponseHandler mShareOperaHandler;// 点评、点赞、收藏操作回调
	private DataHolder mClickDataHolder;
	/**
	 * 标识是否禁止创建，传给创建页面
	 */
	private int mIsForbid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline);
		initViews();
		initTitle();
		// initIntent must run after initViews and initTitle, because it sets visibility on
		// mAddButton and mSearchIcon, which those two methods create. update needs mAdapter, which
		// initViews builds.
		initRequest();
		initIntent();
		initEventBus();
		update();
	}

	@Override
	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		startActivity(new Intent(this, TLSearchActivity.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CREATE_TL_RECORD:
					// Forces a first-page reload, so the lists are cleared and the new or changed
					// record appears. This applies both after creating a record and after
					// returning from a diary detail screen, since both use CREATE_TL_RECORD.
					mPullDownOrUp = true;
					update();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initEventBus so that events are no longer delivered to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/** 初始化操作请求回调 */
	private void initEventBus() {
		// Subscribes setOperation by method name for DialogEvent posts.
		EventBus.getDefault().register(this, "setOperation", DialogEvent.class);
	}

	/**
	 * Handles a DialogEvent in two independent branches: the operation branch and the "myDiray"
	 * reload branch. Both can act on the same event.
	 */
	public void setOperation(DialogEvent event) {
		// mClickDataHolder is set only by the item click listener. Before any tap, an operation
		// event changes nothing on screen.
		if (event.isOperation && mClickDataHolder != null) {
			mClickDataHolder.isOperation = 1;
			mAdapter.notifyDataSetChanged();
			if (event.args != null) {
				// The args map is expected to carry a Long under "sourceId" and an Integer under
				// "type". Any other boxed type fails at these casts.
				long sourceId = (Long) event.args.get("sourceId");// 来源id
				int type = (Integer) event.args.get("type");// 哪种操作
				mTimeLineRequest.updateimeLog(this, mLoginKey, mRenrodexId, sourceId, type, mShareOperaHandler);
			}
		}
		if("myDiray".equals(event.event)){
			// Reloads using whatever mPullDownOrUp currently holds, so after a pull-up this
			// appends rather than restarting.
			update();
		}
	}

	/** 获取Intent传过来的参数 */
	private void initIntent() {
		// Defaults to -1, so an intent without the extra opens the timeline home.
		mTypeCode = getIntent().getIntExtra("type", -1);
		// 只有时光机首页才显示右上角搜索图标
		mSearchIcon.setVisibility((mTypeCode == -1 && mTypeCode != -2) ? View.VISIBLE : View.GONE);
		// 只有时光机首页，才显示增加按钮
		mAddButton.setVisibility((mTypeCode != -1 || mTypeCode == -2) ? View.GONE : View.VISIBLE);
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText("时光机");
		mSearchIcon = (ImageView) findViewById(R.id.right_image);
		mSearchIcon.setImageResource(R.drawable.timeline_home_page_search_icon);
	}

	private void initRequest() {
		// 访问时光机数据回调
		mTimeLineHandler = new BaseResponseHandler(this) {
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh indicator when the request finishes, so the list can be
				// pulled again.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(String data) {
				update(GsonUtils.fromJson(data, TimeLineResponse.class));
				// 访问成功后，更新数量显示
				if (mTypeCode != -2) {
					CountEvent event = new CountEvent();
					event.isAccessed = true;
					EventBus.getDefault().post(event);
				}
			}

			@Override
			public void onNullData() {
				super.onNullData();
				// Passing null clears the lists on a pull-down, which shows the empty view. On a
				// pull-up it leaves the loaded entries untouched.
				update(null);
			}
		};

		// 点赞、点评、收藏数量修改回调
		mShareOperaHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String arg0) {
			}

			@Override
			public void onFailure(int arg0) {
			}
		};
	}

	private boolean mPullDownOrUp = true;// 默认为下拉刷新
	
	/**
	 * Requests one page of 10 entries. The cursor (sinceId) is 0 for a pull-down or an empty
	 * adapter; otherwise it is the mSorTime of the adapter's last item. For example, if the last
	 * loaded entry has sortTime 1500, a pull-up sends sinceId 1500.
	 */
	private void update() {
		if (mTypeCode == -2) {
			long sinceId = mPullDownOrUp ? 0 : mAdapter.getCount() == 0 ? 0 : ((DataHolder) mAdapter.getItem(mAdapter.getCount() - 1)).mSorTime;
			mTimeLineRequest.queryDiaryList(this, mLoginKey, mRenrodexId, sinceId, 10, mTimeLineHandler);
		} else if (mTypeCode == -1) {
			long sinceId = mPullDownOrUp ? 0 : mAdapter.getCount() == 0 ? 0 : ((DataHolder) mAdapter.getItem(mAdapter.getCount() - 1)).mSorTime;
			mTimeLineRequest.getTimeList(this, mLoginKey, mRenrodexId, 10L, sinceId, 0, 0, "", mTimeLineHandler);
		} else {// 搜索跳转来
			long sinceId = mPullDownOrUp ? 0 : mAdapter.getCount() == 0 ? 0 : ((DataHolder) mAdapter.getItem(mAdapter.getCount() - 1)).mSorTime;
			// Search mode reuses getTimeList with mTypeCode in the slot where the home mode passes
			// 0.
			mTimeLineRequest.getTimeList(this, mLoginKey, mRenrodexId, 10L, sinceId, mTypeCode, 0, "", mTimeLineHandler);
		}
	}

	private void update(TimeLineResponse response) {
		// A pull-down replaces the data, while a pull-up appends to the existing sections.
		if (mPullDownOrUp) {
			mYearList.clear();
			mDatesList.clear();
		}
		// A non-null response is assumed to carry non-null data.
		List<TimeLineItem> list = (response == null) ? null : response.data.dynamic;
		int size = ListUtils.getSize(list);
		if (mTypeCode == -1 && response != null) {
			// 仅配置写日记按钮
			mIsForbid = response.data.isForbid;
		}
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				TimeLineItem item = list.get(i);
				String year = TimeUtils.getYear(item.dynamicTime);
				// A year header is created the first time its year appears, so sections follow
				// arrival order. Entries dated 2015, 2015, 2014 give headers "2015" then "2014",
				// and "2015" holds two entries. A later page with more 2014 entries adds them to
				// the existing 2014 section.
				if (!mDatesList.containsKey(year)) {
					DataHolder yearDataHolder = new DataHolder(0);
					mDatesList.put(year, new ArrayList<DataHolder>());
					yearDataHolder.mTimeLineYear = year;
					mYearList.add(yearDataHolder);
				}
				DataHolder dateDataHolder = new DataHolder(1);
				dateDataHolder.isOperation = item.isOperation;
				dateDataHolder.isVideo = item.isVideo;
				dateDataHolder.mTimeLineDate = TimeUtils.getMonthAndDay(item.dynamicTime);
				// A non-empty title wins over the content text.
				dateDataHolder.mTimeLineContent = TextUtils.isEmpty(item.title) ? item.content : item.title;
				dateDataHolder.mTimeLineAddress = item.place;
				dateDataHolder.mTimeLineType = getTypeName(item.type);
				// A sourceId of 0 falls back to diaryId. That id is what the click routing passes
				// on as concert, album, type or diary id.
				dateDataHolder.mSourceId = (item.sourceId == 0) ? item.diaryId : item.sourceId;
				dateDataHolder.mSorTime = item.sortTime;
				// The raw type is kept for routing clicks, while mTimeLineType holds only the
				// display label.
				dateDataHolder.mSkipType = item.type;
				mDatesList.get(year).add(dateDataHolder);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 根据类型判断，相关类型所对应的文字显示;添加类型，一定要在此处添加，否则拿不到名字 */
	private String getTypeName(int type) {
		// Types without a case, such as 2 and 11, return an empty label, so their type text shows
		// blank.
		String mTLType = "";
		switch (type) {
			case 1:// 演唱会
				mTLType = "演唱会";
				break;
			case 3:// 影视
				mTLType = "影视";
				break;
			case 4:// 综艺
				mTLType = "综艺";
				break;
			case 5:// 活动
				mTLType = "活动";
				break;
			case 6:// 杂志/cf
				mTLType = "杂志/CF";
				break;
			case 7:// 音乐
				mTLType = "音乐";
				break;
			case 8:// 打歌
				mTLType = "打歌";
				break;
			case 9:// 纪念日
				mTLType = "纪念日";
				break;
			case 10:// 其他
				mTLType = "其他";
				break;
		}
		return mTLType;
	}

	private void initViews() {
		/*** 添加按钮 */
		mAddButton = (ImageView) findViewById(R.id.timeline_add_button);
		mAddButton.setOnClickListener(mAddButtonListener);

		mAdapter = new SectionedBaseAdapter() {
			@Override
			public int getSectionCount() {// 得到总的组数
				return mYearList.size();
			}

			@Override
			public int getCountForSection(int section) {// 得到每个组包含的项数
				String year = mYearList.get(section).mTimeLineYear;
				ArrayList<DataHolder> dates = mDatesList.get(year);
				// A map entry always exists here, because update adds the year header and its list
				// together.
				return dates.size();
			}

			@Override
			public Object getItem(int section, int position) {
				// Negative indexes return null instead of throwing.
				return (section >= 0 && position >= 0) ? mDatesList.get(mYearList.get(section).mTimeLineYear).get(position) : null;
			}

			@Override
			public long getItemId(int section, int position) {
				return 0;
			}

			@Override
			public View getItemView(int section, int position, View convertView, ViewGroup parent) {// 返回每个item的Cell
				ViewHolder viewHolder;
				if (convertView == null) {
					// A new ViewHolder inflates the layout and stores itself as the view's tag. A
					// recycled view already has its tag, so both paths fetch the holder the same
					// way on the next line.
					viewHolder = new ViewHolder(1);
					convertView = viewHolder.mConvertView;
				}
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.handDateView(section, position, convertView, parent);
				return convertView;
			}

			@Override
			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {// 返回每组的标题view
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder(0);
					convertView = viewHolder.mConvertView;
				}
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.handYearView(section, convertView, parent);
				return convertView;
			}
		};
		initPullRefreshListView();
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		mPullRefreshListView.setOnScrollListener(mOnScrollListener);
		mActualListView.setAdapter(mAdapter);
	}

	/** 初始化PullRefreshListView */
	public TimeLineListView initPullRefreshListView() {
		mPullRefreshListView = (TimeLineListView) findViewById(R.id.pull_refresh_list);

		View emptyView = View.inflate(this, R.layout.layout_loading_empty, null);
		mPullRefreshListView.setEmptyView(emptyView);

		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Blocks scrolling while a load runs, so the adapter data is not scrolled as it is
		// replaced.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mActualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
				mPullDownOrUp = true;
				update();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
				mPullDownOrUp = false;
				update();
			}
		});

		return mPullRefreshListView;
	}

	private final View.OnClickListener mAddButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivityForResult(new Intent(TimeLineActivity.this, CreateTLRcordActivity.class).putExtra("isForbid", mIsForbid), CREATE_TL_RECORD);
		}
	};

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is shifted down by one before the adapter lookup. The holder is kept in
			// mClickDataHolder, which setOperation later marks.
			mClickDataHolder = (DataHolder) mAdapter.getItem(position - 1);
			// Year headers have mType 0 and do nothing when tapped. Skip types without a case,
			// such as 2, also do nothing.
			if (mClickDataHolder != null && mClickDataHolder.mType != 0) {
				switch (mClickDataHolder.mSkipType) {
					case 1:// 演唱会
						startActivity(new Intent(TimeLineActivity.this, ConcertActivity.class).putExtra("concert_id", mClickDataHolder.mSourceId));
						break;
					case 3:// 影视
					case 4:// 综艺
					case 5:// 活动
					case 6:// 杂志
					case 10:// 其他
					case 8:// 打歌
						startActivity(new Intent(TimeLineActivity.this, BaseDetailContainerActivity.class).putExtra("type", mClickDataHolder.mSkipType)
								.putExtra("typeId", mClickDataHolder.mSourceId));
						break;
					case 7:// 音乐
						startActivity(new Intent(TimeLineActivity.this, MusicActivity.class).putExtra("album_id", mClickDataHolder.mSourceId).putExtra("title",
								mClickDataHolder.mTimeLineContent));
						break;
					case 9:// 纪念日
						startActivity(new Intent(TimeLineActivity.this, MemorialDayDetailActivity.class).putExtra("typeId", mClickDataHolder.mSourceId));
						break;
					case 11:// 日记
						// 跳转时光机记录详情
						startActivityForResult(new Intent(TimeLineActivity.this, TLRecordDetailActivity.class).putExtra("diaryId", mClickDataHolder.mSourceId), CREATE_TL_RECORD);
						break;
				}
			}
		}
	};

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The add icon switches to its focused image while a finger drags the list and back
			// when scrolling stops. A fling keeps whichever image is current.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 滚动
				mAddButton.setImageResource(R.drawable.timeline_personal_add_icon_focus);
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 静止
				mAddButton.setImageResource(R.drawable.timeline_personal_add_icon_normal);
			}
		}
	};

	/**
	 * One row of the sectioned list. mType 0 is a year header that uses only mTimeLineYear, and 1
	 * is a dated entry. mSorTime is the paging cursor read by update().
	 */
	class DataHolder {
		int mType;
		String mTimeLineYear;// 年
		String mTimeLineDate;// 日期
		String mTimeLineType;// 类型
		String mTimeLineContent;// 文字
		String mTimeLineAddress; // 地址
		long mSourceId;// 来源id
		long mSorTime;
		int mSkipType;// 大分类
		/**
		 * 1 means already operated on. This selects the yellow dot and is set to 1 by
		 * setOperation.
		 */
		int isOperation;// 是否操作过（点赞、点评、收藏）
		int isVideo; // 是否有视频

		public DataHolder(int type) {
			mType = type;
		}
	}

	class ViewHolder {
		View mConvertView;

		TextView mTimeLineContent;
		View mTimeLine;
		TextView mTimeLineType;
		TextView mTimeLineAddress;
		TextView mTimeLineDate;
		ImageView mTimeLineIcon;
		TextView mTimeLineYear;
		View mTimeLineUp;
		View mTimeLineDown;

		/**
		 * Only 0 (year header) and 1 (dated entry) are passed by the adapter.
		 */
		public ViewHolder(int viewType) {
			switch (viewType) {
				case 0:// 年
					createYearItem();
					break;
				case 1:// 日期
					createDateItem();
					break;
			}
			mConvertView.setTag(this);
		}

		private void createYearItem() {
			final LayoutInflater layoutInflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = layoutInflater.inflate(R.layout.layout_timeline_year, null);
			mConvertView.setLayoutParams(params);
			mTimeLineYear = (TextView) mConvertView.findViewById(R.id.timeline_year);
			mTimeLineIcon = (ImageView) mConvertView.findViewById(R.id.timeline_icon);
			mTimeLineUp = mConvertView.findViewById(R.id.timeline_up_line);
			mTimeLineDown = mConvertView.findViewById(R.id.timeline_down_line);
		}

		private void createDateItem() {
			final LayoutInflater layoutInflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = layoutInflater.inflate(R.layout.layout_timeline_date, null);
			mConvertView.setLayoutParams(params);
			mTimeLineDate = (TextView) mConvertView.findViewById(R.id.timeline_date);
			mTimeLineType = (TextView) mConvertView.findViewById(R.id.timeline_type);
			mTimeLineContent = (TextView) mConvertView.findViewById(R.id.timeline_content);
			mTimeLineAddress = (TextView) mConvertView.findViewById(R.id.timeline_address);
			mTimeLineIcon = (ImageView) mConvertView.findViewById(R.id.timeline_icon);
			mTimeLineUp = mConvertView.findViewById(R.id.timeline_up_line);
			mTimeLineDown = mConvertView.findViewById(R.id.timeline_down_line);
		}

		private void handleYearItem(DataHolder dataHolder, int section) {
			mTimeLineIcon.setImageResource(R.drawable.timeline_year_dot_up);
			mTimeLineYear.setText(dataHolder.mTimeLineYear);
			// The first section hides the upper connector line, so the timeline does not extend
			// above the first year.
			if(section == 0){
				mTimeLineUp.setVisibility(View.INVISIBLE);
			}else{
				mTimeLineUp.setVisibility(View.VISIBLE);
			}
		}

		private void handleDateItem(DataHolder dataHolder, int position) {
			int iconImg = dataHolder.isOperation == 1 ? R.drawable.timeline_date_dot_yellow : R.drawable.timeline_date_dot_white;
			mTimeLineIcon.setImageResource(iconImg);
			mTimeLineDate.setText(dataHolder.mTimeLineDate);
			mTimeLineType.setText(TextUtils.isEmpty(dataHolder.mTimeLineType) ? "" : dataHolder.mTimeLineType);
			// The trailing space separates the text from the video icon that may be appended next.
			mTimeLineContent.setText(dataHolder.mTimeLineContent+" ");
			if (dataHolder.isVideo == 1) {
				Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_video_icon);
				ImageSpan imgSpan = new ImageSpan(TimeLineActivity.this, bit);
				SpannableString spanString = new SpannableString("icon");
				// The span covers all four characters of "icon", so that placeholder text is drawn
				// as the video image.
				spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTimeLineContent.append(spanString);// 内容是否有视频
			}
			// An empty address collapses its row with GONE, so no blank line is left.
			if (!TextUtils.isEmpty(dataHolder.mTimeLineAddress)) {
				mTimeLineAddress.setVisibility(View.VISIBLE);
				mTimeLineAddress.setText(dataHolder.mTimeLineAddress);
			} else {
				mTimeLineAddress.setVisibility(View.GONE);
			}
		}

		public void handYearView(int section, View convertView, ViewGroup viewGroup) {
			DataHolder dataHolder = mYearList.get(section);
			handleYearItem(dataHolder, section);
		}

		public void handDateView(int section, int position, View convertView, ViewGroup viewGroup) {
			// Looks up the entry through its section's year string, the same path getItem uses.
			DataHolder dataHolder = mDatesList.get(mYearList.get(section).mTimeLineYear).get(position);
			handleDateItem(dataHolder, position);
		}
	}
}
