/*
 * Shows a paged list of concerts with pull-to-refresh at both ends. initRequest builds the
 * response handler and initList builds the adapter and the list view. Both must run before the
 * first pull, because each uses fields the other sets. A pull records its direction, and
 * requestConcertList then sends a cursor taken from the last loaded item's start time. On success
 * the parsed page either replaces the adapter's contents (pull down) or is appended (pull up), and
 * the refresh indicator is cleared when the request finishes. handleEvent removes a concert when a
 * matching type-0 event arrives.
 */
package cn.renrodex.api.news;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.CommentListActivity;
import cn.renrodex.activity.ConcertActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.concert.ConcertRequest;
import cn.renrodex.api.concert.response.ConcertListResponse;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 演唱会列表
 * 
 *
 */
public class ConcertListManager extends BaseManager {
	/** 一次请求的列表数量 */
	private static final int PAGE_SIZE = 10;

	/** 演唱会请求 */
	private final ConcertRequest mConcertRequest = new ConcertRequest();
	
	private int mType;
	
	/** 演唱会列表适配器 */
	private SimpleArrayAdapter<Concert> mConcertAdapter;
	/** 演唱会请求回掉 */
	private AsyncHttpResponseHandler mGetConcertHandler;
	
	/** 下拉刷新列表 */
	private PullToRefreshListView mPullToRefreshListView;
	
	/** 空view */
	private View mEmptyView;

	public ConcertListManager(ModelActivity activity) {
		super(activity);
	}

	/**
	 * 初始化请求
	 * 
	 * @param type
	 * @return
	 */
	public ConcertRequest initRequest(int type) {
		this.mType = type;

		mGetConcertHandler = new BaseResponseHandler(mActivity) {

			@Override
			public void onSuccess(String content) {

				// The parsed page goes through updateConcertList, which reads mPullDownOrUp when
				// the response arrives, so the latest pull direction decides between replacing and
				// appending.
				ConcertListResponse response = GsonUtils.fromJson(content, ConcertListResponse.class);
				List<Concert> concerList = response.data;
				updateConcertList(concerList);
				// This runs after every successful parse. The empty text appears only when the
				// adapter is empty, because mEmptyView is the list's empty view.
				onNullData();
			}

			@Override
			public void onNullData() {

				super.onNullData();
				// 空数据布局
				mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFinish() {
				
				super.onFinish();
				// Runs whether or not the request succeeded, so the pull indicator always stops.
				mPullToRefreshListView.onRefreshComplete();
			}
		};

		return mConcertRequest;
	}
	
	/**
	 * 初始化演唱会列表
	 */
	public PullToRefreshListView initList(LayoutInflater inflater, View parent) {
		mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);
		mConcertAdapter = new SimpleArrayAdapter<Concert>(mActivity, R.layout.layout_list_concert_item) {

			@Override
			public void handleItem(int position, View view, ViewGroup parent, Concert item) {

				handleConcertItem(view, item);
			}
		};
		mPullToRefreshListView = (PullToRefreshListView) parent.findViewById(R.id.pull_refresh_view);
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

		// BOTH lets a pull down reload from the start and a pull up load the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setEmptyView(mEmptyView);
		mPullToRefreshListView.setAdapter(mConcertAdapter);
		mPullToRefreshListView.setOnItemClickListener(mConcertItemClikListener);
		
		return mPullToRefreshListView;
	}
	
	/**
	 * 演唱会列表Item点击事件
	 */
	private final AdapterView.OnItemClickListener mConcertItemClikListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's positions count a header row ahead of the concerts, so position 1 is
			// adapter item 0.
			Concert concert = mConcertAdapter.getItem(position - 1);
			Intent intent = new Intent(mActivity, ConcertActivity.class);
			intent.putExtra("concertid", concert.concertId);
			mActivity.startActivity(intent);
		}
	};
	
	/** 下拉刷新or拉动加载 */
	private boolean mPullDownOrUp = true;
	
	/**
	 * 请求演唱会列表
	 */
	public void requestConcertList() {
		
		// The count is the number of concerts already loaded. A pull down forces it to 0 so the
		// request starts over.
		int count = mConcertAdapter.getCount();
		if (mPullDownOrUp) {// 下拉刷新
			count = 0;
		}

		String startTimeStr = "0";
		if (count != 0) {
			// A pull up uses the last item's startTime as the cursor. For example, with 10 items
			// loaded, item 9's startTime is sent along with a page size of 10.
			startTimeStr = mConcertAdapter.getItem(count - 1).startTime;
		}
		
		// A start time of "0" or an empty one becomes 0. A non-numeric value makes parseLong
		// throw.
		long startTime = TextUtils.isEmpty(startTimeStr) ? 0 : Long.parseLong(startTimeStr);
		mConcertRequest.filterQueryConcerts(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, startTime, PAGE_SIZE, mGetConcertHandler);
	}

	/**
	 * 更新演唱会列表
	 * 
	 * @param concertList
	 */
	public void updateConcertList(List<Concert> concertList) {
		
		// A pull down replaces the list, and a pull up appends the page after the existing items.
		if (mPullDownOrUp) {
			// 清空数据
			mConcertAdapter.clear();
		}
		mConcertAdapter.addAll(concertList);
	}
	
	/**
	 * 处理演唱会Item
	 * 
	 * @param view 演唱会item
	 * @param item 演唱会数据
	 */
	public void handleConcertItem(View view, Concert item) {

		ImageView roundIcon = (ImageView) view.findViewById(R.id.round_icon);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView timeText = (TextView) view.findViewById(R.id.time_text);
		TextView placeText = (TextView) view.findViewById(R.id.place_text);
		TextView signButton = (TextView) view.findViewById(R.id.sign_button);

		// Colors are reset on every bind, because the adapter may pass back a view last used for
		// another concert.
		view.setBackgroundColor(Color.WHITE);
		titleText.setTextColor(Color.BLACK);
		timeText.setTextColor(Color.BLACK);
		placeText.setTextColor(Color.BLACK);

		// 存储Concert
		view.setTag(item);

		mActivity.displayImage(roundIcon, item.logoUrl);

		titleText.setText(item.title);
		timeText.setText(TimeUtils.getDate(item.startTime));
		placeText.setText(item.place);
		// The sign button is always hidden in this list.
		signButton.setVisibility(View.GONE);
	}
	
	/**
	 * 拉动事件
	 * 
	 * @param isDown
	 */
	public void pull(boolean isDown) {
		// The direction must be stored before the request is sent, because both requestConcertList
		// and the later response read it.
		mPullDownOrUp = isDown;
		requestConcertList();
	}
	
	/**
	 * 点击评论列表
	 * 
	 * @param id 演唱会or活动ID
	 */
	public void handleCommentListClick(long id) {
		// 友盟统计 评论列表
		HashMap<String, String> map = new HashMap<String, String>();
		// The analytics event carries the current user id under "maitianid".
		map.put("maitianid", String.valueOf(mActivity.mRenrodexId));
		MobclickAgent.onEvent(mActivity, "clickcommentlist", map);

		Intent intent = new Intent(mActivity, CommentListActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("concertId", id);
		mActivity.startActivity(intent);
	}

	public void updateConcert(Concert concert) {
	}
	
	public void handleEvent(Object o) {

		// Passing any other object type makes this cast throw a ClassCastException.
		CollectEvent event = (CollectEvent) o;
		final long sourceId = event.sourceId;
		// Only type 0 is handled; it removes the loaded concert whose concertId matches sourceId.
		// Other types change nothing.
		switch (event.type) {
		case 0:
			List<Concert> concertList = mConcertAdapter.getData();
			int size = ListUtils.getSize(concertList);
			for (int i = 0; i < size; i++) {
				Concert concert = concertList.get(i);
				if (concert.concertId == sourceId) {
					mConcertAdapter.remove(concert);
					// The loop stops at the first match, so later entries with the same id stay in
					// the list.
					break;
				}
			}
			break;
		}
	}
}
