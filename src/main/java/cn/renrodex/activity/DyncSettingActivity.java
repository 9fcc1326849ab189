/*
 * Lists the artists returned by SocialRequest.socialPushSet, each with a push toggle, and sends
 * every change the user makes through socialUpSertPushSet. A pull-down refetches the list. The
 * response is copied into DataHolder rows in mDataList, which SampleAdapter draws using recycled
 * ViewHolder objects. The toggle listener finds its row through the button's tag, so binding
 * clears that tag while setting the state, which keeps rebinding from sending requests.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.social.SocialRequest;
import cn.renrodex.api.social.model.Social;
import cn.renrodex.api.social.response.SocialListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class DyncSettingActivity extends ModelPaneActivity {
	private PullToRefreshListView mPullRefreshListView;
	private AsyncHttpResponseHandler mSocialUpSertHandler;
	private AsyncHttpResponseHandler mSocialPushSetHandler;
	private boolean mPullDownOrUp = true;// true为下拉刷新，false为上拉到底部。

	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	private SampleAdapter<DataHolder> mAdapter;
	private final SocialRequest mSocialRequest = new SocialRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dync_settings);
		initTitle();
		initView();
		initRequest();
		update();
	}

	public void initTitle() {
		TextView baseTitleTextView = (TextView) findViewById(R.id.title_text);
		baseTitleTextView.setText(R.string.mt_settings_title);
	}

	private void initView() {
		mAdapter = new SampleAdapter<DyncSettingActivity.DataHolder>(this, 0, mDataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A new ViewHolder inflates its row and stores itself as the row's tag, which is
				// how a recycled convertView hands it back.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.handleView(position, convertView, parent);
				return convertView;
			};
		};

		mPullRefreshListView = initPullRefreshListView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);// 是否开启滚动刷新
		return mPullRefreshListView;
	}

	private void initRequest() {
		mSocialPushSetHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				SocialListResponse response = GsonUtils.fromJson(json, SocialListResponse.class);
				DyncSettingActivity.this.update(response);
			};

			@Override
			public void onFinish() {
				super.onFinish();
				// Placed in onFinish so the refresh spinner stops whether the request succeeded or
				// failed.
				mPullRefreshListView.onRefreshComplete();
			}
		};

		mSocialUpSertHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json) {
				ToastUtils.show(DyncSettingActivity.this, "更改成功");
			}
			
			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				ToastUtils.show(DyncSettingActivity.this, "更改失败");
			}
			
		};

	}
	private void update(SocialListResponse response) {
		List<Social> socialList = response.data;
		// A pull-down replaces the rows, while a pull-up keeps them and appends the response.
		if (mPullDownOrUp == true) {
			mDataList.clear();
		}
		int count = ListUtils.getSize(socialList);
		for (int i = 0; i < count; i++) {
			DataHolder item = new DataHolder();
			item.mArtistId = socialList.get(i).artistId;
			item.mArtistName = socialList.get(i).artistName;
			// Any nonzero ynPush counts as on; for example, 1 and 2 both give true.
			item.mYnPush = socialList.get(i).ynPush==0?false:true;
			mDataList.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void update() {
		// Every refresh fetches the whole list with the current login; no page position is sent.
		mSocialRequest.socialPushSet(this, mRenrodexId, mLoginKey, mSocialPushSetHandler);
	}

	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		update();// 调用更新接口
	}

	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pull(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pull(false);
		};

	};

	class ViewHolder {
		private View mConvertView;
		private TextView mStarName;
		private ToggleButton mSwitchButton;

		public ViewHolder() {
			createListItem();
			mConvertView.setTag(this);
		}

		private void createListItem() {
			mConvertView = getLayoutInflater().inflate(R.layout.layout_dync_settings_item, null);
			mStarName = (TextView) mConvertView.findViewById(R.id.item_star_name);
			mSwitchButton = (ToggleButton) mConvertView.findViewById(R.id.item_checkSwithcButton);
			mSwitchButton.setOnCheckedChangeListener(mSwitchListener);
		}

		private void handleListItem(DataHolder item) {
			mStarName.setText(item.mArtistName);
			// With the tag cleared first, mSwitchListener ignores any change setChecked fires when
			// a recycled row takes another artist's state. Putting the tag back afterwards lets
			// real taps reach the server.
			mSwitchButton.setTag(null);
			mSwitchButton.setChecked(item.mYnPush);
			mSwitchButton.setTag(item);
			// 用setChecked去设置不能引发listener
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDataList.get(position);
			handleListItem(dataHolder);
		}
	}

	private final CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A null tag means the change came from binding, not from the user. Otherwise the
			// row's flag is updated in memory first and then sent as 1 or 0 with the artist id,
			// and the handler only shows a toast with the outcome.
			DataHolder holder = (DataHolder) buttonView.getTag();
			if (holder != null) {
				holder.mYnPush = isChecked;
				int pushState = holder.mYnPush ? 1:0;
				long artistId = holder.mArtistId;
				mSocialRequest.socialUpSertPushSet(DyncSettingActivity.this,mRenrodexId,mLoginKey, pushState, artistId, mSocialUpSertHandler);
			}
		}
	};

	/**
	 * One row per artist, filled from a Social entry and updated in place when its toggle changes.
	 */
	class DataHolder {
		private String mArtistName;
		private long mArtistId;
		private boolean mYnPush;
	}
}
