/*
 * Shows the detail screen for one timeline item, picked by the intent extras "type" and "typeId".
 * onCreate binds the views and list adapter, reads the extras, builds the response handlers and
 * then schedules a delayed detail request. The response fills mDataList with a title row, optional
 * picture and video rows and a content row, and ViewHolder renders each row by its type. The
 * toolbar toggles collection, opens a correction dialog, runs a rotation on the handler passed in
 * the intent, finishes, or shares. Sharing uses the title, content, first picture and a link that
 * is replaced by a shortened URL once the short-URL request succeeds.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import cn.renrodex.rotate3danimation.ITimeLineHandler;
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
import org.json.JSONObject;

/**
 * 演出基础详细信息
 */
public class BaseDetailActivity extends ModelActivity implements
		View.OnClickListener {

	/**
	 * Log tag used when the short-URL response cannot be parsed.
	 */
	private static final String TAG = BaseDetailActivity.class.getSimpleName();

	private TextView mDateTitle;
	private ImageView mColletBtn;
	private ImageView mCorrectionBtn;
	private ImageView mCommentBtn;
	private ImageView mBackHomeBtn;
	private ImageView mShareBtn;

	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final SinaRequest mSinaRequest = new SinaRequest();
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	private final ShareUtil mShareUtil = new ShareUtil();
	private AsyncHttpResponseHandler mShortUrlHandler;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private SampleAdapter<DataHolder> mAdapter;
	private AsyncHttpResponseHandler mGetArtsHandler;
	private BaseDetail mBaseDetail;
	private Dialog mDialog;

	private ITimeLineHandler mTimeLineHandler;
	private AsyncHttpResponseHandler mCollectHandler;
	/**
	 * Collection state: 0 means not collected and any other value means collected; it is set from
	 * the detail response and flipped only after a collect request succeeds.
	 */
	private int mIsCollect = 0;
	private long mTypeId;
	private int mType;
	private String mShareTitle;
	private String mShareContent;
	private String mShareLink;
	/**
	 * True when the latest refresh came from a pull-down; only then does
	 * update(BaseDetailResponse) rebuild the rows and share data.
	 */
	private boolean mPullDownOrUp = true;
	/**
	 * Default share image, replaced by the first picture's URL when the detail has pictures.
	 */
	private String mShareImageUrl = "http://img.example/logo/app/logo.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_detail);
		// initViews must run first because the handlers and the delayed request touch
		// mPullRefreshListView and mAdapter; initIntent must run before update so the request
		// carries mType and mTypeId.
		initViews();
		initIntent();
		initRequest();
		update();
		// The extra must be an ITimeLineHandler, because the comment button calls applyRotation on
		// it.
		mTimeLineHandler = (ITimeLineHandler) getIntent().getExtras()
				.getSerializable("BaseDetailActivity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the activity result to the share SSO handler so that logins started from
		// sharing can finish.
		UMPlateManger mPlateManger = new UMPlateManger();
		mPlateManger.shareSSOHandler(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeline_base_detail_like:
			updateCollect();
			break;
		case R.id.timeline_base_detail_correction:
			// The positive button opens AddCommentActivity with timeLineType 2 plus the current
			// type and source id; both buttons close the dialog through mDialog, which holds the
			// dialog just shown.
			mDialog = TLDialogUtil.showTimeLineDialog(this, "取消", "反馈", "提示",
					"发现该条内容编辑存在错误？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(BaseDetailActivity.this,
									AddCommentActivity.class).putExtra(
									"timeLineType", 2).putExtra("type", mType)
									.putExtra("sourceid", mTypeId));
							mDialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mDialog.dismiss();
						}
					});
			break;
		case R.id.timeline_base_detail_comment:
			mTimeLineHandler.applyRotation(-1, 0, 90);
			break;
		case R.id.timeline_base_detail_back_home:
			finish();
			break;
		case R.id.timeline_base_detail_share:
			initShare();
			break;
		default:
			break;
		}
	}

	private void initIntent() {
		// The intent must carry extras; Bundle getInt and getLong return 0 for a missing key, so a
		// missing id requests item 0.
		mType = getIntent().getExtras().getInt("type");
		mTypeId = getIntent().getExtras().getLong("typeId");
	}

	private void initTitle(String date) {
		mDateTitle.setText(date);
	}

	private void initCollect(int isCollect) {
		// Keeps the state and the icon in step: 0 shows the plain like icon and any other value
		// shows the selected one.
		mIsCollect = isCollect;
		mColletBtn
				.setImageResource(isCollect == 0 ? R.drawable.timeline_base_detail_like_icon
						: R.drawable.timeline_base_detail_like_select_icon);
	}

	private void initShare() {
		// The share helper is set up before the content is given to it, and the share UI starts
		// only after that.
		mShareUtil.initShare(this);
		mShareUtil.mRenrodexName = mRenrodexName;
		mShareUtil.setShareConent(this, mShareTitle, mShareContent,
				mShareImageUrl, mShareLink);
		mShareUtil.getInstance().startShare(this);
		// After opening the share UI, reports the shared item's source id and type as an event.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourceId", mTypeId);
		map.put("type", mType);
		OperationUtil.postEvent(map);
	}

	private void initRequest() {
		// Detail handler: onFinish always ends the refresh indicator, success parses the JSON into
		// BaseDetailResponse and renders it, and both failure overloads replace the list with an
		// empty view chosen by the status code.
		mGetArtsHandler = new BaseResponseHandler(this) {

			@Override
			public void onFinish() {
				super.onFinish();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(String content) {
				BaseDetailResponse mResponse = GsonUtils.fromJson(content,
						BaseDetailResponse.class);
				update(mResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(BaseDetailActivity.this,
						mPullRefreshListView, statusCode);
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				CompactUtils.setEmptyView(BaseDetailActivity.this,
						mPullRefreshListView, statusCode);
			}

		};
		mCollectHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				// The state flips only after the server confirms; for example 0 becomes 1, the
				// icon turns selected and the toast says the item was collected.
				mIsCollect = mIsCollect == 0 ? 1 : 0;
				initCollect(mIsCollect);
				ToastUtils.show(BaseDetailActivity.this,
						mIsCollect == 0 ? "取消收藏" : "收藏成功");
				OperationUtil.postEvent();
			}
		};

		// Short-URL handler: the byte-array success overload reads the body as a JSON array and
		// takes url_short from its first object as the new mShareLink.
		mShortUrlHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = StringUtils.byteArray2String(responseBody);
				try {
					// An empty array yields null here, so the next call throws; the catch only
					// logs, and the long link built in update stays in mShareLink.
					JSONObject j = new JSONArray(str).optJSONObject(0);
					mShareLink = j.optString("url_short");
				} catch (Exception e) {
					LogUtils.logE(TAG, "ShortUrl", e);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
			}
		};
	}
	
	/**
	 * Asks the short-URL service to shorten urlLong; the result arrives later in mShortUrlHandler,
	 * so a share started before then uses the long link.
	 */
	public void update(String urlLong) {
		mSinaRequest.shortUrl(this, urlLong, mShortUrlHandler);
	}

	private void update() {
		// The Handler is tied to the calling thread's looper, so the request is started on the UI
		// thread 500 ms later; each pull-down schedules a new request.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mTimeLineRequest.getTypeDetail(BaseDetailActivity.this,
						mLoginKey, mType, mTypeId, mGetArtsHandler);
			}
		}, 500);
	}

	private void updateCollect() {
		// Sends the opposite of the current state: 0 sends 1 and any other value sends 0, while
		// mIsCollect itself changes only in mCollectHandler.onSuccess.
		int status = mIsCollect == 0 ? 1 : 0;
		mTimeLineRequest.collectTime(this, mLoginKey, mRenrodexId, mTypeId,
				mType, status, mCollectHandler);
	}

	private void update(BaseDetailResponse mResponse) {
		mBaseDetail = mResponse.data;
		if (mPullDownOrUp) {
			// Rows are rebuilt from scratch in a fixed order: title (0), pictures (1) if any,
			// video (2) if any, then content (3). For example, a detail with two pictures and no
			// videos gives three rows of types 0, 1 and 3.
			mDataList.clear();
			initTitle(TimeUtils.getDate(mBaseDetail.publisTime));
			initCollect(mBaseDetail.isCollect);
			DataHolder titleData = new DataHolder(0);
			titleData.mTitle = mBaseDetail.title;
			mDataList.add(titleData);
			if (ListUtils.getSize(mBaseDetail.picList) > 0) {
				DataHolder imagesData = new DataHolder(1);
				imagesData.mPicList = mBaseDetail.picList;
				mDataList.add(imagesData);
			}

			if (ListUtils.getSize(mBaseDetail.videoList) > 0) {
				DataHolder videoData = new DataHolder(2);
				videoData.mTitle = mBaseDetail.title;
				videoData.mVideoList = mBaseDetail.videoList;
				mDataList.add(videoData);
			}

			DataHolder contentData = new DataHolder(3);
			contentData.mContent = mBaseDetail.content;
			mDataList.add(contentData);

			mShareTitle = mBaseDetail.title;
			mShareContent = mBaseDetail.content;
			// ListUtils.getSize is used so that a null or empty picList keeps the current image
			// URL.
			mShareImageUrl = ListUtils.getSize(mBaseDetail.picList) > 0 ? mBaseDetail.picList
					.get(0).imgUrl : mShareImageUrl;
			// Builds the long share link from the mapped type, the user id and the item id; for
			// example mType 1 becomes 3 in the link. It is then sent off to be shortened.
			mShareLink = String.format("http://share.example/share/%1$d/%2$d/%3$d/",
					getType(mType), mRenrodexId, mTypeId);
			update(mShareLink);
		}
		// Notifies the adapter even when the rows were not rebuilt, so the list redraws with its
		// current rows.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 将内容类型转换为分享链接中使用的类型
	 */
	private int getType(int type) {
		// Maps the item type to the type used in the share link; for example 4 gives 9, while 2
		// and any value not listed give 0.
		switch (type) {
		case 1:
			return 3;
		case 3:
			return 6;
		case 4:
			return 9;
		case 5:
			return 7;
		case 6:
			return 10;
		case 7:
			return 12;
		case 8:
			return 5;
		case 9:
			return 8;
		case 10:
			return 11;
		default:
			break;
		}
		return 0;
	}

	private void initViews() {
		mDateTitle = (TextView) findViewById(R.id.timeline_base_detail_title_name);
		mColletBtn = (ImageView) findViewById(R.id.timeline_base_detail_like);
		mCorrectionBtn = (ImageView) findViewById(R.id.timeline_base_detail_correction);
		mCommentBtn = (ImageView) findViewById(R.id.timeline_base_detail_comment);
		mBackHomeBtn = (ImageView) findViewById(R.id.timeline_base_detail_back_home);
		mShareBtn = (ImageView) findViewById(R.id.timeline_base_detail_share);

		mColletBtn.setOnClickListener(this);
		mCorrectionBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mBackHomeBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);

		// The adapter's view type is DataHolder.mType, and the count of 4 covers types 0 to 3, so
		// a recycled view only comes back for a row of the same type; that lets getView reuse the
		// ViewHolder stored in its tag.
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public int getViewTypeCount() {
				return 4;
			}

			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final int type = getItemViewType(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder(type);
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};

		initPullRefreshListView();
	}

	private void initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the start is enabled, and a pull sets the flag before calling update.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
		mActualListView = mPullRefreshListView.getRefreshableView();
		// The adapter is attached to the inner ListView, not to the pull-to-refresh wrapper.
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * Row model: mType picks the layout and the ViewHolder methods, and only the fields used by
	 * that type are filled.
	 */
	class DataHolder {
		String mTitle;
		String mContent;
		List<BaseDetailPic> mPicList;
		List<BaseDetailVideo> mVideoList;
		int mType;

		public DataHolder(int type) {
			mType = type;
		}
	}

	class ViewHolder {
		HListView mImageListView;
		TextView mTitle;
		ImageView mVideoImage;
		ImageView mVideoPlay;
		TextView mContent;
		View mConvertView;
		ImageView mVideoBg;

		/**
		 * Inflates the layout for the row type and stores this holder as the view's tag, where
		 * getView later finds it.
		 */
		public ViewHolder(int viewType) {
			switch (viewType) {
			case 0:
				createBaseDetailTitle();
				break;
			case 1:
				createBaseDetailImages();
				break;
			case 2:
				createBaseDetailVideo();
				break;
			case 3:
				createBaseDetailContent();
				break;
			default:
				break;
			}
			mConvertView.setTag(this);
		}

		private void createBaseDetailTitle() {
			LayoutInflater mInflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = mInflater.inflate(R.layout.layout_time_concert_title,
					null);
			mConvertView.setLayoutParams(layoutParams);
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			mTitle.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
			// The title margins are given in pixels, not dp.
			mParams.setMargins(0, 10, 0, 20);
			mTitle.setLayoutParams(mParams);
			mTitle.setMaxLines(3);
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
			mConvertView.findViewById(R.id.time_text).setVisibility(View.GONE);
			mConvertView.findViewById(R.id.address_text).setVisibility(
					View.GONE);
		}

		private void createBaseDetailImages() {
			LayoutInflater mInflater = getLayoutInflater();
			// The picture strip is 150 dp high, converted to pixels for the current screen.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(BaseDetailActivity.this, 150));
			mConvertView = mInflater
					.inflate(R.layout.layout_time_concert_images, null);
			mConvertView.setLayoutParams(layoutParams);
			mImageListView = (HListView) mConvertView
					.findViewById(R.id.h_listview);
			// Taps on any picture go to the shared listener that opens the photo viewer.
			mImageListView.setOnItemClickListener(mOnItemClickListener);
		}

		private void createBaseDetailVideo() {
			LayoutInflater mInflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtils.dpToPxInt(BaseDetailActivity.this, 180));
			mConvertView = mInflater.inflate(R.layout.layout_time_concert_video, null);
			mConvertView.setLayoutParams(layoutParams);
			
			mVideoImage = (ImageView) mConvertView.findViewById(R.id.video_image);
			
			mVideoBg = (ImageView) mConvertView.findViewById(R.id.video_bg);
			
			// The video thumbnail gets a grey background that shows until the image is loaded.
			mVideoImage.setBackgroundColor(Color.rgb(153, 153, 153));
			mVideoBg.setBackgroundResource(R.drawable.timeline_base_detail_video_bg);
			mVideoPlay = (ImageView) mConvertView.findViewById(R.id.play_image);
			// The play button finds its row through the tag that handleBaseDetailVideo sets on
			// each bind.
			mVideoPlay.setOnClickListener(mOnClickListener);
		}

		private void createBaseDetailContent() {
			LayoutInflater mInflater = getLayoutInflater();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = mInflater.inflate(
					R.layout.layout_time_concert_content, null);
			mConvertView.setLayoutParams(layoutParams);
			mContent = (TextView) mConvertView.findViewById(R.id.content_text);
			mContent.setTextColor(Color.BLACK);
		}

		private void handleBaseDetailTitle(DataHolder dataHolder) {
			mTitle.setText(dataHolder.mTitle);
		}

		private void handleBaseDetailImages(final DataHolder dataHolder) {
			final List<BaseDetailPic> mImageList = dataHolder.mPicList;
			// A new inner adapter is set each time the row is bound, so a recycled row always
			// shows the current picture list; each cell loads its URL through displayImage with
			// mOptions.
			mImageListView
					.setAdapter(new SampleAdapter<BaseDetailPic>(
							BaseDetailActivity.this,
							R.layout.layout_hlist_item, mImageList) {

						@Override
						public void onGetView(int position, View convertView,
								ViewGroup parent) {
							super.onGetView(position, convertView, parent);
							ImageView iconImage = (ImageView) convertView
									.findViewById(R.id.h_image);
							displayImage(iconImage,
									mImageList.get(position).imgUrl, mOptions);
						}
					});
		}

		private void handleBaseDetailVideo(DataHolder dataHolder) {
			// Only the first video is shown; the video row is built only when videoList has at
			// least one entry.
			displayImage(mVideoImage, dataHolder.mVideoList.get(0).videoLogoUrl, mOptions);
			// Tags the play button with the row so the click listener can read the video and
			// title.
			mVideoPlay.setTag(dataHolder);
		}

		private void handleBaseDetailContent(DataHolder dataHolder) {
			mContent.setText(dataHolder.mContent);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			// Reads from mDataList, the same list the adapter uses, so the position matches the
			// adapter's item.
			DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case 0:
				handleBaseDetailTitle(dataHolder);
				break;
			case 1:
				handleBaseDetailImages(dataHolder);
				break;
			case 2:
				handleBaseDetailVideo(dataHolder);
				break;
			case 3:
				handleBaseDetailContent(dataHolder);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the viewer's list from mBaseDetail.picList, not from the row, and passes the tapped
	 * position as the start index; tapping the third picture sends index 2.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent mIntent = new Intent(BaseDetailActivity.this,
					PhotoActivity.class);
			Photos mPhotos = new Photos();
			List<String> mList = new ArrayList<String>();
			int size = ListUtils.getSize(mBaseDetail.picList);
			for (int i = 0; i < size; i++) {
				mList.add(mBaseDetail.picList.get(i).imgUrl);
			}
			mPhotos.fillImgs(mList);
			mIntent.putExtra("photos", mPhotos);
			mIntent.putExtra("index", position);
			BaseDetailActivity.this.startActivity(mIntent);
		}
	};

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the first video's URL in VideoWebActivity, titled with the row's title.
			DataHolder dataHolder = (DataHolder) v.getTag();
			final BaseDetailVideo mVideo = dataHolder.mVideoList.get(0);
			Intent mIntent = new Intent(BaseDetailActivity.this,
					VideoWebActivity.class);
			mIntent.putExtra("title", dataHolder.mTitle);
			mIntent.putExtra("url", mVideo.videoUrl);
			BaseDetailActivity.this.startActivity(mIntent);
		}
	};
}
