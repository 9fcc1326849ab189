/*
 * Lets the user search timeline entries by keyword and open a matching entry, or jump to a
 * timeline list filtered by one category. Pressing the keyboard's search action or pulling the
 * list calls update(), which sends a request through the shared mSearchHandler. On success,
 * update(TimeLineResponse) fills mDataList, and the adapter draws its rows through ViewHolder.
 * mPullDownOrUp is set before every update() call and decides whether the request starts from the
 * newest entries and replaces the rows, or pages on from the last row. initViews() has to run
 * before initRequest(), because the handler's callbacks use mPullRefreshListView.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.timeline.model.TimeLineItem;
import cn.renrodex.api.timeline.response.TimeLineResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: TLSearchActivity
 * @Description: 大爆炸模块搜索
 */
public class TLSearchActivity extends ModelActivity implements View.OnClickListener {

	private EditText mSearchContent;
	private TextView mSearchButton;
	private LinearLayout mSearchTypeLayout;
	private LinearLayout mSearchResultLayout;
	private TextView mSearchResultHint;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	/**
	 * Reads mDataList directly, so adding rows then calling notifyDataSetChanged() refreshes the
	 * list.
	 */
	private SampleAdapter<DataHolder> mAdapter;

	/**
	 * The last key sent. Every row shows it beside its own title, so older rows also show the
	 * newest key.
	 */
	private String mSearchText;
	private AsyncHttpResponseHandler mSearchHandler;
	/**
	 * Built once when the activity is created and reused for every request.
	 */
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();

	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		// The handler is created after the views because its callbacks touch mPullRefreshListView.
		// It is set before any search can run.
		initRequest();
	}

	/**
	 * 组件点击事件
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The search-bar button does not search. It hides the soft keyboard and then closes the
		// activity.
		case R.id.timeline_search_button:
			final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			finish();
			break;
		case R.id.timeline_search_content:
			// Tapping the input field swaps the category shortcuts for the result list.
			mSearchTypeLayout.setVisibility(View.GONE);
			mSearchResultLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {

		mSearchContent = (EditText) findViewById(R.id.timeline_search_content);
		mSearchButton = (TextView) findViewById(R.id.timeline_search_button);
		mSearchTypeLayout = (LinearLayout) findViewById(R.id.timeline_search_type_item_layout);
		mSearchResultLayout = (LinearLayout) findViewById(R.id.timeline_search_result_layout);
		mSearchResultHint = (TextView) findViewById(R.id.timeline_search_result_hint);

		mSearchContent.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A new search starts from the newest and replaces the rows, even after a load-more.
					mPullDownOrUp = true;
					update();
				}
				// Returns false, so the editor's default handling of the action still runs after
				// the search starts.
				return false;
			}
		});

		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				// Rows are recycled. A new ViewHolder inflates the row and tags it with itself,
				// and a reused row gets its holder back from that tag.
				View convertView2 = convertView;
				ViewHolder viewHolder;
				if (convertView2 == null) {
					viewHolder = new ViewHolder();
					convertView2 = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView2.getTag();
				}
				viewHolder.handleView(position, convertView2, parent);
				return convertView2;
			}
		};

		initPullRefreshListView();
	}

	/**
	 * 初始化ListView
	 */
	private void initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling up from the end is enabled, so list gestures only load more. A fresh search
		// comes from the keyboard's search action.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				mPullDownOrUp = true;
				update();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				mPullDownOrUp = false;
				update();
			}
		});
		mPullRefreshListView.setOnItemClickListener(mOnItemClickListener);

		mActualListView = mPullRefreshListView.getRefreshableView();
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * ListView item点击事件
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The row is looked up at position minus one in mDataList. Its mSkipType then picks
			// the target screen, and mSourceId goes along as the id extra.
			final DataHolder data = mDataList.get(position - 1);
			
			switch (data.mSkipType) {
			// These six types share one detail screen that takes the type itself as an extra.
			// Types not listed here do nothing.
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
				startActivity(new Intent(TLSearchActivity.this, BaseDetailContainerActivity.class)
										.putExtra("type", data.mSkipType)
										.putExtra("typeId", data.mSourceId));
				break;
			case 1:
				startActivity(new Intent(TLSearchActivity.this, ConcertActivity.class)
									.putExtra("concert_id", data.mSourceId));
				break;
			case 11:
				startActivity(new Intent(TLSearchActivity.this, TLRecordDetailActivity.class).putExtra("diaryId", data.mSourceId));
				break;
			case 7:
				startActivity(new Intent(TLSearchActivity.this, MusicActivity.class)
									.putExtra("album_id", data.mSourceId)
									.putExtra("title", data.mResult));
				break;
			case 9:
				startActivity(new Intent(TLSearchActivity.this, MemorialDayDetailActivity.class)
									.putExtra("typeId", data.mSourceId));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * true 为下拉刷新，false 为上拉加载更多
	 */
	private boolean mPullDownOrUp = true;

	/**
	 * Sends one search request with the trimmed input text. A blank input only shows a toast and
	 * sends nothing.
	 */
	private void update() {
		final String searchKey = mSearchContent.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey)) {
			ToastUtils.show(this, "请输入要查询的关键字");
		} else {
			mSearchText = searchKey;
			// Zero means start from the newest entries. When loading more, the last row's mSorTime
			// is passed instead. For example, after a first page of 20 rows, pulling up sends the
			// 20th row's mSorTime.
			long minTimestamp = 0;
			if (!mPullDownOrUp && mDataList.size() > 0) {
				minTimestamp = mAdapter.getItem(mDataList.size() - 1).mSorTime;
			}
			// Asks for 20 entries per page. The reply arrives in mSearchHandler.
			mTimeLineRequest.getTimeList(this, mLoginKey, mRenrodexId, 20, minTimestamp, 0, 0, searchKey, mSearchHandler);
		}
	}

	/**
	 * 更新Ui
	 */
	private void update(final TimeLineResponse response) {
		// Called from onSuccess. It assumes response and response.data are non-null, and
		// ListUtils.getSize gives the entry count.
		final List<TimeLineItem> dynamics = response.data.dynamic;
		final int size = ListUtils.getSize(dynamics);

		if (mPullDownOrUp) {
			mDataList.clear(); // 只有下拉刷新时，数据才清空
		}
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final DataHolder resultDataHolder = new DataHolder();
				resultDataHolder.mResult = dynamics.get(i).title;
				resultDataHolder.mSkipType = dynamics.get(i).type;
				resultDataHolder.mSorTime = dynamics.get(i).sortTime; // 排序依据
				// An entry with sourceId 0 falls back to diaryId. For example, sourceId 0 and
				// diaryId 42 give mSourceId 42.
				resultDataHolder.mSourceId = (dynamics.get(i).sourceId == 0) ? dynamics.get(i).diaryId : dynamics.get(i).sourceId;

				mDataList.add(resultDataHolder);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty reply does not touch existing rows on load-more. On a new search, the rows
			// were already cleared above, so the list goes empty.
			ToastUtils.show(this, mPullDownOrUp ? "未检索到您要的内容" : "没有更多内容");
			CompactUtils.setEmptyView(this, mPullRefreshListView, CompactUtils.NULL_DATA);
		}
		// The result hint is shown only while at least one row is present, whichever branch ran.
		mSearchResultHint.setVisibility(mDataList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 分类大爆炸搜索
	 * 
	 * @param v
	 */
	public void search(final View v) {
		final Intent intent = new Intent(this, TimeLineActivity.class);
		int type = -1;
		switch (v.getId()) {
		case R.id.search_type_video: // 视频
			type = 3;
			break;
		case R.id.search_type_zy: // 猴子说
			type = 4;
			break;
		case R.id.search_type_activity: // 活动
			type = 5;
			break;
		case R.id.search_type_music: // 音乐
			type = 7;
			break;
		case R.id.search_type_play_concert: // 巡演
			type = 1;
			break;
		case R.id.search_type_magazine_or_cf: // 杂志或封面
			type = 6;
			break;
		case R.id.search_type_play_music: // 演出
			type = 8;
			break;
		case R.id.search_type_other: // 其他
			type = 10;
			break;
		case R.id.search_type_my: // 我的
			// The "my" category uses -2, which is not an mSkipType value handled in the item click
			// listener.
			type = -2;
			break;
		case R.id.search_type_memorial_day:
			type = 9;
			break;
		}
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/* ----------------------------------- HTTP - Request ---------------------------------- */

	private void initRequest() {
		mSearchHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(final String content) {
				// Parses the raw body with Gson and hands it to update(TimeLineResponse).
				update(GsonUtils.fromJson(content, TimeLineResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull indicator is always reset.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(final int errorCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
				super.onFailure(errorCode, headers, responseBody, error);
				// Both failure forms show the empty view with the error code, after the base
				// handler's own handling.
				CompactUtils.setEmptyView(TLSearchActivity.this, mPullRefreshListView, errorCode);
			}

			@Override
			public void onFailure(final int errorCode) {
				super.onFailure(errorCode);
				CompactUtils.setEmptyView(TLSearchActivity.this, mPullRefreshListView, errorCode);
			}
		};
	}

	/* ----------------------------------- Classes ---------------------------------- */

	/**
	 * @ClassName: DataHolder
	 */
	class DataHolder {
		int mSkipType;
		/**
		 * The entry's sortTime. The last row's value is the paging point for load-more.
		 */
		long mSorTime;
		long mSourceId;
		String mResult;
	}

	/**
	 * @ClassName: ViewHolder
	 */
	class ViewHolder {

		TextView mSearchKey;
		TextView mResult;
		View mConvertView;

		public ViewHolder() {
			createSearchResultItem();
			mConvertView.setTag(this);
		}

		private void createSearchResultItem() {
			final LayoutInflater layoutInflater = getLayoutInflater();
			final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			// Inflated without a parent, so the list layout params are set explicitly: full width,
			// height wrapping the content.
			mConvertView = layoutInflater.inflate(R.layout.layout_search_list_item, null);
			mConvertView.setLayoutParams(layoutParams);

			mResult = (TextView) mConvertView.findViewById(R.id.timeline_search_result_tiem);
			mSearchKey = (TextView) mConvertView.findViewById(R.id.timeline_search_key);
		}

		private void handleSearchResultItem(final DataHolder dataHolder) {
			mSearchKey.setText(mSearchText);
			mResult.setText(dataHolder.mResult);
		}

		/**
		 * Only position is used. The holder's views already belong to convertView.
		 */
		public void handleView(final int position, final View convertView, final ViewGroup parent) {
			final DataHolder dataHolder = mDataList.get(position);

			handleSearchResultItem(dataHolder);
		}
	}
}
