/*
 * Shows the details of one concert. onCreate reads the concert id, builds the response handlers
 * and the row adapter, finds the views, and requests the detail. When the response arrives,
 * update(ConcertModelResponse) stores mConcert, prepares the share text, sets the cover image and
 * button icons, and appends rows that the adapter draws through ViewHolder by type. A cover layout
 * and a panel layout each carry like, location, comment, share and drawer buttons, all routed to
 * the same onClick, and the paired like and location icons are kept in step. Until mConcert is
 * loaded, clicks do nothing.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.concert.ConcertRequest;
import cn.renrodex.api.concert.response.ConcertModelResponse;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.timeline.model.BaseDetailPic;
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.OperationUtil;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.utils.ShareUtil;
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

public class ConcertActivity extends ModelActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = ConcertActivity.class.getSimpleName();

	private final ConcertRequest mConcertRequest = new ConcertRequest();
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final ShareUtil mShareUtil = new ShareUtil();

	private PullToRefreshListView mPullRefreshListView;
	private SampleAdapter<DataHolder> mAdapter;
	private ViewGroup mCoverLayout;
	private ImageView mCoverImage;
	private ViewGroup mConcertLayout;
	private ViewGroup mBottomLayout;
	private View mDrawerButton;
	private ImageView mLikeButton;
	private ImageView mLocationButton;
	private ImageView mConcertLikeButton;
	private ImageView mConcertLocationButton;

	private Concert mConcert;

	private long mConcertId;

	private final List<DataHolder> mDataHolders = new ArrayList<DataHolder>();
	/**
	 * Ends the pull-to-refresh animation on the main thread; refreshComplete posts a delayed
	 * message here rather than calling onRefreshComplete directly.
	 */
	private final Handler mRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
		};
	};

	private AsyncHttpResponseHandler mConcertDetailHandler;
	private AsyncHttpResponseHandler mConcertActionHandler;
	/**
	 * Share image used when the concert has no pictures; update replaces it with the first
	 * picture's URL.
	 */
	private String mShareImageUrl = "http://img.example/renrodex/logo/app/peiban.png";
	private String mShareLink;
	private String mShareContent;
	private String mShareTitle;
	private boolean mPullDownOrUp = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concerts);
		initIntent();
		initModels();
		initViews();
		update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also passed to shareSSOHandler on a new UMPlateManger, after
		// the normal handling.
		new UMPlateManger().shareSSOHandler(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Until the detail response sets mConcert, every button here is ignored, including the
		// drawer toggle.
		if (mConcert == null) {
			return;
		}

		switch (view.getId()) {
		case R.id.drawer_button:
			// Switches between the expanded concert panel and the cover's bottom bar; the drawer
			// button found at activity level is shown only while the panel is hidden.
			if (mConcertLayout.getVisibility() == View.VISIBLE) {
				mConcertLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mDrawerButton.setVisibility(View.VISIBLE);
			} else {
				mConcertLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);
				mDrawerButton.setVisibility(View.GONE);
			}

			break;
		// The share, like, location and comment branches dereference mConcert, which the check
		// above ensures has loaded.
		case R.id.share_button:

			// Posts an operation event with the concert id and type 1 before opening the share
			// sheet.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sourceId", mConcert.concertId);
			map.put("type", 1);
			OperationUtil.postEvent(map);

			mShareUtil.initShare(this);
			mShareUtil.mRenrodexName = mRenrodexName;
			mShareUtil.setShareConent(this, mShareTitle, mShareContent,
					mShareImageUrl, mShareLink);
			mShareUtil.getInstance().startShare(this);
			break;

		case R.id.like_button:
			// The collect flag is flipped locally and the toast shown before the request is sent,
			// without waiting for the server. The new value (1 to collect, 0 to uncollect) is what
			// collectTime sends.
			if (mConcert.ynCollect == 0) {
				mConcert.ynCollect = 1;
				ToastUtils.show(this, "收藏成功");
			} else {
				mConcert.ynCollect = 0;
				ToastUtils.show(this, "取消收藏");
			}
			mTimeLineRequest.collectTime(this, mLoginKey, mRenrodexId,
					mConcert.concertId, 1, mConcert.ynCollect,
					mConcertActionHandler);
			// Both the cover and panel like icons get the same image so the two layouts agree.
			mLikeButton
					.setImageResource(mConcert.ynCollect == 1 ? R.drawable.mt_icon_like_s
							: R.drawable.mt_icon_like_n);
			mConcertLikeButton
					.setImageResource(mConcert.ynCollect == 1 ? R.drawable.mt_icon_like_s
							: R.drawable.mt_icon_like_n);
			break;
		case R.id.location_button:
			// Going is one-way here. A value of 0 becomes 1, both icons update, and the request is
			// sent; when the value is already 1, only a toast appears and no request is made.
			if (mConcert.ynGone == 0) {
				mConcert.ynGone = 1;
				mLocationButton
						.setImageResource(mConcert.ynGone == 1 ? R.drawable.mt_icon_location_s
								: R.drawable.mt_icon_location_n);
				mConcertLocationButton
						.setImageResource(mConcert.ynGone == 1 ? R.drawable.mt_icon_location_s
								: R.drawable.mt_icon_location_n);
				mConcertRequest.gone(this, mLoginKey, mRenrodexId,
						mConcert.concertId, mConcertActionHandler);
			} else {
				ToastUtils.show(this, "我去过");
			}

			break;
		case R.id.comment_button:
			// Passes "type" 1 and the concert id under "typeId", the same keys that
			// CommentsActivity.initIntent reads.
			intent = new Intent(this, MemorialDayCommentActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("typeId", mConcert.concertId);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Called by the horizontal picture strip. It gathers every picture URL into a Photos
		// object and passes the tapped position as "index".
		Intent intent = new Intent(this, PhotoActivity.class);
		Photos photos = new Photos();
		List<String> lisString = new ArrayList<String>();
		int size = ListUtils.getSize(mConcert.picList);
		for (int i = 0; i < size; i++) {
			lisString.add(mConcert.picList.get(i).imgUrl);
		}
		photos.fillImgs(lisString);
		intent.putExtra("photos", photos);
		intent.putExtra("index", position);
		startActivity(intent);
	}

	private void initIntent() {
		// Defaults to concert 1 when the launcher passes no "concert_id".
		mConcertId = getIntent().getLongExtra("concert_id", 1l);
	}

	private void initModels() {
		// Parses the detail JSON into a ConcertModelResponse and hands it to update. The refresh
		// indicator is cleared in onFinish, not in onSuccess.
		mConcertDetailHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String data) {
				update(GsonUtils.fromJson(data, ConcertModelResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				refreshComplete();
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
			}
		};

		// Shared by the collect and gone requests. On success it only posts an event with no
		// arguments, because the button icons were already changed locally.
		mConcertActionHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String data) {
				OperationUtil.postEvent();
			}

		};

		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataHolders) {

			@Override
			public int getViewTypeCount() {
				// Must cover the row types 0 to 3 created in update, since getItemViewType returns
				// DataHolder.mType directly.
				return 4;
			};

			@Override
			public int getItemViewType(int position) {
				DataHolder dataHolder = mDataHolders.get(position);
				return dataHolder.mType;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder holder = null;
				// ListView hands back a recycled convertView only for the same view type, so the
				// ViewHolder in its tag already has the right child views for this row.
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
	}

	private void initViews() {
		CompactUtils.getTitleText(this).setText("演唱会");

		mCoverLayout = (ViewGroup) findViewById(R.id.cover_layout);
		mCoverImage = (ImageView) mCoverLayout.findViewById(R.id.cover_image);
		mBottomLayout = (ViewGroup) mCoverLayout
				.findViewById(R.id.bottom_layout);
		mLikeButton = (ImageView) mCoverLayout.findViewById(R.id.like_button);
		mLocationButton = (ImageView) mCoverLayout
				.findViewById(R.id.location_button);

		// Found through the activity rather than through either layout; the panel's own drawer
		// button is wired separately below.
		mDrawerButton = findViewById(R.id.drawer_button);
		mDrawerButton.setOnClickListener(this);
		mCoverLayout.findViewById(R.id.comment_button).setOnClickListener(this);
		mCoverLayout.findViewById(R.id.share_button).setOnClickListener(this);
		mLikeButton.setOnClickListener(this);
		mLocationButton.setOnClickListener(this);

		// conncert_layout is the panel. Its like, location, drawer, comment and share buttons use
		// the same ids as the cover's, so each is looked up inside its own layout.
		mConcertLayout = (ViewGroup) findViewById(R.id.conncert_layout);
		mConcertLikeButton = (ImageView) mConcertLayout
				.findViewById(R.id.like_button);
		mConcertLocationButton = (ImageView) mConcertLayout
				.findViewById(R.id.location_button);
		mConcertLayout.findViewById(R.id.drawer_button)
				.setOnClickListener(this);
		mConcertLayout.findViewById(R.id.comment_button).setOnClickListener(
				this);
		mConcertLayout.findViewById(R.id.share_button).setOnClickListener(this);
		mConcertLikeButton.setOnClickListener(this);
		mConcertLocationButton.setOnClickListener(this);

		initPullToRefresh(mConcertLayout);
	}

	private void initPullToRefresh(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		// DISABLED turns off both pull gestures, so the list is filled by the detail response
		// rather than by pulling.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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

		mPullRefreshListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						// the list view's header takes position 0
						DataHolder dataHolder = mDataHolders.get(position - 1);
						// Only the video row reacts. It opens the first video's URL in
						// VideoWebActivity and passes the concert title.
						if (dataHolder.mType == 2) {
							Intent intent = new Intent(ConcertActivity.this,
									VideoWebActivity.class);
							intent.putExtra("title", mConcert.title);
							intent.putExtra("url",
									mConcert.videoList.get(0).videoUrl);
							startActivity(intent);
						}
					}
				});

		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void update() {
		// Runs asynchronously; the result reaches update(ConcertModelResponse) through
		// mConcertDetailHandler.
		mConcertRequest.concertDetail(this, mLoginKey, mConcertId,
				mConcertDetailHandler);
	}

	private void update(ConcertModelResponse baseModelResponse) {
		mConcert = baseModelResponse.getData();
		mShareTitle = mConcert.title;
		// This reads the picture count with ListUtils.getSize, like the checks below.
		mShareImageUrl = ListUtils.getSize(mConcert.picList) > 0 ? mConcert.picList.get(0).imgUrl
				: mShareImageUrl;
		mShareContent = mConcert.content;
		// Builds the share URL from a type of 3, the renrodex id and the concert id. For example,
		// ids 5 and 7 give ".../3/5/7/".
		mShareLink = String.format(
				"http://share.example/peiban/share/%1$d/%2$d/%3$d/", 3,
				mRenrodexId, mConcert.concertId);
		displayImage(mCoverImage, mConcert.posterLargeUrl, mOptions);
		mLikeButton
				.setImageResource(mConcert.ynCollect == 1 ? R.drawable.mt_icon_like_s
						: R.drawable.mt_icon_like_n);
		mConcertLikeButton
				.setImageResource(mConcert.ynCollect == 1 ? R.drawable.mt_icon_like_s
						: R.drawable.mt_icon_like_n);
		mLocationButton
				.setImageResource(mConcert.ynGone == 1 ? R.drawable.mt_icon_location_s
						: R.drawable.mt_icon_location_n);
		mConcertLocationButton
				.setImageResource(mConcert.ynGone == 1 ? R.drawable.mt_icon_location_s
						: R.drawable.mt_icon_location_n);

		// Rows are appended in display order: title, then pictures only if there are any, then
		// video only if there is one, then content. For example, a concert with pictures and no
		// video gives types 0, 1, 3.
		mDataHolders.add(new DataHolder(0));
		if (ListUtils.getSize(mConcert.picList) > 0) {
			mDataHolders.add(new DataHolder(1));
		}
		if (ListUtils.getSize(mConcert.videoList) > 0) {
			mDataHolders.add(new DataHolder(2));
		}
		mDataHolders.add(new DataHolder(3));

		mAdapter.notifyDataSetChanged();
	}

	private void refreshComplete() {
		// Waits 100 ms before completing the refresh; the handler ignores the message code 1.
		mRefreshHandler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Row descriptor that holds only the view type: 0 title, 1 picture strip, 2 video cover, 3
	 * text content.
	 */
	class DataHolder {
		int mType;

		public DataHolder(int type) {
			super();
			mType = type;
		}

	}

	/**
	 * Created once for each new row view and stored as that view's tag. The constructor inflates
	 * the layout for one type, and handleView fills in the data on each getView.
	 */
	class ViewHolder {
		View mConvertView;

		TextView mTitleText;
		TextView mTimeText;
		TextView mAddressText;

		SampleAdapter<BaseDetailPic> mPicAdapter;

		HListView mHListView;

		ImageView mVideoImage;

		TextView mContentText;

		/**
		 * A type outside 0 to 3 leaves mConvertView null, so the setTag call below would throw.
		 */
		public ViewHolder(int type) {
			switch (type) {
			case 0:
				createTitle();
				break;
			case 1:
				createImages();
				break;
			case 2:
				createVideo();
				break;
			case 3:
				createContent();
			}
			mConvertView.setTag(this);
		}

		public void handleView(int position, View convertView,
				ViewGroup container) {
			// Reads the type again from mDataHolders at this position. It matches the type this
			// holder was built for, because the adapter reuses views only within a type.
			DataHolder dataHolder = mDataHolders.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleTitle(dataHolder, position);
				break;
			case 1:
				handleImages(dataHolder, position);
				break;
			case 2:
				handleVideo(dataHolder, position);
				break;
			case 3:
				handleContent(dataHolder, position);
			}
		}

		private void createTitle() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_title, null);
			mConvertView.setLayoutParams(layoutParams);

			mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
			mTimeText = (TextView) mConvertView.findViewById(R.id.time_text);
			mAddressText = (TextView) mConvertView
					.findViewById(R.id.address_text);
		}

		/**
		 * The strip height is fixed at 150 dp converted to pixels. Its adapter is bound to
		 * mConcert.picList here, which is why handleImages has nothing to do.
		 */
		private void createImages() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(ConcertActivity.this, 150));
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_images, null);
			mConvertView.setLayoutParams(layoutParams);

			mHListView = (HListView) mConvertView.findViewById(R.id.h_listview);

			// mConcert is already set at this point, since type 1 rows are added only after the
			// response is stored.
			mPicAdapter = new SampleAdapter<BaseDetailPic>(ConcertActivity.this,
					R.layout.layout_hlist_item, mConcert.picList) {

				@Override
				public void onGetView(int position, View convertView,
						ViewGroup parent) {
					super.onGetView(position, convertView, parent);

					ImageView icon = (ImageView) convertView
							.findViewById(R.id.h_image);
					displayImage(icon, mConcert.picList.get(position).imgUrl,
							mOptions);
				}
			};
			mHListView.setAdapter(mPicAdapter);

			mHListView.setOnItemClickListener(ConcertActivity.this);
		}

		/**
		 * Fixed 180 dp row that shows the video's cover image; taps on it are handled by the
		 * list's item listener.
		 */
		private void createVideo() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(ConcertActivity.this, 180));
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_video, null);
			mConvertView.setLayoutParams(layoutParams);

			mVideoImage = (ImageView) mConvertView
					.findViewById(R.id.video_image);
		}

		private void createContent() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(
					R.layout.layout_time_concert_content, null);
			mConvertView.setLayoutParams(layoutParams);

			mContentText = (TextView) mConvertView
					.findViewById(R.id.content_text);
		}

		private void handleTitle(DataHolder dataHolder, int position) {
			mTitleText.setText(mConcert.title);
			// TimeUtils.getDate formats startTime, which is shown after the 时间： label.
			mTimeText.setText(String.format("时间：%1$s",
					TimeUtils.getDate(mConcert.startTime)));
			mAddressText.setText(String.format("地点：%1$s", mConcert.place));
		}

		private void handleImages(DataHolder dataHolder, int position) {

		}

		private void handleVideo(DataHolder dataHolder, int position) {
			// Only the first video's cover is shown, matching the URL that a tap on this row
			// opens.
			displayImage(mVideoImage, mConcert.videoList.get(0).videoLogoUrl);
		}

		private void handleContent(DataHolder dataHolder, int position) {
			mContentText.setText(mConcert.content);
		}

	}

}
