/*
 * Shows a grid of RenroDex items loaded from the server, lets the user pick items, and sends the
 * picked ids back. The list response builds one tab per category plus an "all" tab, and seeds mIds
 * from items already marked joined. Tapping a tab filters the adapter, and tapping a cell toggles
 * that item in mIds. The footer or right button posts the comma-joined ids, and on success the
 * activity finishes with RESULT_OK. onCreate must set up the views and handlers before update()
 * sends the first request.
 */
package cn.renrodex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.renrodex.RenroDexRequest;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.api.renrodex.response.RenroDexListResponse;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class RenroDexActivity extends ModelActivity {

	private ImageView leftButton;
	private LinearLayout mTabLayout;
	private Button footerButtom;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Holds every loaded item; its filter narrows the visible cells by a category id string.
	 */
	private SampleAdapter<RenroDex> mAdapter;
	private final RenroDexRequest mRenroDexRequest = new RenroDexRequest();

	/**
	 * Both handlers are created in initRequests and stay null until then.
	 */
	private AsyncHttpResponseHandler mRenroDexListHandler;
	private AsyncHttpResponseHandler mRenroDexJoinListHandler;
	/**
	 * Category of the selected tab; 0 stands for the "all" tab and is also the starting value.
	 */
	private int mCategoryId;

	private final PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<GridView> refreshView) {
			// Makes the next list response clear the adapter before adding, so a reload replaces
			// rather than appends.
			mPullDownUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			mPullDownUp = false;
		}

	};

	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {

		}

	};

	/**
	 * Maps each category id to its tab view; it is cleared and refilled whenever the tabs are
	 * rebuilt.
	 */
	private final HashMap<Integer, LinearLayout> mCategory = new HashMap<Integer, LinearLayout>();

	/**
	 * Ids of the selected items: refilled from isJoin == 1 on every list response, then toggled by
	 * cell taps.
	 */
	private final ArrayList<Long> mIds = new ArrayList<Long>();

	private final View.OnClickListener mCategoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the category id that updateRadioText set on this tab.
			int categoryId = (Integer) v.getTag();
			// A tap on the tab that is already selected does nothing.
			if (mCategoryId != categoryId) {
				statistics(RenroDexActivity.this, "clickclassify","MTID",Integer.toString(categoryId));
				int size = mTabLayout.getChildCount();
				mCategoryId = categoryId;
				// The tab text is left as it is because the name passed is empty; only the
				// underline moves to the tab whose id equals mCategoryId.
				for (int i = 0; i < size; i++) {
					LinearLayout container = (LinearLayout) mTabLayout
							.getChildAt(i);
					categoryId = (Integer) container.getTag();
					updateRadioText(container, categoryId, "");
				}
				// The "all" tab (id 0) clears the filter; a tab with id 3 filters with "3".
				mAdapter.getFilter().filter(
						mCategoryId == 0 ? "" : String.valueOf(mCategoryId));
			}
		}

	};

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through the parent's adapter, so the position refers to the cells
			// currently shown after filtering.
			RenroDex entity = (RenroDex) parent.getAdapter().getItem(position);
			if (entity.isJoin == 0) {
				mIds.add(entity.renrodexId);
				entity.isJoin = 1;// 1则表示添加过（true）,0则是（false）
			} else if (mIds.remove(entity.renrodexId)) {
				entity.isJoin = 0;
			}
			// Rebinds the tapped cell in place with its own view, so the add icon changes without
			// refreshing the whole grid.
			mAdapter.getView(position, view, parent);
			updateBottomState(ListUtils.getSize(mIds) > 0);
		}
	};

	private boolean mPullDownUp = true;
	/**
	 * Number of items the last list response marked as joined.
	 */
	int hasExistMid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renrodex_new);

		initTabLayout();
		initGridView();
		initTitle();
		initBottom();
		initRequests();
		update();
	}

	@Override
	public void onBackPressed() {
		// Leaving is only allowed once at least one item has been joined
		if (ListUtils.getSize(mIds) >= 1 && hasExistMid >= 1) {
			// Back is ignored unless the selection is non-empty and the server reported at least
			// one joined item.
			super.onBackPressed();
		}
	}

	@Override
	public void onLeftButtonClick(View v) {
		super.onLeftButtonClick(v);

	}

	@Override
	public void onRightButtonClick(View v) {
		statistics(this, "clickstart");
		int size = ListUtils.getSize(mIds);
		if (size > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(mIds.get(0));
			// Appending the first id before the loop avoids a leading comma: [5, 8, 13] becomes
			// "5,8,13".
			for (int i = 1; i < size; i++) {
				sb.append(",").append(mIds.get(i));
			}

			// On success mRenroDexJoinListHandler sets RESULT_OK and finishes the activity.
			mRenroDexRequest.renroDexJoinList(this, mLoginKey, sb.toString(),
					mRenroDexJoinListHandler);

		}
	}

	/**
	 * Sends the same join request as onRightButtonClick.
	 */
	public void onFooterButtonClick(View v) {

		statistics(this, "clickstart");
		int size = ListUtils.getSize(mIds);
		if (size > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(mIds.get(0));
			for (int i = 1; i < size; i++) {
				sb.append(",").append(mIds.get(i));
			}

			mRenroDexRequest.renroDexJoinList(this, mLoginKey, sb.toString(),
					mRenroDexJoinListHandler);

		}

	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.mt_renrodex_title);
		title.setTextColor(Color.parseColor("#ffffff"));
		TextView right = (TextView) findViewById(R.id.right_text);
		right.setText(R.string.mt_added);
		leftButton = (ImageView) findViewById(R.id.left_image);
		leftButton.setImageResource(R.drawable.mt_back_icon);
		// update() makes the back icon visible once a response has a joined item.
		leftButton.setVisibility(View.GONE);
		FrameLayout mRightLayout = (FrameLayout) findViewById(R.id.right_layout);
		// INVISIBLE hides the right area but keeps the space it takes in the title bar.
		mRightLayout.setVisibility(View.INVISIBLE);
	}

	private void initTabLayout() {
		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
	}

	/**
	 * Runs from the list handler's onFinish, so it is called after both success and failure.
	 */
	private void onRefreshComplete() {
		mPullRefreshGridView.onRefreshComplete();
		updateBottomState(ListUtils.getSize(mIds) > 0);
	}

	private PullToRefreshGridView initGridView() {
		mAdapter = new SampleAdapter<RenroDex>(this,
				R.layout.layout_renrodex_add_item_new) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// The ViewHolder is created once per new cell and is later found again through the
				// view's tag.
				if (convertView == null) {
					convertView = createViewFromResource(position, convertView,
							parent);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.handleView(position, convertView, parent);
				return convertView;
			}

		};
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// In DISABLED mode the grid offers no pull gestures.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshGridView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshGridView.setOnRefreshListener(mRefreshListener);
		mPullRefreshGridView.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mPullRefreshGridView.setAdapter(mAdapter);
		mPullRefreshGridView.setOnItemClickListener(mItemClickListener);
		return mPullRefreshGridView;
	}

	private void initBottom() {
		footerButtom = (Button) findViewById(R.id.footer_button);
		updateBottomState(ListUtils.getSize(mIds) > 0);
	}

	/**
	 * An enabled button gets the red background, and a disabled one gets the gray.
	 */
	private void updateBottomState(boolean enable) {
		footerButtom.setEnabled(enable);
		if (enable) {
			footerButtom.setBackgroundResource(R.drawable.mt_button_footer_bg_red);
		} else {
			footerButtom.setBackgroundResource(R.drawable.mt_button_footer_bg_gray);
		}
	}

	private void initRequests() {
		mRenroDexListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				update(GsonUtils.fromJson(content, RenroDexListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Called after super.onFinish so the base handler finishes its own work first.
				onRefreshComplete();
			}

		};

		mRenroDexJoinListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				setResult(RESULT_OK);
				finish();
			}
		};
	}

	private void update() {
		mRenroDexRequest.renroDexList(this, mLoginKey, mRenroDexListHandler);
	}

	private void update(RenroDexListResponse response) {
		if (mPullDownUp) {
			// A response whose types list is empty adds nothing, so after this clear the grid
			// stays empty.
			mAdapter.clear();
		}
		int size = ListUtils.getSize(response.data.types);
		if (size > 0) {
			mTabLayout.removeAllViews();
			mCategory.clear();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			// index -1 is the "all types" tab
			for (int i = -1; i < size; i++) {
				LinearLayout container = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.layout_radio_text_new, null);
				// The underline is drawn against the current mCategoryId, so the selected tab
				// keeps its mark after a reload.
				updateRadioText(container, i == -1 ? 0
						: response.data.types.get(i).categoryId,
						i == -1 ? getString(R.string.mt_all_type)
								: response.data.types.get(i).categoryName);
				mTabLayout.addView(container, params);
			}

			int mSize = ListUtils.getSize(response.data.maitians);
			// Taps not yet sent are dropped; the selection is rebuilt from the server's isJoin
			// flags.
			mIds.clear();
			hasExistMid = 0;
			for (int i = 0; i < mSize; i++) {
				RenroDex renrodex = response.data.maitians.get(i);
				if (renrodex.isJoin == 1) {
					hasExistMid++;
					mIds.add(renrodex.renrodexId);
				}
			}
			if (hasExistMid > 0) {
				leftButton.setVisibility(View.VISIBLE);
			} else {
				leftButton.setVisibility(View.GONE);
			}

			mAdapter.addAll(response.data.maitians);
		}
	}

	/**
	 * Skips the text when the name is empty, so it can be called just to move the underline; it
	 * also tags the tab with its id and attaches the tab listener.
	 */
	private void updateRadioText(LinearLayout container, int categoryId,
			String categoryName) {
		TextView radioText = (TextView) container.findViewById(R.id.radio_text);
		View lineView = container.findViewById(R.id.line_layout);
		if (!TextUtils.isEmpty(categoryName)) {
			radioText.setText(categoryName);
		}

		lineView.setVisibility(categoryId == mCategoryId ? View.VISIBLE
				: View.INVISIBLE);
		mCategory.put(categoryId, container);
		container.setTag(categoryId);
		container.setOnClickListener(mCategoryClickListener);
	}

	class ViewHolder {
		ImageView mAddIcon;
		ImageView mHeaderIcon;
		TextView mContentText;

		public ViewHolder(View rootView) {
			mAddIcon = (ImageView) rootView.findViewById(R.id.add_icon);
			mHeaderIcon = (ImageView) rootView.findViewById(R.id.header_icon);
			mContentText = (TextView) rootView.findViewById(R.id.content_text);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			RenroDex entity = mAdapter.getItem(position);
			// The icon reflects isJoin, which item taps flip in place.
			mAddIcon.setImageResource(entity.isJoin == 1 ? R.drawable.mt_icon_item_added_new
					: R.drawable.mt_icon_item_add_new);
			displayImage(mHeaderIcon, entity.appLogo);
			mContentText.setText(entity.renrodexName);

			// Only the last cell gets 60dp of bottom padding, e.g. position 9 of 10. Other cells
			// reset to 0 because a recycled view may still carry that padding.
			if (position >= mAdapter.getCount() - 1) {
				convertView.setPadding(0, 0, 0,
						DisplayUtils.dpToPxInt(RenroDexActivity.this, 60));
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}

		}

	}

}
