/*
 * Shows a pull-to-refresh list of the user's collected timeline entries, fetched page by page
 * through UserRequest.getCollectTimes. Tapping an entry opens a detail screen chosen by its
 * timeType. A pull-down, the first display, an OK result from the record detail screen, or a
 * DialogEvent with isOperation set all reload from cursor 0 and replace mDataList. A pull-up sends
 * the last row's collectId and appends the reply. The EventBus subscription is made in onAttach
 * and dropped in onDetach, and the response handler built in onAttach must exist before the first
 * update in onCreateView.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.BaseDetailContainerActivity;
import cn.renrodex.activity.ConcertActivity;
import cn.renrodex.activity.MemorialDayDetailActivity;
import cn.renrodex.activity.MusicActivity;
import cn.renrodex.activity.TLRecordDetailActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.TimeData;
import cn.renrodex.api.user.response.TimeLinesResponse;
import cn.renrodex.entity.DialogEvent;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 时光轴
 * 
 */
public class TimeLinesFragment extends BaseFragment {

	// Constant
	protected static final String TAG = TimeLinesFragment.class.getSimpleName();
	
	/**
	 * Number of entries asked for per request, used for the first page and for every pull-up page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Request code for the record detail screen opened for type 11; onActivityResult matches it to
	 * trigger a reload.
	 */
	private static final int CREATE_TL_RECORD = 1;//时光记录

	// View
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backed directly by mDataList, so list changes appear only after notifyDataSetChanged in
	 * update(TimeLinesResponse).
	 */
	private SampleAdapter<DataHolder> mAdapter;

	// Callback
	private AsyncHttpResponseHandler mQueryListHandler;
	
	// Request
	private final UserRequest mUserRequest = new UserRequest();
	
	// Data
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	// Option
	public DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// Listener
	private final OnLastItemVisibleListener mLastItemVisibleListener = new OnLastItemVisibleListener() {
		
		@Override
		public void onLastItemVisible() {
		}
	};
	private final OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Marks a reload, so update sends cursor 0 and the reply replaces the rows.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Marks a next-page load, so update sends the last row's collectId and the reply is
			// appended.
			mPullDownUp = false;
			update();
		}
	};
	
	private final OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Click positions are one higher than mDataList indexes, so position 1 maps to the
			// first entry at index 0.
			DataHolder clickedHolder = mDataList.get(position - 1);
			int timeType = clickedHolder.mTimeLine.timeType;
			long sourceId = clickedHolder.mTimeLine.sourceId;
			String title = clickedHolder.mTimeLine.title;
			
			// Type 1 opens ConcertActivity with concert_id. Types 3, 4, 5, 6, 8 and 10 share
			// BaseDetailContainerActivity, which gets the type and typeId. Type 7 opens
			// MusicActivity with album_id and title. Type 9 opens MemorialDayDetailActivity. Any
			// other value, such as 2, does nothing.
			switch (timeType) {
			case 1://  1演唱会 3影视 4综艺 5活动 6杂志/CF 7音乐 8打歌 9纪念日 10其他11时光轴记录
				Intent concertIntent = new Intent(mModelActivity, ConcertActivity.class);
				concertIntent.putExtra("concert_id", sourceId);
				startActivity(concertIntent);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
				Intent detailIntent = new Intent(mModelActivity, BaseDetailContainerActivity.class);
				detailIntent.putExtra("type", timeType);
				detailIntent.putExtra("typeId", sourceId);
				startActivity(detailIntent);
				break;
			case 7:
				Intent musicIntent = new Intent(mModelActivity, MusicActivity.class);
				musicIntent.putExtra("album_id", sourceId);
				musicIntent.putExtra("title", title);
				startActivity(musicIntent);
				break;
			case 9:
				Intent memorialDayIntent = new Intent(mModelActivity, MemorialDayDetailActivity.class);
				memorialDayIntent.putExtra("typeId", sourceId);
				startActivity(memorialDayIntent);
				break;
			case 11://时光轴记录详情
				// Started from the fragment with CREATE_TL_RECORD so the result comes back to this
				// fragment's onActivityResult, where an OK return reloads the list.
				startActivityForResult(new Intent(mModelActivity, TLRecordDetailActivity.class)
										.putExtra("diaryId", sourceId),
										CREATE_TL_RECORD);
				break;
			}
		}
	};

	// Flag
	private boolean mPullDownUp = true;

	/**
	 * @return A new instance of fragment TimeLinesFragment.
	 */
	public static Fragment newInstance() {
		TimeLinesFragment fragment = new TimeLinesFragment();

		// The arguments Bundle is empty, so no state is passed in through it.
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/** Constructor. */
	public TimeLinesFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.initRequest();
		// Paired with the unregister in onDetach; between the two, DialogEvents reach onFresh.
		this.initEventBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timelines, container,
				false);

		this.initView(view);
		// mPullDownUp starts true, so this first call requests the first page with cursor 0.
		this.update();

		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result reloads; a cancelled return leaves the rows as they are.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case CREATE_TL_RECORD:
				// Forces a reload so the changed record list replaces the rows from the first
				// page.
				mPullDownUp = true;
				update();
				break;
			}
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Stops delivery to onFresh once the fragment leaves its activity, balancing the register
		// in onAttach.
		EventBus.getDefault().unregister(this);
	}

	// Init Method
	private void initEventBus() {
		// The subscriber method is looked up by the name "onFresh" for DialogEvent, so renaming
		// onFresh or changing its parameter type stops delivery without any compile error.
		EventBus.getDefault().register(this, "onFresh", DialogEvent.class);
	}
	
	/**
	 * Any DialogEvent with isOperation set reloads the list from the first page.
	 */
	public void onFresh(DialogEvent event) {
		if(event.isOperation){
			mPullDownUp = true;
			update();
		}
	}
	
	private void initRequest() {
		this.mQueryListHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(String response) {
				// Parses the JSON body and merges it into the list according to mPullDownUp.
				TimeLinesResponse timeLinesResponse = GsonUtils.fromJson(response, TimeLinesResponse.class);
				update(timeLinesResponse);
			}
			
			@Override
			public void onNullData() {
				super.onNullData();
				
				// Passes null so that, on a reload, stale rows are still cleared; update checks
				// response before reading data.
				update(null);
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// Placed in onFinish so the pull indicator is reset when the request ends, not
				// only when it succeeds.
				TimeLinesFragment.this.onRefreshComplete();
			}
		};
	}

	private void initView(View view) {
		this.mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

			// Every DataHolder is built with type 0, which stays inside the single view type
			// reported below.
			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				final int type = getItemViewType(position);

				// A new row inflates through ViewHolder, which tags the view with itself; a
				// recycled row gets its holder back from that tag.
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

		// initListView passes mAdapter to the list, so the adapter must already exist.
		this.initListView(view);
		this.mPullRefreshListView.setAdapter(this.mAdapter);
	}

	// Other Method

	private void onRefreshComplete() {
		this.mPullRefreshListView.onRefreshComplete();
	}

	private PullToRefreshListView initListView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		View emptyView = View.inflate(mModelActivity, R.layout.layout_empty,
				null);
		TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.mt_topic_empty, 0, 0);
		// Empty-state text and drawable shown while no rows are loaded.
		textView.setText("暂无收藏");
		mPullRefreshListView.setEmptyView(emptyView);
		// BOTH enables the pull-down reload and the pull-up next page; scrolling is blocked during
		// a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(this.mRefreshListener);
		mPullRefreshListView
				.setOnLastItemVisibleListener(this.mLastItemVisibleListener);
		mPullRefreshListView.setAdapter(this.mAdapter);
		mPullRefreshListView.setOnItemClickListener(this.mItemClickListener);

		return mPullRefreshListView;
	}

	private void update() {
		long lastFeedId = 0;
		int size = ListUtils.getSize(this.mDataList);

		// Example: a pull-up with 12 rows sends row 11's collectId (not its sourceId, which is
		// used only for navigation) with PAGE_SIZE 10; pull-downs and an empty list send 0.
		if (!this.mPullDownUp) {
			if (size > 0) {
				DataHolder dataHolder = this.mDataList.get(size - 1);
				lastFeedId = dataHolder.mTimeLine.collectId;
			} else {
				lastFeedId = 0;
			}
		}

		this.mUserRequest.getCollectTimes(mModelActivity, mModelActivity.mLoginKey,
				mModelActivity.mRenrodexId, lastFeedId, TimeLinesFragment.PAGE_SIZE,
				this.mQueryListHandler);
	}

	private void update(TimeLinesResponse response) {
		// A null response, as passed from onNullData, yields a null list instead of a read of
		// response.data.
		List<TimeData> timeLineList = response == null ? null : response.data;

		if (this.mPullDownUp) {
			// Clearing only on reload keeps earlier pages when a pull-up page is appended.
			this.mDataList.clear();
		}

		int timeLineSize = ListUtils.getSize(timeLineList);
		for (int index = 0; index < timeLineSize; index++) {
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mTimeLine = timeLineList.get(index);

			this.mDataList.add(dataHolder);
		}

		this.mAdapter.notifyDataSetChanged();
	}

	// Inner Class
	class DataHolder {

		public int mType;

		/**
		 * The server record behind the row: collectId is the paging cursor, while timeType and
		 * sourceId drive navigation.
		 */
		TimeData mTimeLine;

		public DataHolder(int type) {
			this.mType = type;
		}
	}

	/**
	 * Keeps the inflated row and its text views so a recycled row is rebound without looking the
	 * views up again.
	 */
	class ViewHolder {

		View mConvertView;

		// TimeLine
		TextView mTimeText;
		TextView mTypeText;
		TextView mContentText;

		public ViewHolder(int type) {
			switch (type) {
			case 0:
				this.createTimeLine();
				
				break;
			}

			// Storing the holder as the view's tag lets getView recover it from a recycled
			// convertView.
			this.mConvertView.setTag(this);
		}

		private void createTimeLine() {
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);

			// Inflated with a null parent, so full-width, wrap-content list params are set
			// explicitly.
			this.mConvertView = inflater.inflate(R.layout.layout_timeline_item,
					null);
			this.mConvertView.setLayoutParams(params);

			this.mTimeText = (TextView) this.mConvertView
					.findViewById(R.id.time_text);
			this.mTypeText = (TextView) this.mConvertView
					.findViewById(R.id.type_text);
			this.mContentText = (TextView) this.mConvertView
					.findViewById(R.id.content_text);
		}

		private void handleTimeLine(final DataHolder dataHolder) {
			TimeData timeLine = dataHolder.mTimeLine;

			this.mTimeText.setText(TimeUtils.getDate(timeLine.publishTime));
			// The label comes from getTypeName, so type 11 records show an empty type label.
			this.mTypeText.setText(this.getTypeName(timeLine.timeType));
			this.mContentText.setText(timeLine.title);
		}

		private String getTypeName(int type) {
			// Stays empty for codes without a label, including 2 and 11; the click listener still
			// opens type 11.
			String typeName = "";

			switch (type) {
			case 1:
				typeName = "演唱会";

				break;
			case 3:
				typeName = "影视";

				break;
			case 4:
				typeName = "综艺";

				break;
			case 5:
				typeName = "活动";

				break;
			case 6:
				typeName = "杂志/CF";

				break;
			case 7:
				typeName = "音乐";

				break;
			case 8:
				typeName = "打歌";

				break;
			case 9:
				typeName = "纪念日";

				break;
			case 10:
				typeName = "其他";

				break;
			}

			return typeName;
		}

		public void handleView(int position, View view, ViewGroup parent) {
			// Uses the adapter position directly, without the offset applied in the click
			// listener.
			DataHolder dataHolder = mDataList.get(position);

			switch (dataHolder.mType) {
			case 0:
				this.handleTimeLine(dataHolder);

				break;
			}
		}
	}
}
