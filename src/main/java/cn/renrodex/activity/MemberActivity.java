/*
 * Shows a member's profile as a fixed, read-only list of label/value rows. onCreate sets the
 * layout and then the title. It next builds the adapter over mDataList and attaches it to the list
 * inside the pull-to-refresh widget. Last, it fills mDataList from the Member passed in the intent
 * and notifies the adapter. The adapter and ViewHolder read the same mDataList, and each row's
 * DataHolder type selects how it is built and bound; only type 0 is used.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MemberActivity extends ModelActivity {
	/**
	 * Backing list shared by the adapter and ViewHolder.handleView; rows appear only after it is
	 * filled and the adapter is notified.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<MemberActivity.DataHolder>();
	private SampleAdapter<DataHolder> mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		initTitle();
		// initView must run before initDatas, because initDatas calls notifyDataSetChanged on
		// mAdapter, which stays null until initView assigns it.
		initView();
		initDatas();
	}

	public void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.mt_member_title);
	}

	private void initView() {
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			// One view type, 0, is reported for every position, so every recycled convertView
			// carries a ViewHolder built for type 0 and the getTag cast matches.
			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				int viewType = getItemViewType(position);
				ViewHolder vh;
				// A new row gets a ViewHolder that inflates the item layout and stores itself as
				// the view's tag; a recycled row reuses that tagged holder instead of looking up
				// its children again.
				if (convertView == null) {
					vh = new ViewHolder(viewType);
					convertView = vh.mConvertView;
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				vh.handleView(position, convertView, parent);

				return convertView;
			}

		};
		// This call assigns mActualListView, so it has to come before setAdapter.
		initPullRefreshListView();
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化下拉刷新上拉加载控件
	 */
	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// DISABLED turns off both pull directions, since the rows are static profile fields.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView
				.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mActualListView = mPullRefreshListView.getRefreshableView();

		return mPullRefreshListView;
	}

	/**
	 * Empty listener: reaching the last row loads nothing more.
	 */
	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
		}
	};

	private void initDatas() {
		// The intent must carry a serialized Member under the "member" extra.
		Member member = (Member) getIntent().getSerializableExtra("member");

		DataHolder dh = new DataHolder(0);
		dh.mTitle = "昵称";
		dh.mContent = member.memberNickname;
		mDataList.add(dh);

		dh = new DataHolder(0);
		dh.mTitle = "性别";
		// Sex code 0 shows female, 1 shows male, and any other value, such as 2 or -1, shows
		// "private".
		dh.mContent = member.sex == 0 ? "女" : member.sex == 1 ? "男" : "保密";
		mDataList.add(dh);

		dh = new DataHolder(0);
		dh.mTitle = "生日";
		dh.mContent = member.bry;
		mDataList.add(dh);

		dh = new DataHolder(0);
		dh.mTitle = "地区";
		dh.mContent = member.area;
		mDataList.add(dh);

		dh = new DataHolder(0);
		dh.mTitle = "签名";
		dh.mContent = member.intruduce;
		mDataList.add(dh);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One row's label and value; mType picks the binding branch in ViewHolder.handleView.
	 */
	class DataHolder {
		public DataHolder(int type) {
			mType = type;
		}

		int mType;
		String mTitle;
		String mContent;

	}

	class ViewHolder {
		View mConvertView;
		TextView mTitle;
		TextView mContent;

		public ViewHolder(int viewType) {
			// Only type 0 inflates a view, and getItemViewType returns 0 for every row.
			switch (viewType) {
			case 0:
				createListItem();
				break;

			default:
				break;
			}
			mConvertView.setTag(this);
		}

		private void createListItem() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			// The view is inflated without a parent, so the AbsListView params set next supply
			// full width and content height.
			mConvertView = inflater.inflate(R.layout.layout_member_item, null);
			mConvertView.setLayoutParams(params);

			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			mContent = (TextView) mConvertView.findViewById(R.id.content_text);
		}

		private void handleListItem(DataHolder dataHolder) {
			this.mTitle.setText(dataHolder.mTitle);
			this.mContent.setText(dataHolder.mContent);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// The position indexes directly into mDataList, the same list the adapter was built
			// with.
			DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case 0:// 会员列表成员
				handleListItem(dataHolder);
				break;

			default:
				break;
			}

		}

	}

}
