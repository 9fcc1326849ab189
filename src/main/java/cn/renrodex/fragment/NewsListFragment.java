/*
 * Shows a pull-to-refresh list of news items. The type argument picks the source: 0 is the
 * filtered news feed and 1 is the collected news. A pull-down reloads from a start of 0 and
 * replaces the list, while a pull-up passes the last item's cursor and appends; mPullDownUp
 * carries that choice from the refresh listener to the response. The one handler built in onAttach
 * feeds every reply into update(NewsResponse), stops the refresh indicator and shows an empty view
 * on failure. Praise changes from elsewhere arrive through setPress and patch matching rows in
 * place.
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
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.news.NewsRequest;
import cn.renrodex.api.user.model.News;
import cn.renrodex.api.user.response.NewsResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewsListFragment extends BaseFragment {

	@SuppressWarnings("unused")
	protected static final String TAG = NewsListFragment.class.getSimpleName();
	/**
	 * Number of items requested per page.
	 */
	private static final int PAGE_SIZE = 15;
	private final NewsRequest mNewsRequest = new NewsRequest();
	@SuppressWarnings("unchecked")
	private SampleAdapter<DataHolder> mAdapter;
	/**
	 * Backing list for the adapter; handleView indexes it with the adapter position.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	private PullToRefreshListView mPullRefreshListView;
	private AsyncHttpResponseHandler mQueryListHandler;
	private int mType;

	public static Fragment newInstance(final int type) {
		final NewsListFragment fragment = new NewsListFragment();

		final Bundle args = new Bundle();
		args.putInt("type", type);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Reads the type and builds the handler; this must happen before onCreateView calls
		// update(mType).
		initRequest();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_news_list,
				container, false);
		initView(view);
		// First load: mPullDownUp starts true, so it starts at 0 and replaces the list.
		update(mType);
		return view;
	}

	@Override
	public void setPress(CountEvent event) {
		super.setPress(event);
		// Only type 1 events are handled. A favcount of -1 leaves the row untouched; otherwise the
		// praise count and ynPraise are copied in. The loop stops at the first matching newsId,
		// and the adapter is refreshed even when no row matched.
		if (event.type == 1) {
			long id = event.id;
			int favcount = event.favcount;
			int support = event.isSupport;
			for (int i = 0, size = ListUtils.getSize(mDataList); i < size; i++) {
				final DataHolder dataHolder = mDataList.get(i);
				if (dataHolder.mNews.newsId == id) {
					if (favcount != -1) {
						dataHolder.mNews.praiseCount = favcount;
						dataHolder.mNews.ynPraise = support;
					}
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initRequest() {
		Bundle bundle = getArguments();
		// Bundle.getInt returns 0 when "type" is absent, which selects the news feed.
		mType = bundle.getInt("type");
		mQueryListHandler = new BaseResponseHandler(mModelActivity) {

			@Override
			public void onSuccess(final String content) {
				update(GsonUtils.fromJson(content, NewsResponse.class));
			}

			// A reply without data is routed to update(null), which follows the same
			// clear-or-append path with no items to add.
			public void onNullData() {
				update(null);
			};

			@Override
			public void onFinish() {
				super.onFinish();
				onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView,
						statusCode);
			}

			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView,
						statusCode);
			};
		};
	}

	@SuppressWarnings("unchecked")
	private void initView(final View view) {
		// The 0 passed as the layout id goes unused by this getView, which builds its rows through
		// ViewHolder.
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

			@Override
			public int getItemViewType(int position) {
				// The view type comes from DataHolder.mType; update creates every holder with 0,
				// which fits the count of 1.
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
				// A new row is built by ViewHolder, which stores itself in the row's tag; recycled
				// rows return their holder from that tag.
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

		// The adapter is created first, so the setAdapter call inside initListView receives it.
		initListView(view);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void onRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	private PullToRefreshListView initListView(final View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setDividerDrawable(null);
		View emptyView = View.inflate(mModelActivity,
				R.layout.layout_loading_empty, null);
		mPullRefreshListView.setEmptyView(emptyView);
		// BOTH enables pull-down and pull-up; scrolling is disabled while a refresh runs.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullRefreshListView
				.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		return mPullRefreshListView;

	}

	private final OnLastItemVisibleListener mLastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {

		}
	};

	private final OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			// The flag is read by update(type) to pick the cursor and by update(response) to
			// decide between clearing and appending.
			mPullDownUp = true;
			update(mType);

		}

		@Override
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = false;
			update(mType);

		}
	};

	private final OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// the pull-to-refresh header takes list position 0
			final int index = position - 1;
			final Intent intent = new Intent(mModelActivity,
					NewsActivity.class);
			intent.putExtra("id", mAdapter.getItem(index).mNews.newsId);
			intent.putExtra("renrodexId",
					mAdapter.getItem(index).mNews.renrodexId);
			startActivity(intent);
			mModelActivity.statistics(mModelActivity, "clicknews", "newsId",
					Long.toString(mAdapter.getItem(index).mNews.newsId));
		}

	};

	class ViewHolder {
		public ViewHolder(final int type) {
			// Only type 0 builds a row; the constructor then tags the root view with this holder
			// for reuse.
			switch (type) {
			case 0:
				createNews();
				break;
			}

			mConvertView.setTag(this);
		}

		ImageView mImage;
		TextView mNameText;
		TextView mContentText;
		TextView mPraiseCountText;
		TextView mDateText;

		View mConvertView;

		@SuppressLint("InflateParams")
		private void createNews() {
			final LayoutInflater inflater = mModelActivity.getLayoutInflater();
			final LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Inflated with a null parent, so explicit AbsListView params set full width and
			// wrap-content height.
			mConvertView = inflater.inflate(R.layout.layout_news_item_new, null);
			mConvertView.setLayoutParams(params);
			mImage = (ImageView) mConvertView.findViewById(R.id.image);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView
					.findViewById(R.id.content_text);
			mPraiseCountText = (TextView) mConvertView
					.findViewById(R.id.message_text);
			mDateText = (TextView) mConvertView.findViewById(R.id.date_text);

		}

		private void handleNews(final DataHolder holder) {
			final News news = holder.mNews;
			mModelActivity.displayImageEmpty(mImage, news.imgUrl);
			mNameText.setText(news.title);
			mContentText.setText(news.summary);
			mPraiseCountText.setText(news.praiseCount + "");
			mDateText.setText(TimeUtils.getMonthDayAndTime(news.createTime));
			// A ynPraise of 1 puts the mt_praise_red_new icon left of the count; any other value
			// uses mt_praise_gray.
			if (news.ynPraise == 1) {
				mPraiseCountText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.mt_praise_red_new, 0, 0, 0);
			} else {
				mPraiseCountText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.mt_praise_gray, 0, 0, 0);
			}
		}

		public void handleView(final int position, final View convertView,
				final ViewGroup parent) {
			// The position indexes mDataList directly, since it is the adapter's own list.
			final DataHolder holder = mDataList.get(position);
			switch (holder.mType) {
			case 0:
				handleNews(holder);
				break;
			}
		}

	}

	/**
	 * Pairs a row type with the News it displays.
	 */
	class DataHolder {

		public DataHolder(final int type) {
			mType = type;
		}

		public int mType;
		public News mNews;
	}

	private boolean mPullDownUp = true;

	/**
	 * The pull-up cursor is sortTime for type 0 and collectId for type 1. For example, a pull-up
	 * on type 0 with 15 rows sends row 14's sortTime as start. A pull-down or an empty list sends
	 * 0, and types other than 0 and 1 send no request.
	 */
	private void update(final int type) {
		long start = 0;
		final int size = ListUtils.getSize(mDataList);
		if (!mPullDownUp) {
			if (type == 0) {
				start = (size > 0) ? mDataList.get(size - 1).mNews.sortTime : 0;
			} else if (type == 1) {
				start = (size > 0) ? mDataList.get(size - 1).mNews.collectId
						: 0;
			}
		}

		if (type == 0) {
			mNewsRequest.filterQueryNews(mModelActivity,
					mModelActivity.mLoginKey, mModelActivity.mRenrodexId, start,
					PAGE_SIZE, mQueryListHandler);
		} else if (type == 1) {
			mNewsRequest.getCollectNews(mModelActivity,
					mModelActivity.mLoginKey, mModelActivity.mRenrodexId, start,
					PAGE_SIZE, mQueryListHandler);
		}
	}

	private void update(final NewsResponse modelResponse) {
		final List<News> data = (modelResponse == null) ? null
				: modelResponse.data;
		// A pull-down replaces the rows, and a pull-up appends the new page after the existing
		// ones.
		if (mPullDownUp) {
			mDataList.clear();
		}
		for (int i = 0, size = ListUtils.getSize(data); i < size; i++) {
			final News news = data.get(i);
			DataHolder dataHolder = new DataHolder(0);
			dataHolder.mNews = news;
			mDataList.add(dataHolder);
		}
		// When no rows remain after merging, the empty view is shown with status code -1.
		if (mDataList.size() <= 0) {
			CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, -1);
		}
		mAdapter.notifyDataSetChanged();
	}

}
