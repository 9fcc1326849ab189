/*
 * Shows one memorial-day record as a pull-to-refresh list of typed rows, with a bottom bar for
 * commenting, sharing, collecting and sending a blessing. onCreate wires the views and the
 * response handlers, then requests the record. The detail handler turns the response into
 * DataHolder rows and refreshes the adapter, and ViewHolder inflates and binds each row by its
 * type. The wish and collect state lives in mIsWished and mIsCollect, which both the floating bar
 * and the in-list tab row read. The share link starts as a long link and is replaced by a
 * shortened one when that request returns.
 */
package cn.renrodex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.sina.SinaRequest;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.timeline.model.BaseDetail;
import cn.renrodex.api.timeline.model.BaseDetailPic;
import cn.renrodex.api.timeline.model.BaseDetailVideo;
import cn.renrodex.api.timeline.response.BaseDetailResponse;
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.OperationUtil;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.utils.ShareUtil;
import cn.renrodex.utils.TLDialogUtil;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemorialDayDetailActivity extends ModelActivity {

	private static final String TAG = MemorialDayDetailActivity.class
			.getSimpleName();

	/**
	 * Each handler is built in initRequest and must exist before the matching request is sent.
	 */
	private AsyncHttpResponseHandler mGetMemoryHandler;
	private AsyncHttpResponseHandler mCollectHandler;
	private AsyncHttpResponseHandler mSaveBlessHandler;
	private AsyncHttpResponseHandler mShortUrlHandler;

	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final SinaRequest mSinaRequest = new SinaRequest();
	private TextView mDateTitle;

	/**
	 * Id of the record being shown, read from the launching intent and reused in every request and
	 * in the share link.
	 */
	private long mMemoryId;
	/**
	 * 1 means a blessing was already sent or collected; any other value counts as not.
	 */
	private int mIsWished;
	private int mIsCollect;

	private BaseDetail mBaseDetail;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private SampleAdapter<DataHolder> mAdapter;
	/**
	 * Backing list for mAdapter; the index of each row is its position in the ListView.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

	private ImageView mCommentBtn, mShareBtn;
	private ImageView mWishBtn;
	private ImageView mCollectBtn;

	private final ShareUtil mShareUtil = new ShareUtil();
	private String mShareTitle, mShareContent, mShareLink;
	private LinearLayout mTabView;

	private final Context mContext = this;

	/**
	 * initViews and initRequest must run before update(), because the detail handler touches
	 * mPullRefreshListView and mAdapter. initTabView can come after, since the response is only
	 * delivered after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial_day_detail);
		initIntent();
		initTitle();
		initViews();
		initRequest();
		update();
		initTabView();
	}

	/**
	 * Passes the result on to the share manager so that a share sign-in flow started from this
	 * screen can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMPlateManger share = new UMPlateManger();
		share.shareSSOHandler(requestCode, resultCode, data);
	}

	/**
	 * getLong returns 0 when "typeId" is absent, so a missing extra requests record 0.
	 */
	private void initIntent() {
		final Bundle extras = getIntent().getExtras();
		mMemoryId = extras.getLong("typeId");
	}

	private void initTitle() {
		mDateTitle = CompactUtils.getTitleText(this);
		TextView rightBtnText = CompactUtils.getRightButtonText(this);
		rightBtnText.setVisibility(View.GONE);
	}

	/**
	 * Stores the blessing state and swaps the floating bar's icon; the in-list tab row picks up
	 * the same state on its next bind.
	 */
	private void initWish(int wished) {
		mIsWished = wished;
		mWishBtn.setImageResource(wished == 1 ? R.drawable.timeline_wished_icon
				: R.drawable.timeline_wish_icon);
	}

	private void initCollect(int collect) {
		mIsCollect = collect;
		mCollectBtn
				.setImageResource(collect == 1 ? R.drawable.mt_icon_like_s
						: R.drawable.mt_icon_like_n);
	}

	private String mShareImageUrl = "http://images.example/renrodex/logo/app/peiban.png";

	/**
	 * Fills the share sheet from the fields set in update(BaseDetailResponse), then reports a
	 * share event for this record with type code 9.
	 */
	private void initShare() {
		mShareUtil.initShare(this);
		mShareUtil.mRenrodexName = this.mRenrodexName;
		mShareUtil.setShareConent(this, mShareTitle, mShareContent,
				mShareImageUrl, mShareLink);
		mShareUtil.getInstance().startShare(this);

		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("sourceId", mMemoryId);
		arg.put("type", 9);
		OperationUtil.postEvent(arg);
	}

	/**
	 * Builds the four response handlers; each one updates shared fields and views on success.
	 */
	private void initRequest() {
		mGetMemoryHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				// A successful parse replaces the whole row list through
				// update(BaseDetailResponse).
				final BaseDetailResponse response = GsonUtils.fromJson(content,
						BaseDetailResponse.class);
				update(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh spinner whether the request succeeded or failed.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int errorCode) {
				super.onFailure(errorCode);
				CompactUtils.setEmptyView(MemorialDayDetailActivity.this,
						mPullRefreshListView, errorCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(MemorialDayDetailActivity.this,
						mPullRefreshListView, statusCode);
			}
		};
		mSaveBlessHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					String blessCount = object.optString("data");
					// Captures the state before the send, so the dialog can tell a first blessing
					// from a repeat; the state is then forced to 1 either way.
					boolean wished = mIsWished == 1;
					mIsWished = 1;
					initWish(mIsWished);
					TLDialogUtil.showTimeLineWishDialog(
							MemorialDayDetailActivity.this, blessCount, wished);
					// Redraws the list so the in-list tab row shows the new wish icon.
					mAdapter.notifyDataSetChanged();
					OperationUtil.postEvent();
				} catch (JSONException e) {
					LogUtils.logE(TAG, "blessCount", e);
				}
			}

			@Override
			public void onFailure(int errorCode, String content) {
				// error 109 is handled the same way as a success
				if (errorCode == 109) {
					// Passing the error body to onSuccess means it must carry the same "data"
					// field as a normal reply.
					onSuccess(content);
				}
			}
		};
		mCollectHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String response) {
				// Flips the local state rather than reading it from the reply, which matches the
				// value the click listener sent as long as no other toggle lands in between.
				mIsCollect = mIsCollect == 0 ? 1 : 0;
				initCollect(mIsCollect);
				// Shows one of two toasts depending on whether the record is now collected.
				ToastUtils.show(mContext, mIsCollect == 1 ? "收藏成功" : "取消收藏");
				mAdapter.notifyDataSetChanged();
				OperationUtil.postEvent();
			}
		};

		// Handles the URL-shortening reply; only the raw-bytes callback does any work.
		mShortUrlHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = StringUtils.byteArray2String(responseBody);
				try {
					JSONArray array = new JSONArray(res);
					// If the array is empty, optJSONObject returns null and the next line throws;
					// the catch below logs it and mShareLink keeps the long link.
					JSONObject object = array.optJSONObject(0);
					// Replaces the long link only after this reply arrives; a share started
					// earlier uses the long link.
					mShareLink = object.optString("url_short");
				} catch (Exception e) {
					LogUtils.logE(TAG, "ShortUrl", e);
				}

			}

			@Override
			public void onFailure(int error) {
				super.onFailure(error);
			}
		};

	}

	/**
	 * Floating bottom bar that repeats the in-list tab row; both send clicks to
	 * mTabOnClickListener.
	 */
	private void initTabView() {
		mTabView = (LinearLayout) findViewById(R.id.layout_bottom_tabbar);
		mTabView.setBackgroundColor(Color.rgb(23, 28, 39));
		mCommentBtn = (ImageView) findViewById(R.id.comment_button);
		mShareBtn = (ImageView) findViewById(R.id.share_button);
		mCollectBtn = (ImageView) findViewById(R.id.like_button);
		mWishBtn = (ImageView) findViewById(R.id.location_button);
		mWishBtn.setImageResource(R.drawable.timeline_wish_icon);

		mCommentBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
		mShareBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
		mCollectBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
		mWishBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);

		// Tags hold the state as it is at this point, which is before any response has set it.
		mWishBtn.setTag(mIsWished);
		mCollectBtn.setTag(mIsCollect);

		mCommentBtn.setOnClickListener(mTabOnClickListener);
		mShareBtn.setOnClickListener(mTabOnClickListener);
		mCollectBtn.setOnClickListener(mTabOnClickListener);
		mWishBtn.setOnClickListener(mTabOnClickListener);
	}

	private void initViews() {
		// One adapter serves six row layouts; the view type is the DataHolder type, so recycled
		// views are only reused for rows of the same type.
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				// Must stay equal to the number of row types, 0 to 5, that
				// update(BaseDetailResponse) and ViewHolder know.
				return 6;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final int viewType = getItemViewType(position);
				ViewHolder holder;
				// A new view is built only when none is recycled; otherwise the holder stored as
				// the view's tag is reused and rebound.
				if (convertView == null) {
					holder = new ViewHolder(viewType);
					convertView = holder.mConvertView;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.handleView(position, convertView, parent);
				return convertView;
			}

		};
		initPullRefreshListView();
	}

	private void initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is enabled, so refreshes normally go through onPullDownToRefresh and
		// clear the list first.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Tells update(BaseDetailResponse) whether to clear the rows before
						// rebuilding them.
						mPullDownOrUp = true;
						update();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullDownOrUp = false;
						update();
					}

				});
		mPullRefreshListView.setOnScrollListener(mOnScrollListener);
		mActualListView = mPullRefreshListView.getRefreshableView();
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * Requests the detail with type code 9; the reply goes to mGetMemoryHandler.
	 */
	private void update() {
		mTimeLineRequest.getTypeDetail(mContext, mLoginKey, 9, mMemoryId,
				mGetMemoryHandler);
	}

	/**
	 * Asks the short-URL service to shorten longUrl; the result lands in mShareLink through
	 * mShortUrlHandler.
	 */
	public void update(final String longUrl) {
		mSinaRequest.shortUrl(this, longUrl, mShortUrlHandler);
	}

	/**
	 * True for pull-down and the first load, false for pull-up; when false the rows are appended
	 * to the old ones.
	 */
	private boolean mPullDownOrUp = true;

	/**
	 * Rebuilds the rows in a fixed order: header image, tab row, title, optional pictures,
	 * optional video, then content. For example, a record with pictures and no videos gives five
	 * rows of types 0, 1, 2, 3 and 5.
	 */
	private void update(BaseDetailResponse response) {
		mBaseDetail = response.data;
		mDateTitle.setText(TimeUtils.getDate(mBaseDetail.publisTime));

		// Only this statement depends on the flag; the blocks below always run and add a full set
		// of rows.
		if (mPullDownOrUp)
			mDataList.clear();
		{
			DataHolder holder = new DataHolder(0);
			holder.mHeaderBg = mBaseDetail.logoUrl;
			mDataList.add(holder);
		}
		{
			DataHolder holder = new DataHolder(1);
			// The server's collect and bless flags become the shared state that both the floating
			// bar and the tab row show.
			mIsCollect = mBaseDetail.isCollect;
			mIsWished = mBaseDetail.ynBless;
			initCollect(mIsCollect);
			initWish(mIsWished);
			mDataList.add(holder);
		}
		{
			DataHolder holder = new DataHolder(2);
			holder.mTitle = mBaseDetail.title;
			mDataList.add(holder);
		}
		// ListUtils.getSize is used so that a null picture list counts as empty and adds no row.
		if (ListUtils.getSize(mBaseDetail.picList) > 0) {
			DataHolder holder = new DataHolder(3);
			holder.mPicList = mBaseDetail.picList;
			mDataList.add(holder);
		}
		if (ListUtils.getSize(mBaseDetail.videoList) > 0) {
			DataHolder holder = new DataHolder(4);
			holder.mTitle = mBaseDetail.title;
			holder.mVideoList = mBaseDetail.videoList;
			mDataList.add(holder);
		}
		{
			DataHolder holder = new DataHolder(5);
			holder.mContent = mBaseDetail.content;
			mDataList.add(holder);
		}
		mAdapter.notifyDataSetChanged();

		mShareTitle = mBaseDetail.title;
		mShareContent = mBaseDetail.content;
		// Uses the first picture for the share image; with no pictures the previous image URL is
		// kept.
		mShareImageUrl = ListUtils.getSize(mBaseDetail.picList) > 0 ? mBaseDetail.picList
				.get(0).imgUrl : mShareImageUrl;
		// The link is made of the code 8, the user id and the record id; for user 5 and record 42
		// its path ends in 8/5/42/.
		mShareLink = String.format(
				"http://share.example/peiban/share/%1$d/%2$d/%3$d/", 8,
				mRenrodexId, mMemoryId);
		// Starts shortening at once, so the short link is normally ready before the share button
		// is pressed.
		update(mShareLink);
	}

	/**
	 * Data for one list row; mType picks the layout and only the fields that type uses are set.
	 */
	class DataHolder {
		int mType;
		String mHeaderBg;
		String mTitle, mContent, mPublisTime;
		List<BaseDetailPic> mPicList;
		List<BaseDetailVideo> mVideoList;

		public DataHolder(int type) {
			mType = type;
		}
	}

	/**
	 * Opens the photo viewer on every picture of the record, starting at the tapped one.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Intent intent = new Intent(MemorialDayDetailActivity.this,
					PhotoActivity.class);
			final Photos photos = new Photos();
			final List<String> imgs = new ArrayList<String>();
			final int size = ListUtils.getSize(mBaseDetail.picList);
			for (int i = 0; i < size; i++)
				imgs.add(mBaseDetail.picList.get(i).imgUrl);
			photos.fillImgs(imgs);
			intent.putExtra("photos", photos);
			// The position in the horizontal list equals the index in picList, since that list's
			// adapter is built from the same list.
			intent.putExtra("index", position);
			startActivity(intent);
		}
	};

	/**
	 * Play button handler; the button's tag is the video row's DataHolder, set when the row is
	 * bound.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final DataHolder holder = (DataHolder) v.getTag();
			// Only the first video of the record is played.
			final BaseDetailVideo video = holder.mVideoList.get(0);
			Intent intent = new Intent(MemorialDayDetailActivity.this,
					VideoWebActivity.class);
			intent.putExtra("title", holder.mTitle);
			intent.putExtra("url", video.videoUrl);
			startActivity(intent);
		}
	};

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Same as firstVisibleItem >= 2: the floating bar shows only once the rows above and
			// including the in-list tab row have scrolled off, so the two bars are not shown
			// together.
			if (firstVisibleItem > 0 && firstVisibleItem != 1) {
				mTabView.setVisibility(View.VISIBLE);
			} else {
				mTabView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by the floating bar and the in-list tab row, since both use the same button ids.
	 */
	private final View.OnClickListener mTabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.like_button: {
				// Sends the opposite of the current state; mIsCollect changes only when
				// mCollectHandler reports success.
				int collect = mIsCollect == 1 ? 0 : 1;
				mTimeLineRequest.collectTime(mContext, mLoginKey, mRenrodexId,
						mMemoryId, 9, collect, mCollectHandler);
			}
				break;
			case R.id.comment_button:
				final Intent intent = new Intent(MemorialDayDetailActivity.this,
						MemorialDayCommentActivity.class);
				intent.putExtra("type", 9);
				intent.putExtra("typeId", mMemoryId);
				startActivity(intent);
				break;
			case R.id.share_button:
				initShare();
				break;
			case R.id.location_button:
				// Each press sends a blessing request; the handler sets the state to 1 and the
				// dialog is told whether one had been sent before.
				mTimeLineRequest.saveBless(mContext, mLoginKey, mMemoryId,
						mSaveBlessHandler);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the views of one row; built once for a view type and stored as that view's tag for
	 * reuse.
	 */
	class ViewHolder {

		ImageView mHeaderBg;
		ImageView mCommentBtn, mShareBtn;
		ImageView mWishBtn, mCollectBtn;
		TextView mTitle, mContent;
		ImageView mVideoImage, mVideoPlay;

		HListView mImageListView;

		View mConvertView;

		/**
		 * The type must be 0 to 5, since every case sets mConvertView before it is tagged below.
		 */
		public ViewHolder(int type) {
			switch (type) {
			case 0:
				createMemorialDayLogo();
				break;
			case 1:
				createMemorialDayTab();
				break;
			case 2:
				createMemorialDayTitle();
				break;
			case 3:
				createMemorialDayImages();
				break;
			case 4:
				createMemorialDayVideo();
				break;
			case 5:
				createMemorialDayContent();
				break;
			default:
				break;
			}
			mConvertView.setTag(this);
		}

		private void createMemorialDayLogo() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Header height is width times 31/64 in integer math; a 1080-pixel-wide screen gives
			// 33480 / 64, which is 523.
			params.height = DisplayUtils
					.getDisplayMetrics(MemorialDayDetailActivity.this).widthPixels * 31 / 64;
			mConvertView = inflater.inflate(
					R.layout.layout_timeline_memorial_header, null);
			mConvertView.setLayoutParams(params);
			mConvertView.setBackgroundColor(Color.BLACK);
			mHeaderBg = (ImageView) mConvertView.findViewById(R.id.header_bg);
		}

		private void createMemorialDayTab() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Inflates the same bar layout as the floating bar, so the ids and click handling
			// match.
			mConvertView = inflater.inflate(R.layout.layout_bottom_tabbar, null);
			mConvertView.setLayoutParams(params);
			mConvertView.setBackgroundColor(Color.rgb(23, 28, 39));
			mCommentBtn = (ImageView) mConvertView
					.findViewById(R.id.comment_button);
			mShareBtn = (ImageView) mConvertView.findViewById(R.id.share_button);
			mCollectBtn = (ImageView) mConvertView.findViewById(R.id.like_button);
			mWishBtn = (ImageView) mConvertView.findViewById(R.id.location_button);
			mWishBtn.setImageResource(R.drawable.timeline_wish_icon);

			mCommentBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
			mShareBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
			mCollectBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);
			mWishBtn.setBackgroundResource(R.drawable.timeline_clicked_bg);

			mCommentBtn.setOnClickListener(mTabOnClickListener);
			mShareBtn.setOnClickListener(mTabOnClickListener);
			mCollectBtn.setOnClickListener(mTabOnClickListener);
			mWishBtn.setOnClickListener(mTabOnClickListener);
		}

		private void createMemorialDayTitle() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_time_concert_title,
					null);
			mConvertView.setLayoutParams(params);
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			// Long titles are cut to three lines with an ellipsis at the end.
			mTitle.setMaxLines(3);
			mTitle.setEllipsize(TextUtils.TruncateAt.END);

			final View timeText = mConvertView.findViewById(R.id.time_text);
			timeText.setVisibility(View.GONE);
			final View addressText = mConvertView.findViewById(R.id.address_text);
			addressText.setVisibility(View.GONE);
		}

		private void createMemorialDayImages() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
							.dpToPxInt(MemorialDayDetailActivity.this, 150.0F));
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_images, null);
			mConvertView.setLayoutParams(params);
			mImageListView = (HListView) mConvertView
					.findViewById(R.id.h_listview);
			mImageListView.setBackgroundColor(Color.BLACK);
			// Set once per view; the listener reads mBaseDetail when clicked, so it follows
			// whatever record was loaded last.
			mImageListView.setOnItemClickListener(mOnItemClickListener);
		}

		private void createMemorialDayVideo() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
							.dpToPxInt(MemorialDayDetailActivity.this, 180.0F));
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_video, null);
			mConvertView.setLayoutParams(params);
			mVideoImage = (ImageView) mConvertView
					.findViewById(R.id.video_image);
			mVideoImage.setBackgroundColor(Color.BLACK);

			mVideoPlay = (ImageView) mConvertView.findViewById(R.id.play_image);
			// The tag that says which row to play is set in handleMemorialDayVideo on each bind.
			mVideoPlay.setOnClickListener(mOnClickListener);
		}

		private void createMemorialDayContent() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_content, null);
			mConvertView.setLayoutParams(params);
			mContent = (TextView) mConvertView.findViewById(R.id.content_text);
			mContent.setTextSize(13.0F);
		}

		private void handleMemorialDayLogo(DataHolder holder) {
			displayImage(mHeaderBg, holder.mHeaderBg, mOptions);
		}

		private void handleMemorialDayTab(DataHolder holder) {
			// Reads the activity's shared state, not the DataHolder, so notifyDataSetChanged is
			// enough to refresh these icons.
			mWishBtn.setImageResource(mIsWished == 1 ? R.drawable.timeline_wished_icon
					: R.drawable.timeline_wish_icon);
			mCollectBtn
					.setImageResource(mIsCollect == 1 ? R.drawable.mt_icon_like_s
							: R.drawable.mt_icon_like_n);
		}

		private void handleMemorialDayTitle(DataHolder holder) {
			mTitle.setText(holder.mTitle);
		}

		private void handleMemorialDayImages(DataHolder holder) {
			final List<BaseDetailPic> imageList = holder.mPicList;
			// A new adapter is made on each bind, so a recycled row always shows the pictures of
			// the row now being bound.
			mImageListView
					.setAdapter(new SampleAdapter<BaseDetailPic>(
							MemorialDayDetailActivity.this,
							R.layout.layout_hlist_item, imageList) {
						@Override
						public void onGetView(int position, View convertView,
								ViewGroup parent) {
							super.onGetView(position, convertView, parent);
							ImageView icon = (ImageView) convertView
									.findViewById(R.id.h_image);
							displayImage(icon,
									imageList.get(position).imgUrl, mOptions);
						}
					});
		}

		private void handleMemorialDayVideo(DataHolder holder) {
			displayImage(mVideoImage, holder.mVideoList.get(0).videoLogoUrl,
					mOptions);
			// Binds the row's data to the play button so mOnClickListener knows which video to
			// start.
			mVideoPlay.setTag(holder);
		}

		private void handleMemorialDayContent(DataHolder holder) {
			mContent.setText(holder.mContent);
		}

		/**
		 * Rebinds a built or recycled view; the row at this position has the same type as the
		 * holder, because the adapter reuses views by type.
		 */
		public void handleView(int position, View convertView, ViewGroup parent) {
			final DataHolder holder = mDataList.get(position);
			switch (holder.mType) {
			case 0:
				handleMemorialDayLogo(holder);
				break;
			case 1:
				handleMemorialDayTab(holder);
				break;
			case 2:
				handleMemorialDayTitle(holder);
				break;
			case 3:
				handleMemorialDayImages(holder);
				break;
			case 4:
				handleMemorialDayVideo(holder);
				break;
			case 5:
				handleMemorialDayContent(holder);
				break;
			default:
				break;
			}
		}

	}
}
