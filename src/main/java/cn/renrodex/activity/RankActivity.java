/*
 * Shows a sign-in ranking list with a summary of the current member's own rank above it. onCreate
 * sets up the title, the list and adapter, and the response handler, then requests the first page.
 * Each response becomes a list of DataHolder rows. On a pull-down the list is cleared, the
 * member's rank fills the summary text, and the first three entries are grouped into one header
 * row (type 1); every remaining entry becomes its own row (type 0). The adapter reuses row views
 * through a ViewHolder kept in each view's tag, and ViewHolder.handleView binds a row according to
 * its type.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.RankItem;
import cn.renrodex.api.user.model.RankList;
import cn.renrodex.api.user.response.RankResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class RankActivity extends ModelPaneActivity {

	/**
	 * Backing list shared with mAdapter; update(RankResponse) changes it in place and then calls
	 * notifyDataSetChanged, so it must stay this same instance.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;

	private TextView mRankText;
	private TextView mPositionText;

	private SampleAdapter<DataHolder> mAdapter;

	/**
	 * Created in initRequest, which onCreate runs before the first update(), so signRank is handed
	 * a handler.
	 */
	private AsyncHttpResponseHandler mSignRankListHandler;
	
	private final UserRequest mUserRequest = new UserRequest();

	private final OnLastItemVisibleListener mLastItemVisibleListener = new OnLastItemVisibleListener() {

		public void onLastItemVisible() {
		}
	};

	/**
	 * Both directions record in mPullDownUp whether the next response replaces or extends
	 * mDataList, and then start the same request.
	 */
	private final OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = true;
			update();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = false;
			update();
		}

	};

	/**
	 * True means the next response clears mDataList and rebuilds the header row; false means rows
	 * are appended after the existing ones. It starts true so the first load from onCreate builds
	 * the header.
	 */
	private boolean mPullDownUp = true;

	/**
	 * The order matters: the response path uses mAdapter, the summary text views and
	 * mPullRefreshListView from initView, and update() needs the handler from initRequest.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initTitle();
		initView();
		initRequest();
		update();
	}

	private void initRequest() {
		mSignRankListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				update(GsonUtils.fromJson(content, RankResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows the request whether it succeeded or failed, so the pull
				// indicator is stopped in both cases.
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	public void initTitle() {
		final TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.mt_rank_title);
	}

	private void initView() {
		// getView is overridden below and builds every row through ViewHolder, so the layout id
		// given here is 0.
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public int getItemViewType(int position) {
				// Type 1 is the top-three header row and type 0 an ordinary entry; the count of 2
				// below must cover both values so a recycled view only comes back for a row of the
				// same type.
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final int type = getItemViewType(position);

				final ViewHolder holder;
				// A recycled view carries its ViewHolder as its tag, set in the ViewHolder
				// constructor, and it has the same layout type as this position.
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
		initPullRefreshListView();
		mActualListView.setAdapter(mAdapter);
		mRankText = (TextView) findViewById(R.id.rank_text);
		mPositionText = (TextView) findViewById(R.id.postion_text);
	}

	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the start is enabled, so onPullDownToRefresh is the refresh path the
		// user can trigger here.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullRefreshListView
				.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mActualListView = mPullRefreshListView.getRefreshableView();
		return mPullRefreshListView;
	}

	/**
	 * Every call asks for rows from 1 with a page size of 100, so both refresh directions fetch
	 * the same first page.
	 */
	private void update() {
		int startRow = 1;
		int pageSize = 100;
		mUserRequest.signRank(this, mLoginKey, mRenrodexId, startRow, pageSize,
				mSignRankListHandler);
	}

	/**
	 * Example: with 5 entries on a pull-down, the rows become one header holding entries 0 to 2,
	 * followed by two type-0 rows for entries 3 and 4. With 2 entries the header's third slot
	 * stays null. When mPullDownUp is false, i stays 0 and every entry is appended.
	 */
	private void update(RankResponse response) {
		final RankList data = response.data;
		final int size = ListUtils.getSize(data.ListRank);
		int i = 0;

		// A header row is created only here, right after clearing, so at most one header sits at
		// index 0.
		if (mPullDownUp) {
			mDataList.clear();
			update(data.memberRank);
			DataHolder dataHolder = new DataHolder(1);
			mDataList.add(dataHolder);

			// the first three entries go into the header
			for (i = 0; i < 3 && i < size; i ++) {
				dataHolder.mItems[i] = data.ListRank.get(i);
			}
		}

		// i continues from where the header loop stopped, so entries already placed in the header
		// do not also get their own rows.
		for (; i < size; i++) {
			final DataHolder dataHolder = new DataHolder(0);
			dataHolder.mItem = data.ListRank.get(i);
			mDataList.add(dataHolder);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the two summary views above the list with the member's rank number and consecutive
	 * sign-in days.
	 */
	private void update(RankItem rank) {
		mRankText.setText(String.format("我的当前排名：%1$d位 ", rank.num));
		mPositionText.setText(String.format("连续签到：%1$d 天", rank.continuousSignDay));

	}

	/**
	 * Holds the views of one row. A type of 0 fills the single-entry fields, and a type of 1 fills
	 * the three-element arrays for the header.
	 */
	class ViewHolder {

		TextView mTitle;
		ImageView mHeadIcon;
		TextView mContent;

		ImageView mRankIcon;
		TextView mRankText;

		final ImageView[] mHeadIcons = new ImageView[3];
		final TextView[] mTitles = new TextView[3];
		final TextView[] mContents = new TextView[3];

		View mConvertView;

		public ViewHolder(int type) {
			switch (type) {
			case 0:
				createListItem();
				break;
			case 1:
				createHeader();
				break;
			}
			// The tag lets getView get this holder back when the list reuses the view.
			mConvertView.setTag(this);
		}

		private void createListItem() {
			final LayoutInflater inflater = getLayoutInflater();
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			// The layout is inflated without a parent, so layout params are set here to fill the
			// list's width.
			mConvertView = inflater.inflate(R.layout.layout_rank_item, null);
			mConvertView.setLayoutParams(params);

			mHeadIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mHeadIcon.setOnClickListener(mHeaderIconClickListener);
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			mContent = (TextView) mConvertView.findViewById(R.id.content_text);

			mRankIcon = (ImageView) mConvertView.findViewById(R.id.rank_icon);
			mRankText = (TextView) mConvertView.findViewById(R.id.no_text);
		}

		private void createHeader() {
			final LayoutInflater inflater = getLayoutInflater();
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_rank_head, null);
			mConvertView.setLayoutParams(params);

			View view = mConvertView.findViewById(R.id.no1_layout);
			mHeadIcons[0] = (ImageView) view.findViewById(R.id.header_icon);
			mHeadIcons[0].setOnClickListener(mHeaderIconClickListener);
			mTitles[0] = (TextView) view.findViewById(R.id.title_text);
			mContents[0] = (TextView) view.findViewById(R.id.content_text);

			view = mConvertView.findViewById(R.id.no2_layout);
			mHeadIcons[1] = (ImageView) view.findViewById(R.id.header2_icon);
			mHeadIcons[1].setOnClickListener(mHeaderIconClickListener);
			mTitles[1] = (TextView) view.findViewById(R.id.title2_text);
			mContents[1] = (TextView) view.findViewById(R.id.content2_text);

			view = mConvertView.findViewById(R.id.no3_layout);
			mHeadIcons[2] = (ImageView) view.findViewById(R.id.header3_icon);
			mHeadIcons[2].setOnClickListener(mHeaderIconClickListener);
			mTitles[2] = (TextView) view.findViewById(R.id.title3_text);
			mContents[2] = (TextView) view.findViewById(R.id.content3_text);
		}

		private void handleListItem(DataHolder data) {
			final RankItem item = data.mItem;
			displayImage(mHeadIcon, item.headImg);
			// The tag is set on every bind, so a reused icon carries the memberId of the current
			// entry.
			mHeadIcon.setTag(item.memberId);
			mTitle.setText(item.nickName);
			mContent.setText("签到：");
			mContent.append(String.valueOf(item.continuousSignDay));
			mContent.append(" 天");

			// Ordinary rows always hide the rank icon and show the numeric rank.
			mRankIcon.setVisibility(View.GONE);
			mRankText.setVisibility(View.VISIBLE);
			// Ranks are capped for display; for example, 1500 shows as 999.
			mRankText
					.setText(item.num > 999 ? "999" : String.valueOf(item.num));
		}

		public void handleHead(DataHolder data) {

			RankItem[] items = data.mItems;

			for (int i = 0; i < 3; i ++) {
				
				RankItem item = items[i];
				
				// A slot is null when fewer than three entries arrived, and such slots are
				// skipped.
				if(item != null) {
					displayImage(mHeadIcons[i], item.headImg);
					mHeadIcons[i].setTag(item.memberId);
					mTitles[i].setText(item.nickName);
					mContents[i].setText("签到：");
					mContents[i].append(String.valueOf(item.continuousSignDay));
					mContents[i].append(" 天");
				}
			}

		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// The holder is read straight from mDataList, the list the adapter wraps, by the same
			// position.
			final DataHolder data = mDataList.get(position);

			switch (data.mType) {
			case 0:
				handleListItem(data);
				break;

			case 1:
				handleHead(data);
				break;
			}
		}

	}

	/**
	 * One adapter row: type 0 uses mItem, and type 1 uses mItems for the top three entries.
	 */
	class DataHolder {
		int mType;
		RankItem mItem;
		final RankItem[] mItems = new RankItem[3];

		public DataHolder(int type) {
			mType = type;
		}
	}

}
