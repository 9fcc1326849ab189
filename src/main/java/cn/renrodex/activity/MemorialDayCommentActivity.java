/*
 * Lists the comments for one source, loads them in pages of 10, and lets the user add or delete
 * comments. onCreate sets the layout, title, views and both response handlers, then calls update()
 * to request the first page. The list handler parses the JSON into a CommentListResponse and
 * either appends to mDataList or replaces it, depending on the inherited mPullDownOrUp flag. A
 * successful delete and a return from AddCommentActivity both trigger a new request. mLoginKey,
 * mType, mConcertId and the pull-to-refresh views are inherited from the superclass chain.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MemorialDayCommentActivity extends CommentsActivity implements
		View.OnClickListener {

	private ImageView mAddComment;
	private SampleAdapter<DataHolder> mAdapter;
	/**
	 * A single request object serves both listing and deleting comments.
	 */
	private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
	private final ArrayList<DataHolder> mDataList = new ArrayList<MemorialDayCommentActivity.DataHolder>();
	private AsyncHttpResponseHandler mCommentListHandler;
	private AsyncHttpResponseHandler mDeleteCommentHandler;
	/**
	 * The row whose deletion is pending; deleteComment sets it before sending the request.
	 */
	private DataHolder mDelCommentDataHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial_day_comment);
		initTitle();
		initViews();
		// initRequest must run before update(), because update passes mCommentListHandler, which
		// is null until initRequest assigns it.
		initRequest();
		update();
	}

	private void initTitle() {
		TextView title = CompactUtils.getTitleText(this);
		title.setText(R.string.comment_title);

	}

	/**
	 * 当界面重新加载后，刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after any result, including a cancelled add, using the current mPullDownOrUp
		// setting.
		update();
	}

	@Override
	public void onClick(View v) {
		// Request code 0 is never checked. The extras pass timeLineType 1, the inherited type and
		// the source id.
		startActivityForResult(
				new Intent(this, AddCommentActivity.class).putExtra(
						"timeLineType", 1).putExtra("type", mType).putExtra(
						"sourceid", mConcertId), 0);
	}

	@Override
	public void deleteComment(Object dataHolder) {
		// The argument is cast to DataHolder; ViewHolder.handleComment tags each delete button
		// with its row's DataHolder.
		mDelCommentDataHolder = (DataHolder) dataHolder;
		mTimeLineRequest.delComment(this, mLoginKey,
				mDelCommentDataHolder.mItem.commentId, mType,
				mDeleteCommentHandler);
	}

	@Override
	public void update() {
		int sz = ListUtils.getSize(mDataList);
		// Paging cursor: when appending with rows already loaded, the id of the last row is sent,
		// so rows with ids 50, 49 and 41 send 41. On a pull-down or an empty list, 0 is sent.
		long lastItemId = (!mPullDownOrUp && sz > 0) ? mDataList.get(sz - 1).mItem.commentId
				: 0;

		// 10 is the page size.
		mTimeLineRequest.findCommentList(this, mLoginKey, mConcertId,
				lastItemId, 10, mType, mCommentListHandler);

	}

	private void update(CommentListResponse commentResponse) {
		List<Comment> dataList = commentResponse.data;
		update(dataList);
		// Notifies after mDataList has been cleared, appended to, or both.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化网络请求
	 */
	private void initRequest() {
		mCommentListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String content) {
				CommentListResponse response = GsonUtils.fromJson(content,
						CommentListResponse.class);
				MemorialDayCommentActivity.this.update(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the refresh indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}

			// This overload takes a result code from BaseResponseHandler; the next one takes the
			// HTTP status. Both show an empty view keyed by that code.
			@Override
			public void onFailure(int resultCode) {
				super.onFailure(resultCode);
				CompactUtils.setEmptyView(MemorialDayCommentActivity.this,
						mPullRefreshListView, resultCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(MemorialDayCommentActivity.this,
						mPullRefreshListView, statusCode);
			}
		};

		// The deleted row is not removed locally; the list is rebuilt from the reloaded first
		// page.
		mDeleteCommentHandler = new BaseResponseHandler(MemorialDayCommentActivity.this) {

			@Override
			public void onSuccess(String content) {
				// Refreshes from the top so the reload replaces the list.
				mPullDownOrUp = true;
				MemorialDayCommentActivity.this.update();
			}
		};

	}

	private void update(List<Comment> dataList) {

		int sz = ListUtils.getSize(dataList);
		// A pull-down or reload replaces the list with the new page, while a pull-up keeps the old
		// rows and appends.
		if (mPullDownOrUp) {
			mDataList.clear();
		}
		if (sz > 0) {
			DataHolder dh;
			for (int i = 0; i < sz; i++) {
				dh = new DataHolder();
				dh.mItem = dataList.get(i);
				mDataList.add(dh);
			}
		} else {
			// An empty page shows the toast and empty view even when appending, and earlier rows
			// stay in the list.
			ToastUtils.show(this, "暂无评论");
			CompactUtils.setEmptyView(MemorialDayCommentActivity.this,
					mPullRefreshListView, CompactUtils.NULL_COMMENT);
		}
	}

	public void initViews() {
		mAddComment = (ImageView) findViewById(R.id.timeline_add_comment_button);
		mAddComment.setOnClickListener(this);

		// Only one row layout exists, so the view-type methods are not overridden.
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder vh;
				// Inflates and tags a new holder, or reuses the holder stored on a recycled view.
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = vh.mConvertView;
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				vh.handleView(position, convertView, parent);

				return convertView;
			}

		};

		initPullRefreshListView();
		mActualListView.setAdapter(mAdapter);
	}

	class DataHolder {
		/**
		 * Wraps a Comment so the delete button's tag can lead back to its row.
		 */
		Comment mItem;
	}

	class ViewHolder {
		View mConvertView;
		ImageView mHeaderIcon;
		TextView mPriaseBtn;
		TextView mCommentText;
		TextView mDeleteText;
		TextView mNameText;
		TextView mContentText;
		RelativeTimeTextView mTimeText;

		public ViewHolder() {
			creatComment();
			mConvertView.setTag(this);
		}

		private void creatComment() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			mConvertView = inflater.inflate(R.layout.layout_comment_item, null);
			mConvertView.setLayoutParams(params);
			mConvertView.setBackgroundResource(android.R.color.transparent);

			mPriaseBtn = (TextView) mConvertView.findViewById(R.id.fav_text);
			// The praise button is hidden for every row; the reply button below is also hidden
			// after its listener is set.
			mPriaseBtn.setVisibility(View.GONE);

			mHeaderIcon = (ImageView) mConvertView
					.findViewById(R.id.header_icon);
			// Click listeners are set once per inflated view; they read the tags refreshed on each
			// bind.
			mHeaderIcon.setOnClickListener(mHeaderIconClickListener);

			mNameText = (TextView) mConvertView.findViewById(R.id.name_text);
			// Colours are set once at inflation and binding does not change them.
			mNameText.setTextColor(Color.rgb(0xEB, 0xdc, 0x81));

			mContentText = (TextView) mConvertView
					.findViewById(R.id.content_text);
			mContentText.setTextColor(Color.WHITE);

			mTimeText = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.time_text);
			mTimeText.setTextColor(Color.rgb(0x62, 0x81, 0xa3));

			mDeleteText = (TextView) mConvertView
					.findViewById(R.id.delete_text);
			mDeleteText.setOnClickListener(mDeleteButtonClickListener);

			mCommentText = (TextView) mConvertView
					.findViewById(R.id.comment_text);
			mCommentText.setText("回复");
			mCommentText.setOnClickListener(mReplyButtonClickListener);
			mCommentText.setVisibility(View.GONE);

			View divider = mConvertView.findViewById(R.id.divider);
			divider.setBackgroundResource(R.drawable.timeline_comment_divider);
		}

		private void handleComment(DataHolder dataHolder) {
			Comment comment = dataHolder.mItem;
			// Tags are reset on every bind, so a recycled view acts on its current row. The icon
			// gets the memberId, the reply text the Comment, and the delete text the DataHolder.
			mHeaderIcon.setTag(comment.memberId);
			// Filling the row's widgets is delegated to the inherited handleComment with the
			// current comment.
			MemorialDayCommentActivity.this.handleComment(mHeaderIcon, mTimeText, mNameText, mCommentText,
					mDeleteText, mContentText, comment);
			mCommentText.setTag(dataHolder.mItem);
			mDeleteText.setTag(dataHolder);
		}

		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder dataHolder = mDataList.get(position);
			handleComment(dataHolder);
		}
	}

}
