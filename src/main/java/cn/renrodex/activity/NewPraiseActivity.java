/*
 * Shows a paged list of praise messages with pull-down to reload page 1 and pull-up to fetch the
 * next page, plus a confirmed clear-all from the right title button. onCreate runs initTitle,
 * initView and initRequest before the first update(), since update() passes
 * mGetPriseMesListHandler and its callbacks use the views and adapter those methods set. The
 * refresh direction in mPullDownOrUp is written by pull(), read by update() to pick the page
 * number and read again by update(List) to replace or append rows. Tapping a row opens the screen
 * matching the message type, or WarningActivity when the message is marked deleted.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.message.model.PraiseOrComment;
import cn.renrodex.api.message.response.PraiseOrCommentResponse;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewPraiseActivity extends ModelPaneActivity {

	private SampleAdapter<PraiseOrComment> mAdapter;
	private AsyncHttpResponseHandler mGetPriseMesListHandler;
	private AsyncHttpResponseHandler mClearMesListHandler;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	/**
	 * List given to mAdapter when it is built; the page lookup in update() and the size checks in
	 * update(List) read it directly.
	 */
	private final ArrayList<PraiseOrComment> mDataList = new ArrayList<>();
	/**
	 * true for a pull-down reload of page 1, false for a pull-up that loads the following page;
	 * the initial true makes the first load a replace.
	 */
	private boolean mPullDownOrUp = true;
	private final MessageRequest mMessageRequest = new MessageRequest();
	private FrameLayout mClearAll;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_praise);
		initTitle();
		initView();
		initRequest();
		update();
	}

	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		// Confirming sends clearMesList with category PRAISE through mClearMesListHandler; the
		// dialog is held in mDialog so the listener can close it.
		mDialog = DialogUtils.show(this, "清空全部点赞消息？", false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageRequest.clearMesList(NewPraiseActivity.this,
								mLoginKey, PRAISE, mClearMesListHandler);
						mDialog.dismiss();
					}
				});
	}

	public void initTitle() {
		CompactUtils.getTitleText(this).setText(R.string.mt_msg_new_praise);
		CompactUtils.getRightImageView(this).setImageResource(
				R.drawable.mt_icon_delete_white);
		mClearAll = (FrameLayout) findViewById(R.id.right_layout);
		// Hidden at start; update(List) shows it only once the list holds at least one message.
		mClearAll.setVisibility(View.GONE);
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				final long id) {
			// Row positions are one greater than mDataList indices in this listener, so position 1
			// maps to mDataList[0].
			PraiseOrComment msg = mDataList.get(position - 1);
			// ynDel 0 opens the target content; any other value sends the user to WarningActivity
			// instead of the referenced item.
			if (msg.ynDel == 0) {
				selectIntentWhere(msg);
			} else {
				startActivity(new Intent(NewPraiseActivity.this,
						WarningActivity.class));
			}
		}
	};

	private void selectIntentWhere(PraiseOrComment msg) {
		Intent intent = null;
		// Type selects the target screen; all targets receive refId as "id" and renrodexId. Types 1
		// and 2 share TopicActivity, and unknown types start nothing.
		switch (msg.type) {
		case 1:
		case 2:
			intent = new Intent(NewPraiseActivity.this, TopicActivity.class);
			intent.putExtra("id", msg.refId);
			intent.putExtra("renrodexId", msg.renrodexId);
			break;
		case 3:
			intent = new Intent(NewPraiseActivity.this, NewsActivity.class);
			intent.putExtra("id", msg.refId);
			intent.putExtra("renrodexId", msg.renrodexId);
			break;
		case 4:
			// This target is named by an action string instead of a class, so it starts only if
			// some activity declares an intent filter for that action.
			intent = new Intent(
					"cn.renrodex.activity.ConcertsActivity");
			intent.putExtra("id", msg.refId);
			intent.putExtra("renrodexId", msg.renrodexId);
			break;
		case 5:
			intent = new Intent(NewPraiseActivity.this, VideoActivity.class);
			intent.putExtra("id", msg.refId);
			intent.putExtra("renrodexId", msg.renrodexId);
			break;
		default:
			break;
		}
		if (null != intent) {
			startActivity(intent);
		}
	}

	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pull(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pull(false);
		}
	};

	private void initView() {
		mAdapter = new SampleAdapter<PraiseOrComment>(this, 0, mDataList) {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final ViewHolder viewHolder;
				// New rows get a ViewHolder that inflates the layout and tags the view with
				// itself; recycled rows recover that holder through getTag().
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = viewHolder.mConvertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};
		initPullRefreshListView();
		// Both pull directions are on, and mRefreshListener turns them into pull(true) and
		// pull(false).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * Category code given to clearMesList so that only praise messages are cleared.
	 */
	private static final int PRAISE = 1;

	public void update() {
		int page = 1;
		// A pull-up requests one past the page of the last loaded item, e.g. a last item from page
		// 4 gives page 5; with nothing loaded it asks for page 1.
		if (!mPullDownOrUp) {
			int size = ListUtils.getSize(mDataList);
			if (size > 0) {
				page = mDataList.get(size - 1).page + 1;
			} else {
				page = 1;
			}
		}
		mMessageRequest.getPriseMesList(this, mLoginKey, page,
				mGetPriseMesListHandler);
	}

	private void update(List<PraiseOrComment> msgList) {
		// Null comes from onNullData and is handled as an empty page, so the clear button is
		// hidden and the empty view shown.
		if (null == msgList) {
			msgList = new ArrayList<PraiseOrComment>();
		}
		// Clearing only on pull-down makes a refresh replace the rows and a pull-up add to them.
		if (mPullDownOrUp) {
			mAdapter.clear();
		}
		mAdapter.addAll(msgList);

		mClearAll.setVisibility(mDataList.size() > 0 ? View.VISIBLE
				: View.GONE);
		if (mDataList.size() <= 0) {
			CompactUtils.setEmptyView(this, mPullRefreshListView, CompactUtils.NULL_DATA);
		}
	}

	private void pull(boolean downOrUp) {
		// Stored before the request because the direction is read again in update(List) when the
		// response comes back.
		mPullDownOrUp = downOrUp;
		update();
	}

	private void initRequest() {
		mGetPriseMesListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				// The response's data list goes straight into update(List); a null data list ends
				// up as an empty page there.
				PraiseOrCommentResponse response = GsonUtils.fromJson(json,
						PraiseOrCommentResponse.class);
				List<PraiseOrComment> msgList = response.data;
				update(msgList);
			}

			@Override
			public void onNullData() {
				super.onNullData();
				update(null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the pull indicator after the request ends, on success and on failure
				// alike.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				// Both failure callbacks show an empty view chosen by their code, one with the
				// handler's code and one with the HTTP status.
				CompactUtils.setEmptyView(NewPraiseActivity.this,
						mPullRefreshListView, code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(NewPraiseActivity.this,
						mPullRefreshListView, statusCode);
			}
		};

		mClearMesListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				// After the server clears the messages, the rows are dropped, the list is reloaded
				// and the clear button is hidden.
				mAdapter.clear();
				update();
				mClearAll.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				ToastUtils.show(NewPraiseActivity.this, "网络异常，请检查网络！");
			}
		};
	}

	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Turns off scrolling during a refresh so the list cannot be scrolled while a reload is
		// running.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mActualListView = mPullRefreshListView.getRefreshableView();
		return mPullRefreshListView;
	}

	@SuppressLint("InflateParams")
	class ViewHolder {

		View mConvertView;
		ImageView mPraiseIcon;
		TextView mPraiseNickName;
		TextView mReplyContent;
		RelativeTimeTextView mReplyTime;
		TextView mReplyBtn;
		TextView mStarName;
		TextView mTopic;

		public ViewHolder() {
			createMsgListItem();
			mConvertView.setTag(this);
		}

		private void createMsgListItem() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			// Inflated without a parent, so the XML root's layout parameters are lost and params
			// is applied by hand.
			mConvertView = inflater.inflate(
					R.layout.layout_new_commnet_praise_item, null);
			mConvertView.setLayoutParams(params);
			mPraiseIcon = (ImageView) mConvertView
					.findViewById(R.id.new_commnet_icon);
			mPraiseIcon.setOnClickListener(mHeaderIconClickListener);
			mPraiseNickName = (TextView) mConvertView
					.findViewById(R.id.new_commnet_nickName);
			mReplyContent = (TextView) mConvertView
					.findViewById(R.id.new_commnet_reply_content);
			mReplyTime = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.new_commnet_replyTime);
			mReplyBtn = (TextView) mConvertView
					.findViewById(R.id.new_commnet_reply_btn);
			mStarName = (TextView) mConvertView
					.findViewById(R.id.new_commnet_company_star);
			mTopic = (TextView) mConvertView
					.findViewById(R.id.new_commnet_topic);
			mConvertView.setTag(this);
		}

		private void handleMsgListItem(PraiseOrComment msg) {
			displayImage(mPraiseIcon, msg.memberHeadImg, mOptions);
			// Keeps the member id on the avatar for its click listener, mHeaderIconClickListener.
			mPraiseIcon.setTag(msg.memberId);
			mPraiseNickName.setText(msg.memberName);
			mReplyContent.setText(msg.content);
			mReplyTime.setReferenceTime(TimeUtils.getMillis(msg.createTime));
			// The reply button in this shared row layout is always hidden in the praise list.
			mReplyBtn.setVisibility(View.GONE);
			mStarName.setText(msg.renrodexName);
			// mStarName shows renrodexName and mTopic shows the praised content's text from
			// toContent.
			mTopic.setText(msg.toContent);
		}

		public void handleView(final int position, View convertView,
				ViewGroup parent) {
			// Indexes mDataList by the adapter position without the offset used in the item click
			// listener.
			final PraiseOrComment msg = mDataList.get(position);
			handleMsgListItem(msg);
		}
	}
}
