/*
 * Shows a video's detail screen as a single list: one header row for the video, then one row per
 * comment, or a placeholder row when there are no comments. onCreate sets up the list, the row
 * popup and the response handlers, then calls update(), which requests the video detail. The
 * detail handler passes the parsed VideoResponse to the private update overloads. These rebuild
 * mDataList on a pull-down refresh and otherwise only append comments. Later comment pages, praise
 * toggles and comment deletions each go through VideoRequest with their own handler, and each
 * result changes mDataList or the header's count text in place.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.DetailActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.video.VideoRequest;
import cn.renrodex.api.video.model.Video;
import cn.renrodex.api.video.model.VideoDetail;
import cn.renrodex.api.video.response.VideoCommentListResponse;
import cn.renrodex.api.video.response.VideoResponse;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Views in the row holders and the popup are inflated with a null root, which this annotation
 * keeps lint from flagging.
 */
@SuppressLint("InflateParams")
public class VideoActivity extends DetailActivity {
	/**
	 * Page size sent with both the detail request and each comment-page request.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Backing list for the adapter. After a pull-down load, entry 0 is the header holder, followed
	 * by ITEM holders and at most one EMPTY holder appended by the update or delete paths.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	private SampleAdapter<DataHolder> mAdapter;
	private final VideoRequest mVideoRequest = new VideoRequest();
	private AsyncHttpResponseHandler mVideoDetailHandler;
	private AsyncHttpResponseHandler mVideoPraiseHandler;
	private AsyncHttpResponseHandler mGetCommentListHandler;
	private AsyncHttpResponseHandler mDelCommentHandler;
	/**
	 * The one header holder, reused across refreshes; each pull-down load only swaps its mVideo.
	 */
	final DataHolder mVideoDataHolder = new DataHolder(DataHolder.TOP_BANNER);
	/**
	 * Holder of the comment whose delete request is in flight, so the delete handler knows which
	 * row to remove.
	 */
	private DataHolder mDelCommentDataHolder;
	private Dialog mDialog;
	private int x;
	PopupWindow popupWindow;
	View popupWindow_view;
	private LinearLayout reply, delete, copy;
	ClipboardManager cmb;
	TextView popview;
	/**
	 * The video's ynPraise captured just before a toggle, so a failed praise request can restore
	 * it; it stays -1 until the first toggle.
	 */
	private int beforeSupportPraise = -1;
	/**
	 * Assigned when the header row's views are built, so updateFavorite can rewrite the counts
	 * without rebinding the list.
	 */
	public TextView mNumText;
	private ImageView mVideoWebImage;
	private ImageView mVideoWebBgImage;
	private ImageView mVideoWebPlayImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initPopwindows();
		initAdapter();
		initCollect();
		// initRequest has to run before update(), because update() passes mVideoDetailHandler;
		// called earlier, it would pass a handler that is not yet set.
		initRequest();
		update();
	}

	@Override
	public void shareContent() {
		statistics(VideoActivity.this, "clicksharevideo");
	}

	@Override
	public void addComment() {
		statistics(VideoActivity.this, "clickcommentvideo");
		Intent it = new Intent(VideoActivity.this, AddCommentActivity.class);
		it.putExtra("sourceid", mId);
		// Type 2 marks the new comment as a video comment, the same value the reply popup sends
		// when mDetailType is 6.
		it.putExtra("type", 2);
		startActivityForResult(it, 0);
	}

	@Override
	public void addCommentPraise() {
		super.addCommentPraise();
		// mComment and mCommentPraiseHandler are inherited; the request sends whatever commentId
		// and ynPraise mComment holds after the base call.
		long commentId = mComment.commentId;
		int ynPraise = mComment.ynPraise;
		mVideoRequest
				.videoCommentParise(this, mLoginKey, commentId, ynPraise,
						mCommentPraiseHandler);

	}

	@Override
	public void update() {
		// The response goes to mVideoDetailHandler, whose onSuccess passes the parsed body to
		// update(VideoResponse).
		mVideoRequest.getVideoDetail(this, mLoginKey, mId, PAGE_SIZE,
				mVideoDetailHandler);
	}

	@Override
	public void addFavorite() {
		beforeSupportPraise = mVideoDataHolder.mVideo.ynPraise;
		statistics(VideoActivity.this, "clickpraisevideo");
		// The count on screen changes before the request is sent. For example, ynPraise 0 with 5
		// praises becomes 1 and shows 6; if the request fails, failSupportPraise calls
		// updateFavorite(0) and the count drops back to 5.
		final int ynPraise = mVideoDataHolder.mVideo.ynPraise == 0 ? 1 : 0;
		updateFavorite(ynPraise);
		mVideoRequest.videoParise(this, mLoginKey, mId, ynPraise,
				mVideoPraiseHandler);
	}

	@Override
	public void deleteComment(Object obj) {
		mDelCommentDataHolder = (DataHolder) obj;
		mVideoRequest.delComment(this, mLoginKey, mId,
				mDelCommentDataHolder.mItem.commentId, mDelCommentHandler);
		statistics(VideoActivity.this, "clickdeletecomment", "page",
				"视频详情页");
	}

	@Override
	public void updateCommentList() {
		// Sets the paging cursor. On a pull-down the size is forced to 0, so commentId 0 asks for
		// the first page. Otherwise it uses the last row's comment id; if that row is the header
		// or the EMPTY row, its mItem is null and the cursor also falls back to 0.
		int size = mPullDownUp ? 0 : mAdapter.getCount();
		final Comment lastItem = size > 0 ? mAdapter.getItem(size - 1).mItem
				: null;
		long commentId = null == lastItem ? 0 : lastItem.commentId;
		mVideoRequest.getCommentList(this, mLoginKey, mId, commentId,
				PAGE_SIZE, mGetCommentListHandler);
	}

	private void initTitle() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.mt_video_title);
	}

	private void initAdapter() {
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {
			@Override
			public int getItemViewType(int position) {
				// The view type is the holder's mType, 0 to 2, which is why the type count is 3
				// and a recycled view always matches its row's type.
				return mDataList.get(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 3;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder(type);
					convertView = viewHolder.mConvertView;
				} else {
					// The tag is the ViewHolder stored by its constructor, so a recycled view is
					// rebound rather than inflated again.
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
		mActualListView.setDivider(null);
		mActualListView.setAdapter(mAdapter);
		mActualListView.setOnItemClickListener(mCommentItemClickListener);
	}

	private void initPopwindows() {
		// The popup content is inflated once and shared by every popup; each call only switches
		// the reply and delete entries on or off.
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.layout_comment_item_item, null, false);
		reply = (LinearLayout) popupWindow_view.findViewById(R.id.reply);
		copy = (LinearLayout) popupWindow_view.findViewById(R.id.copy);
		delete = (LinearLayout) popupWindow_view.findViewById(R.id.delete);
		cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	}

	private void getVispopWindow(final View v,
			final DataHolder dataHolder) {
		int width = DisplayUtils.dpToPxInt(this, 50);
		int height = DisplayUtils.dpToPxInt(this, 54);
		// On the user's own comment, delete replaces reply; copy is shown in both cases, and both
		// branches build the same popup size and background.
		if (dataHolder.mItem.memberId == mUserCode) {
			reply.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			popupWindow = new PopupWindow(popupWindow_view, width * 2, height);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mt_icon_p2));
		} else {
			delete.setVisibility(View.GONE);
			reply.setVisibility(View.VISIBLE);

			popupWindow = new PopupWindow(popupWindow_view, width * 2, height);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mt_icon_p2));
		}
		// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popview = (TextView) v.findViewById(R.id.name_text);
		int location[] = new int[2];
		popview.getLocationOnScreen(location);

		// Centres the popup horizontally. For example, at density 3 the popup is 2 × 150 = 300 px
		// wide, so on a 1080 px screen x = 390. Vertically, it sits one name-text height above the
		// top of the row's name text.
		x = (DisplayUtils.getDisplayMetrics(this).widthPixels - popupWindow
				.getWidth()) / 2;
		popupWindow.showAtLocation(popview, Gravity.NO_GRAVITY, x, location[1]
				- popview.getHeight());

		reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The popup is dropped after dismissal; the next tap builds a new one.
				popupWindow = null;
				Intent i = new Intent(VideoActivity.this,
						AddCommentActivity.class);
				// Stays -1 when mDetailType matches no case; the case 4 branch records its
				// statistic but leaves type at -1. initCollect sets mDetailType to 6 here, which
				// selects type 2.
				int type = -1;
				// mDetailType: 2 concert, 3 news, 4 topic, 6 video
				switch (mDetailType) {
				case 4:
					statistics(VideoActivity.this, "clickrecomment", "page",
							"帖子详情页");
					break;
				case 2:
					statistics(VideoActivity.this, "clickrecomment", "page",
							"演唱会详情页");
					type = 0;
					break;
				case 3:
					statistics(VideoActivity.this, "clickrecomment", "page",
							"新闻详情页");
					type = 1;
					break;
				case 6:
					statistics(VideoActivity.this, "clickrecomment", "page",
							"视频详情页");
					type = 2;
					break;
				}

				i.putExtra("type", type);
				i.putExtra("sourceid", mId);
				// The quoted comment's id makes the new comment a reply to this row.
				i.putExtra("quoteCommentId", dataHolder.mItem.commentId);
				startActivityForResult(i, 0);

			}
		});


		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;

				// The delete request is sent only after the user confirms in the dialog.
				mDialog = DialogUtils.show(VideoActivity.this, "删除该条评论?",
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								mDialog.dismiss();
								deleteComment(dataHolder);
							}
						});

			}
		});

		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				popupWindow = null;
				cmb.setText(dataHolder.mItem.content);
			}
		});
	}

	private void initCollect() {
		// 6 is the video value in the mDetailType mapping used by the reply handler.
		mDetailType = 6;
	}

	@Override
	public void initRequest() {
		super.initRequest();
		// onFinish ends the refresh whether the request succeeds or fails, and an HTTP-level
		// failure also sets the empty view according to the status code.
		mVideoDetailHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String response) {
				update(GsonUtils.fromJson(response, VideoResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onRefreshComplete();
			}

			@Override
			public void onFailure(int code) {
				handleFailure(code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable error) {
				super.onFailure(statusCode, headers, responseBytes, error);
				CompactUtils.setEmptyView(VideoActivity.this,
						mPullRefreshListView, statusCode);
			}
		};

		// Both failure overloads call failSupportPraise, so the screen reverts to the praise state
		// it had before the toggle.
		mVideoPraiseHandler = new BaseResponsePraiseHandler(this) {

			@Override
			public void onSuccess(String content) {
				umStatistics(VideoActivity.this, "likedetails", "likedetailsType",
						"视频详情页");
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				failSupportPraise();
			}

			@Override
			public void onFailure(int code, String message) {
				super.onFailure(code, message);
				failSupportPraise();
			}
		};

		// Appends the parsed page through update(VideoCommentListResponse) and ends the refresh
		// when the request finishes.
		mGetCommentListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				update(GsonUtils
						.fromJson(response, VideoCommentListResponse.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onRefreshComplete();
			}
		};

		mDelCommentHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				// Removes the row and lowers the header's count. Entry 0 is taken to be the header
				// holder.
				mDataList.remove(mDelCommentDataHolder);
				mDataList.get(0).mVideo.commentCount--;
				DataHolder last = mDataList.get(ListUtils.getSize(mDataList) - 1);
				// If the last row is no longer a comment, an EMPTY row is added and loading more
				// is turned off. For example, deleting the only comment leaves just the header, so
				// EMPTY is appended.
				if (last.mType != DataHolder.ITEM) {
					DataHolder empty = new DataHolder(DataHolder.EMPTY);
					mDataList.add(empty);
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void updateFavorite(int ynPraise) {
		// Sets the new ynPraise first, then rewrites the count text, adding 1 to praiseCount when
		// ynPraise is 1 and removing 1 when it is 0. Reverting from 1 back to 0 therefore undoes
		// the earlier increment.
		super.updateFavorite(ynPraise);
		mVideoDataHolder.mVideo.ynPraise = ynPraise;
		final Video video = mVideoDataHolder.mVideo;
		mNumText.setText("评论  " + video.commentCount);
		mNumText.append("  |  " + "赞   ");
		mNumText.append(String
				.valueOf(ynPraise == 0 ? --video.praiseCount
						: ++video.praiseCount));
		postCountEvent(ynPraise, video.praiseCount, -1);
	}

	private void update(VideoResponse response) {
		VideoDetail videoDetail = response.data;
		List<Comment> commentList = videoDetail.commentList;
		// Only a pull-down rebuilds the list and refreshes the share data; otherwise the comments
		// are simply appended.
		if (mPullDownUp) {
			mDataList.clear();
			final Video video = videoDetail.video;
			// A missing or empty name from the shared lookup keeps the previous mRenrodexName
			// instead of overwriting it.
			String renrodexName = MTApplication.getInstance().mResonpse.maitians
					.get(video.renrodexId);
			mRenrodexName = TextUtils.isEmpty(renrodexName) ? mRenrodexName
					: renrodexName;
			mShareTitle = video.title;
			mShareContent = video.title;
			// An empty logoUrl keeps the previous share image.
			mShareImageUrl = TextUtils.isEmpty(video.logoUrl) ? mShareImageUrl
					: video.logoUrl;
			// The share link is built from the constant 4, mRenrodexId and the video id, for
			// example 4/12/345.
			mShareLink = String.format(
					"http://share.example/peiban/share/%1$d/%2$d/%3$d/", 4,
					mRenrodexId, videoDetail.video.videoId);
			// Hands the new link to the inherited update(String).
			update(mShareLink);
			mVideoDataHolder.mVideo = video;
			mDataList.add(mVideoDataHolder);
			// The collect and praise controls are set from the server's values, not from local
			// state.
			initToType(video.collect);
			initFavorite(video.ynPraise);
		}
		// The comments go after the header row added above.
		update(commentList);
		mAdapter.notifyDataSetChanged();
	}

	private void update(VideoCommentListResponse response) {
		update(response.data);
		mAdapter.notifyDataSetChanged();
	}

	private void update(List<Comment> commentList) {
		int size = ListUtils.getSize(commentList);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final Comment comment = commentList.get(i);
				DataHolder dataHolder = new DataHolder(
						DataHolder.ITEM);
				dataHolder.mItem = comment;
				mDataList.add(dataHolder);
			}
			// When this page has comments, both pull directions are enabled so pulling up loads
			// the next page.
			mPullRefreshListView.setMode(Mode.BOTH);
		} else if (mDataList.size() <= 1) {
			DataHolder empty = new DataHolder(
					DataHolder.EMPTY);
			mDataList.add(empty);
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		}
	}

	private void failSupportPraise() {
		updateFavorite(beforeSupportPraise);
	}

	/**
	 * One list row: mVideo is set only for TOP_BANNER and mItem only for ITEM.
	 */
	class DataHolder {
		public static final int TOP_BANNER = 0;
		public static final int ITEM = 1;
		public static final int EMPTY = 2;
		int mType;
		Video mVideo;
		Comment mItem;

		public DataHolder(int type) {
			mType = type;
		}
	}

	class ViewHolder {
		View mConvertView;
		ImageView mHeaderIcon;
		TextView mNameText;
		TextView mMessageText;
		TextView mNumText;
		TextView mContentText;
		RelativeTimeTextView mTimeText;
		TextView mFavText;
		TextView mCommentText;
		TextView mDeleteText;
		TextView mEmptyView;
		View mLineView;
		ViewGroup[] mImageLayouts = new ViewGroup[3];
		ImageView[] mImages = new ImageView[9];

		/**
		 * Builds the views for one row type, and the constructor's tag lets getView reuse them.
		 */
		public ViewHolder(int type) {
			switch (type) {
			case DataHolder.TOP_BANNER:
				createVideo();
				break;
			case DataHolder.ITEM:
				createComment();
				break;
			case DataHolder.EMPTY:
				createEmpty();
				break;
			default:
				break;
			}
			mConvertView.setTag(this);
		}

		private void createVideo() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new 
AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_video_header, null);
			mConvertView.setLayoutParams(params);
			mVideoWebImage = (ImageView) mConvertView.findViewById(R.id.video);
			mVideoWebBgImage = (ImageView) mConvertView
					.findViewById(R.id.video_bg);
			mVideoWebPlayImage = (ImageView) mConvertView
					.findViewById(R.id.video_play);
			mVideoWebPlayImage.setOnClickListener(mVideoOnclickListener);
			FrameLayout.LayoutParams paramsVideo = (FrameLayout.LayoutParams) mVideoWebImage
					.getLayoutParams();
			int imageWidthPixels = DisplayUtils
					.getDisplayMetrics(VideoActivity.this).widthPixels;
			// Height is the screen width minus 20 dp, scaled by 408/570. For example, 1080 px at
			// density 3 gives (1080 − 60) × 408 / 570 = 730 px after integer division.
			paramsVideo.height = (imageWidthPixels - DisplayUtils.dpToPxInt(
					VideoActivity.this, 20)) * 408 / 570;
			mVideoWebImage.setLayoutParams(paramsVideo);
			// The background image is given the same size as the video image.
			mVideoWebBgImage.setLayoutParams(paramsVideo);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mMessageText = (TextView) mConvertView
					.findViewById(R.id.message_text);
			mLineView = mConvertView.findViewById(R.id.line);
			mLineView.setVisibility(View.VISIBLE);
			mNumText = (TextView) mConvertView.findViewById(R.id.num_text);
			// Exposes this text to the activity for updateFavorite.
			VideoActivity.this.mNumText = mNumText;
		}

		private void createComment() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new 
AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_comment_item_new,
					null);
			mConvertView.setLayoutParams(params);
			mHeaderIcon = (ImageView) mConvertView
					.findViewById(R.id.header_icon);
			mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			mContentText = (TextView) mConvertView
					.findViewById(R.id.content_text);
			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
			mFavText = (TextView) mConvertView.findViewById(R.id.fav_text);
			mFavText.setOnClickListener(mPraiseButtonClickListener);
			mDeleteText = (TextView) mConvertView
					.findViewById(R.id.delete_text);
			mCommentText = (TextView) mConvertView
					.findViewById(R.id.comment_text);
			// The row's comment and delete texts are hidden; reply and delete are reached through
			// the row popup instead.
			mCommentText.setVisibility(View.GONE);
			mDeleteText.setVisibility(View.GONE);
			mConvertView.findViewById(R.id.divider).setVisibility(View.GONE);
			mConvertView.findViewById(R.id.divider2).setVisibility(
					View.VISIBLE);
		}

		private void createEmpty() {
			final LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new 
AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
							.dpToPxInt(VideoActivity.this, 250));
			mConvertView = inflater.inflate(R.layout.layout_empty, null);
			mConvertView.setLayoutParams(params);
			mEmptyView = (TextView) mConvertView.findViewById(R.id.empty_text);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case DataHolder.TOP_BANNER:
				handleVideo(dataHolder);
				break;
			case DataHolder.ITEM:
				handleComment(dataHolder);
				break;
			case DataHolder.EMPTY:
				handleEmpty(dataHolder);
				break;
			default:
				break;
			}
		}

		private void handleVideo(DataHolder dataHolder) {
			final Video video = dataHolder.mVideo;
			displayImageEmpty(mVideoWebImage, video.logoUrl);
			// The play button's tag carries the holder, so mVideoOnclickListener can read the
			// current video.
			mVideoWebPlayImage.setTag(dataHolder);
			mNameText.setText(video.title);
			mMessageText
					.setText(String.format("来源：%1$s | %2$s", video.source,
							TimeUtils.getTime(video.publishTime,
									TimeUtils.SIMPLE_TIME_FORMAT)));
			mNumText.setText("评论  " + video.commentCount);
			mNumText.append("  |  " + "赞   " + video.praiseCount);

		}

		private void handleComment(DataHolder dataHolder) {
			final Comment comment = dataHolder.mItem;
			mDeleteText.setTag(dataHolder);
			// The member id is stored for mHeaderIconClickListener.
			mHeaderIcon.setTag(comment.memberId);
			// Binding shared with other comment lists goes through the activity's inherited
			// handleComment.
			VideoActivity.this.handleComment(mHeaderIcon, mTimeText, mNameText, mFavText,
					mCommentText, mDeleteText, mContentText, comment);
		}

		/**
		 * Nothing to bind; the text comes from the inflated layout.
		 */
		private void handleEmpty(DataHolder dataHolder) {
		}
	}

	private final AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			// List position p is read as mDataList entry p − 1, and only comment rows open the
			// popup.
			position--;
			if (mDataList.get(position).mType == DataHolder.ITEM) {
				getVispopWindow(view, mDataList
						.get(position));
			}
		}
	};

	View.OnClickListener mVideoOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the holder that handleVideo stored on the play button.
			final Video video = ((DataHolder) mVideoWebPlayImage.getTag()).mVideo;
			Intent intent = new Intent(VideoActivity.this,
					VideoWebActivity.class);
			intent.putExtra("title", video.title);
			intent.putExtra("url", video.videoUrl);
			startActivity(intent);
		}
	};

}
