/*
 * Shows a paged, pull-to-refresh list of members for one member id and lets the user follow or
 * unfollow each row. onCreate reads the intent extras, sets the title, builds the list and the two
 * response handlers, then requests the first page. The followOrFavorite flag picks both the title
 * and whether getFavor or getFans is called. Pull-down reloads page 1 and replaces the rows, while
 * pull-up asks for the next page and appends. A follow-button tap stores the tapped Follow in
 * mFollow and sends a favor request. The response writes the new status into that same object,
 * then redraws the list.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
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
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Follow;
import cn.renrodex.api.user.response.FavorResponse;
import cn.renrodex.api.user.response.FollowResponse;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的关注
 * 
 */
public class FollowActivity extends ModelPaneActivity {
	/**
	 * Rows shown by the adapter. Each DataHolder wraps one Follow. The list is cleared only when a
	 * pull-down response arrives.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	private AsyncHttpResponseHandler mFollowListHandler;
	private AsyncHttpResponseHandler mFavorHandler;
	private final UserRequest mUserRequest = new UserRequest();

	private long mMemberId;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private SampleAdapter<DataHolder> mAdapter;
	private Dialog mDialog;
	private Follow mFollow;
	/**
	 * True sends getFavor and shows mt_follow_title. False sends getFans and shows
	 * mt_favorite_title.
	 */
	private boolean mFollowOrFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);

		// Order matters: the title reads the flag set by initIntent, and update needs
		// mFollowListHandler from initRequest. The handlers also touch mPullRefreshListView, which
		// initView creates.
		initIntent();
		initTitle();
		initView();
		initRequest();
		update();
	}

	private void initIntent() {
		Intent intent = getIntent();
		mMemberId = intent.getLongExtra("memberId", 0);
		mFollowOrFavorite = intent.getBooleanExtra("followOrFavorite", false);
	}

	private void initRequest() {
		// Handles list pages. Both failure overloads show the empty view with the failing code,
		// and onFinish stops the refresh indicator.
		mFollowListHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json) {
				FollowResponse response = GsonUtils.fromJson(json, FollowResponse.class);
				update(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after the request ends, on success or failure, so the pull indicator never
				// stays spinning.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				CompactUtils.setEmptyView(FollowActivity.this, mPullRefreshListView, code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(FollowActivity.this, mPullRefreshListView, statusCode);
			}
		};

		// Only success is overridden here. The parsed status is applied to mFollow, the row whose
		// button was tapped last.
		mFavorHandler = new BaseResponseHandler(this)
		{
			@Override
			public void onSuccess(String json) {
				FavorResponse entity = GsonUtils.fromJson(json, FavorResponse.class);
				
				update(entity);
			}
		};
	}

	public void initTitle() {
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(mFollowOrFavorite ? R.string.mt_follow_title : R.string.mt_favorite_title);
	}

	private void initView() {
		// 设置关注列表视图
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// getItemViewType always returns 0, so every row uses the single follow-item
				// layout.
				final int type = getItemViewType(position);
				final ViewHolder holder;

				// A fresh row inflates its layout. A recycled row already carries its ViewHolder
				// in the tag set by the ViewHolder constructor.
				if (convertView == null) {
					holder = new ViewHolder(type);
					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.handleView(position, convertView, parent);

				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}
		};

		initPullRefreshListView();
		mActualListView.setAdapter(mAdapter);
	}

	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down and pull-up. Scrolling is blocked while a refresh runs, so a
		// second pull can't start mid-request.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

		mActualListView = mPullRefreshListView.getRefreshableView();
		return mPullRefreshListView;
	}

	// 下拉刷新监听
	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down means: ask for page 1 and replace the list when the response comes.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownUp = false;
			update();
		}
	};

	// 最后一个ListView监听
	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};

	private void update() {
		if (mFollowOrFavorite) {
			// Page size is 10, and the next page is (rows + 9) / 10 + 1. For example, 20 rows give
			// 29 / 10 + 1 = 3, 25 rows give 34 / 10 + 1 = 4, and 0 rows give page 1. Pull-down
			// always asks for page 1.
			mUserRequest.getFavor(this, mLoginKey, mMemberId, mPullDownUp ? 1 : (ListUtils.getSize(mDataList) + 9) / 10 + 1, 10, mFollowListHandler);
		} else {
			mUserRequest.getFans(this, mLoginKey, mMemberId, mPullDownUp ? 1 : (ListUtils.getSize(mDataList) + 9) / 10 + 1, 10, mFollowListHandler);
		}
	}

	private void update(FollowResponse response) {
		List<Follow> data = response.data;
		DataHolder dataHolder;
		int size;

		// Clearing happens here, when the response arrives, not when the pull starts, so old rows
		// stay visible during the request.
		if (mPullDownUp) {
			mDataList.clear();
		}

		size = ListUtils.getSize(data);

		for(int i = 0; i < size; i++) {
			dataHolder = new DataHolder(0);
			dataHolder.mItem = data.get(i);
			mDataList.add(dataHolder);
		}
		
		// A page with no rows sets the NULL_DATA empty view. This also happens on pull-up, while
		// earlier rows are still in the list.
		if (size <= 0) {
			CompactUtils.setEmptyView(FollowActivity.this, mPullRefreshListView, CompactUtils.NULL_DATA);
		}

		mAdapter.notifyDataSetChanged();
	}

	private void update(FavorResponse response) {
		// mFollow is the same Follow object held by the row's DataHolder, so changing its type
		// updates that row on the next redraw.
		mFollow.type = response.data.followStatus;
		mAdapter.notifyDataSetChanged();
	}

	class ViewHolder {
		View mConvertView;

		/** 选项界面元素 */
		ImageView mHeadIcon;
		TextView mTitle;
		TextView mContent;
		TextView mFollowText;
		ViewGroup mFollowButton;

		// 一个组件会包含一个ConvertView
		// 由View构造ViewHolder的时候，给ConvertView设置一个Tag
		// 这样可以使得一个组件能够用于多个Item
		public ViewHolder(int type) {
			// Only type 0 builds a view, and mConvertView must be set before the tag line below.
			switch (type) {
			case 0:
				createListItem();
				break;
			}

			mConvertView.setTag(this);
		}

		/** 创建选项 */
		private void createListItem() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			mConvertView = inflater.inflate(R.layout.layout_follow_item, null);
			mConvertView.setLayoutParams(params);
			mHeadIcon = (ImageView) mConvertView.findViewById(R.id.header_icon);
			mHeadIcon.setOnClickListener(mHeaderIconClickListener);
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			mContent = (TextView) mConvertView.findViewById(R.id.content_text);
			mFollowText = (TextView) mConvertView.findViewById(R.id.follow_text);
			mFollowButton = (ViewGroup) mConvertView.findViewById(R.id.follow_button);
		}

		/** 处理选项 */
		private void handleListItem(DataHolder dataHolder) {
			Follow follow = dataHolder.mItem;

			displayImage(mHeadIcon, follow.memberHeadImg);
			// The member id on the icon's tag is read by mHeaderIconClickListener.
			mHeadIcon.setTag(follow.memberId); // 保存用户码
			mTitle.setText(follow.memberName); // 标题
			mContent.setText(follow.intruduce); // 内容

			// 0 shows follow, 1 shows followed and 2 shows mutual follow. Any other value leaves
			// whatever text a recycled row had before.
			switch (follow.type) {
			case 0:
				mFollowText.setText("关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_follow_new, 0, 0, 0);
				break;
			case 1:
				mFollowText.setText("已关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followed_new, 0, 0, 0);
				break;
			case 2:
				mFollowText.setText("互相关注 ");
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_followden_new, 0, 0, 0);
				break;
			}

			// Hides the button on the user's own row. INVISIBLE keeps its space, so the row layout
			// doesn't shift.
			if (mUserCode == dataHolder.mItem.memberId) {
				mFollowButton.setVisibility(View.INVISIBLE);
			} else {
				mFollowButton.setVisibility(View.VISIBLE);
			}

			// The click listener reads the tapped Follow back from this tag.
			mFollowButton.setTag(follow);
			mFollowButton.setOnClickListener(mFollowButtonClickListener);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDataList.get(position);

			switch (dataHolder.mType) {
			case 0:
				handleListItem(dataHolder);
				break;
			}
		}
	}

	private final View.OnClickListener mFollowButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mFollow = (Follow)v.getTag();
			
			// Type 0 sends favor with 1 to add a follow right away. Any other type asks for
			// confirmation first, then sends 2 to cancel.
			if (mFollow.type == 0) {
				mUserRequest.favor(FollowActivity.this, mLoginKey, mFollow.memberId, 1, mFavorHandler); // 添加关注
			} else {
				mDialog = DialogUtils.show(FollowActivity.this, "确认取消关注吗？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();

						mUserRequest.favor(FollowActivity.this, mLoginKey, mFollow.memberId, 2, mFavorHandler); // 取消关注
					}
				});
			}
		}
	};

	/**
	 * 数据单元，用于ViewHolder数据前台展示
	 */
	class DataHolder {
		/**
		 * Each row stores a type, so handleView can pick a layout. Only type 0 is used.
		 */
		public DataHolder(int type) {
			mType = type;
		}

		int mType;
		Follow mItem;
	}

	/**
	 * Starts true, so the request from onCreate loads page 1.
	 */
	private boolean mPullDownUp = true; 
}
