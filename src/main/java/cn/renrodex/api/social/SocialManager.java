/*
 * Shows a pull-to-refresh list of artists, where each item has a background image, a name and one
 * row per social account with an update badge. initRequest builds the list response handler and
 * initList builds the adapter, empty view and list; both must run before updateSocialList or a
 * pull, since the handler uses mEmptyView and mPullToRefreshListView. The pull direction is stored
 * in mPullDownOrUp, and updateContent uses it to decide between replacing and appending items.
 * Tapping an account row clears its badge, sets the activity result, sends a sign request and
 * opens the account page in ShareWebActivity.
 */
package cn.renrodex.api.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.ShareWebActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.Constants;
import cn.renrodex.api.social.model.Account;
import cn.renrodex.api.social.model.Social;
import cn.renrodex.api.social.response.SocialListResponse;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.apache.http.Header;

/**
 * 偶像动态
 */
@SuppressLint("InflateParams")
public class SocialManager extends BaseManager {

	private static final String TAG = SocialManager.class.getSimpleName();
	
	/**
	 * One request object serves both the list load and the sign call; initRequest returns this
	 * same instance.
	 */
	private final SocialRequest mSocialRequest = new SocialRequest();
	/**
	 * Assigned in initRequest and passed by updateSocialList to every list request, so initRequest
	 * has to run before any load.
	 */
	private AsyncHttpResponseHandler mGetSocialListHandler;
	private SimpleArrayAdapter<Social> mSocialAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private View mEmptyView;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888; EXIF orientation is honoured.
	 */
	public DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * Loaded once in the constructor; each entry is split as "icon:name" and indexed directly by
	 * Account.type.
	 */
	private final String[] mAccountArray;

	private final View.OnClickListener mAccountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SocialTag tag = (SocialTag) v.getTag();

			String url;
			// Type 4 fills the URL template with the account id, while every other type fills it
			// with the user id and the artist id.
			if (tag.type == 4) {
				mActivity.statistics(mActivity, "clicksinapost", "page", "偶像动态");
				url = String.format(Constants.URL_ACCOUNT_ARRAY[tag.type],
						tag.accountId);
			} else {
				// Types 1 to 3 only differ in the statistics event they log; any other type logs
				// nothing but still opens a page.
				switch (tag.type) {
				case 1:
					mActivity.statistics(mActivity, "clicfacebook", "page", "偶像动态");
					break;
				case 2:
					mActivity.statistics(mActivity, "clicktwitter", "page", "偶像动态");
					break;
				case 3:
					mActivity.statistics(mActivity, "clickinstagram", "page", "偶像动态");
					break;
				}
				url = String.format(Constants.URL_ACCOUNT_ARRAY[tag.type],
						mActivity.mRenrodexId, tag.artistId);
			}
			
			// Clears the count on the shared Account object held by the adapter, so the redraw
			// below hides this row's badge.
			tag.account.update = 0;
			// Tells the calling activity that update counts changed once this screen finishes.
			mActivity.setResult(Activity.RESULT_OK);
			mSocialAdapter.notifyDataSetChanged();
			// The server is told the account was viewed; mSignSocialHandler ignores the reply, so
			// the badge stays cleared even if the request fails.
			signSocial(v, tag.type, tag.artistId);

			Intent intent = new Intent(mActivity, ShareWebActivity.class)
					.putExtra("title", tag.name).putExtra("url", url);
			mActivity.startActivity(intent);
		}
	};
	
	public SocialManager(ModelActivity activity) {
		super(activity);
		
		mAccountArray = activity.getResources().getStringArray(R.array.account_array);
	}

	/**
	 * 初始化Request对象
	 */
	public SocialRequest initRequest() {

		// The data is only parsed after BaseResponseHandler decides the call succeeded; failures
		// end up in one of the two onFailure overloads.
		mGetSocialListHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String json) {
				SocialListResponse response = GsonUtils.fromJson(json,
						SocialListResponse.class);

				List<Social> socialList = response.data;

				updateContent(socialList);

				// Called after every successful load, not only when data is missing, so the empty
				// view's text is made visible each time.
				onNullData();
			}

			@Override
			public void onNullData() {
				super.onNullData();

				mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// onFinish runs after both success and failure, so the refresh indicator is always
				// stopped.
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);

				// The first overload receives an application error code and the second an HTTP
				// status; both pass the code to CompactUtils to set up the empty view.
				CompactUtils.setEmptyView(mActivity, mPullToRefreshListView, code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);

				CompactUtils.setEmptyView(mActivity, mPullToRefreshListView, statusCode);
			}

		};
		
		return mSocialRequest;
	}

	/**
	 * 初始化ListView
	 */
	public PullToRefreshListView initList(LayoutInflater inflater, View view) {
		
		// Inflated with a null root, which is why the class suppresses the InflateParams lint
		// warning.
		mEmptyView = inflater.inflate(R.layout.layout_loading_empty, null, false);
		
		mSocialAdapter = new SimpleArrayAdapter<Social>(mActivity,
				R.layout.layout_list_dync_item) {
			@Override
			public void handleItem(int position, View convertView,
					ViewGroup parent, Social item) {
				// Row views are recycled, so handleSocialItem has to fully reset every view it
				// touches.
				handleSocialItem(position, convertView, parent, item);
			}
		};

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pull(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pull(false);
					}
				});

		// In this mode only the pull-down gesture is active, so pull(false) is not reached unless
		// the mode changes.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullToRefreshListView.setEmptyView(mEmptyView);
		
		// Dividers are removed; the grey spacer added at the end of each item separates the
		// entries instead.
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		
		mPullToRefreshListView.setAdapter(mSocialAdapter);
		return mPullToRefreshListView;
	}

	/**
	 * 发送请求
	 */
	public void updateSocialList() {
		mSocialRequest.getSocialList(mActivity, mActivity.mRenrodexId, mActivity.mLoginKey,
				mGetSocialListHandler);
	}

	private final AsyncHttpResponseHandler mSignSocialHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
		}
	};

	public void signSocial(View view, int type, long artistId) {
		mSocialRequest.socialSign(mActivity, mActivity.mLoginKey, type, artistId, mSignSocialHandler);
	}

	/**
	 * 更新列表内容
	 * @param socialList 列表数据
	 */
	public void updateContent(List<Social> socialList) {
		// A pull-down (and the first load, since the flag starts true) replaces the list; a
		// pull-up appends to it.
		if (mPullDownOrUp) {
			mSocialAdapter.clear();
		}
		mSocialAdapter.addAll(socialList);
	}

	/**
	 * 自定义Item的UI
	 * @param position 获取条目索引
	 * @param view 条目需要加载的布局
	 * @param parent 父布局
	 * @param item 数据源
	 */
	private void handleSocialItem(int position, View view, ViewGroup parent,
			Social item) {

		FrameLayout bgLayout = (FrameLayout) view.findViewById(R.id.dync_bg_image);
		ImageView bgImage = (ImageView) view.findViewById(R.id.uer_bg_image);
		TextView nameText = (TextView) view.findViewById(R.id.title_text);
		LinearLayout accountsLayout = (LinearLayout) view.findViewById(R.id.accounts_layout);
		
		mActivity.displayImage(bgImage, item.imgUrl, mOptions);
		
		ViewGroup.LayoutParams layoutParams = bgLayout.getLayoutParams();
		DisplayMetrics dm = DisplayUtils.getDisplayMetrics(mActivity);
		layoutParams.width = dm.widthPixels;
		// Keeps a 640:310 aspect ratio using integer division; for example, a 1080 px wide screen
		// gives 1080*310/640 = 523 px.
		layoutParams.height = dm.widthPixels * 310 / 640;
		bgLayout.setLayoutParams(layoutParams);
		
		layoutParams = bgImage.getLayoutParams();
		layoutParams.width = dm.widthPixels;
		layoutParams.height = dm.widthPixels * 310 / 640;
		bgImage.setLayoutParams(layoutParams);
		
		nameText.setText(item.artistName);
		
		// The item view may be recycled from another artist, so old account rows are removed first
		// to stop them piling up.
		accountsLayout.removeAllViews();
		int size = ListUtils.getSize(item.accounts);
		LayoutInflater li = mActivity.getLayoutInflater();
		String defPackage = mActivity.getPackageName();
		String[] iconAndName;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < size; i++) {

			Account account = item.accounts.get(i);
			// Types of 0 or below have no entry to show and are only logged; the type must also be
			// a valid index into mAccountArray.
			if (account.type > 0) {
				RelativeLayout accountLayout = (RelativeLayout) li.inflate(R.layout.layout_account_item_new, null);
				
				TextView titleText = (TextView) accountLayout.findViewById(R.id.title_text);
				TextView countText = (TextView) accountLayout.findViewById(R.id.count_text);
				ImageView accountImage = (ImageView) accountLayout.findViewById(R.id.round_icon);
				
				iconAndName = mAccountArray[account.type].split(":");
				String iconName = iconAndName[0];
				String name = iconAndName[1];
				// getIdentifier returns 0 when no drawable has that name.
				int resId = mActivity.getResources().getIdentifier(iconName, "drawable",
						defPackage);

				accountImage.setImageResource(resId);
				titleText.setText(name);
				// Counts of 10 or more show "9+", so 12 shows "9+", 3 shows "3", and 0 hides the
				// badge on the next line.
				countText.setText(account.update>=10?"9+":String.format("%1$d", account.update));
				countText.setVisibility(account.update == 0 ? View.GONE : View.VISIBLE);

				// The tag carries the Account itself so the click listener can clear its count in
				// place.
				SocialTag socialTag = new SocialTag(name, account.type, account.accountId, item.artistId);
				socialTag.account = account;
				accountLayout.setTag(socialTag);
				accountLayout.setOnClickListener(mAccountClickListener);
				accountsLayout.addView(accountLayout, lp);
			}else {
				LogUtils.logE(TAG, item.toString(),null);
			}
		}

		View spacer = new View(mActivity);
		spacer.setBackgroundColor(Color.parseColor("#f2f2f2"));
		// The height of 20 is in pixels, because LayoutParams takes raw pixel sizes.
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
		accountsLayout.addView(spacer,spacerParams);
	}

	/**
	 * Set by pull before each load and read by updateContent when the response arrives.
	 */
	private boolean mPullDownOrUp = true;
	
	private void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		updateSocialList();
	}

	/**
	 * Passes the data that a clicked account row needs to mAccountClickListener through the view
	 * tag.
	 */
	class SocialTag {
		public int type;
		public String name;
		public String accountId;
		public long artistId;
		public Account account;

		public SocialTag(String name, int type, String accountId, long artistId) {
			this.name = name;
			this.type = type;
			this.accountId = accountId;
			this.artistId = artistId;
		}
	}
}
