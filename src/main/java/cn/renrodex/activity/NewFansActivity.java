/*
 * Shows a paged list of attention messages fetched through MessageRequest, where a pull-down
 * reloads page 1 and a pull-up asks for the page after the last loaded item. onCreate must run
 * initTitle, initView and initRequest before the first update(), because update() passes
 * mGetAttentionListHandler and that handler's callbacks use mAdapter, mClearAll and
 * mPullRefreshListView. mPullDownOrUp is shared state: pull() sets it, update() reads it to choose
 * the page, and update(List) reads it again when the response arrives to decide whether to replace
 * or append. The right title button confirms, then clears all FANS messages and reloads. Tapping a
 * row opens TaActivity for that message's member.
 */
package cn.renrodex.activity;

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
import cn.renrodex.api.message.model.AttentionMessage;
import cn.renrodex.api.message.response.AttentionMessageResponse;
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

public class NewFansActivity extends ModelPaneActivity {

	private SampleAdapter<AttentionMessage> mAdapter;
	private AsyncHttpResponseHandler mGetAttentionListHandler;
	private AsyncHttpResponseHandler mClearMesListHandler;
	private final MessageRequest mMessageRequest = new MessageRequest();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	/**
	 * Backing list handed to mAdapter at construction; update() and update(List) read its size
	 * directly rather than asking the adapter.
	 */
	private final ArrayList<AttentionMessage> mDataList = new ArrayList<>();
	/**
	 * true means reload page 1 and replace the rows, false means fetch the next page and append;
	 * it starts true so the first load from onCreate replaces.
	 */
	private boolean mPullDownOrUp = true;
	private FrameLayout mClearAll;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_fans);
		initTitle();
		initView();
		initRequest();
		update();
	}

	public void initTitle() {
		CompactUtils.getTitleText(this).setText(R.string.mt_msg_my_fans);
		CompactUtils.getRightImageView(this).setImageResource(
				R.drawable.mt_icon_delete_white);
		mClearAll = (FrameLayout) findViewById(R.id.right_layout);
		// Stays hidden until update(List) sees at least one message, so the clear-all button is
		// not offered on an empty list.
		mClearAll.setVisibility(View.GONE);
	}

	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
		// The dialog is kept in mDialog so the confirm listener can dismiss it after sending the
		// clear request; the result is handled by mClearMesListHandler.
		mDialog = DialogUtils.show(this, "清空全部关注消息？", false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageRequest.clearMesList(NewFansActivity.this,
								mLoginKey, FANS, mClearMesListHandler);
						mDialog.dismiss();
					}
				});
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				final long id) {
			// List positions run one ahead of mDataList indices here, so tapping position 1 reads
			// mDataList[0]; the adapter's getView indexes without this offset.
			long memberId = mDataList.get(position - 1).memberId;
			Intent intent = new Intent(NewFansActivity.this, TaActivity.class);
			intent.putExtra("memberId", memberId);
			startActivity(intent);
		}
	};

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
		mAdapter = new SampleAdapter<AttentionMessage>(this, 0, mDataList) {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final ViewHolder viewHolder;
				// A new ViewHolder inflates the row and tags it with itself, so a recycled
				// convertView gives back its holder through getTag() and is not inflated again.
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
		// BOTH enables pull-down and pull-up, which mRefreshListener routes to pull(true) and
		// pull(false).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * Category code passed to clearMesList to pick which messages are cleared.
	 */
	private static final int FANS = 3;

	public void update() {
		int page = 1;
		// Pull-up continues from the page stored on the last loaded item: if it carries page 2,
		// page 3 is requested; an empty list falls back to page 1.
		if (!mPullDownOrUp) {
			int size = ListUtils.getSize(mDataList);
			if (size > 0) {
				page = mDataList.get(size - 1).page + 1;
			} else {
				page = 1;
			}
		}
		mMessageRequest.getAttentionMesList(this, mLoginKey, page,
				mGetAttentionListHandler);
	}

	/**
	 * A null list, as sent by onNullData, is treated as an empty page so the button visibility and
	 * empty-view steps still run.
	 */
	private void update(List<AttentionMessage> msgList) {
		if (null == msgList) {
			msgList = new ArrayList<AttentionMessage>();
		}
		// Only a pull-down clears first, so a refresh replaces the rows while a pull-up appends
		// the next page below them.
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
		// The direction is stored before the request because the response callback reads
		// mPullDownOrUp again when it arrives.
		mPullDownOrUp = downOrUp;
		update();
	}

	private void initRequest() {
		mGetAttentionListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				AttentionMessageResponse response = GsonUtils.fromJson(json,
						AttentionMessageResponse.class);
				List<AttentionMessage> msgList = response.data;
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
				// Ends the pull indicator once the request is over, whether it succeeded or
				// failed.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				// Replaces the list content with an empty view chosen by the failure code.
				CompactUtils
						.setEmptyView(NewFansActivity.this, mPullRefreshListView, code);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils
						.setEmptyView(NewFansActivity.this, mPullRefreshListView, statusCode);
			}
		};

		mClearMesListHandler = new BaseResponseHandler(this) {

			@Override
			public void onSuccess(String json) {
				// After a successful clear the rows are dropped and the list is fetched again,
				// then the clear button is hidden.
				mAdapter.clear();
				update();
				mClearAll.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				ToastUtils.show(NewFansActivity.this, "网络异常，请检查网络！");
			}
		};
	}

	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Disables scrolling while a refresh is running, so the list cannot be scrolled while a
		// reload is in flight.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mActualListView = mPullRefreshListView.getRefreshableView();
		return mPullRefreshListView;
	}

	class ViewHolder {

		View mConvertView;
		ImageView mMsgIcon;
		TextView mMsgNickName;
		TextView mMsgContent;
		RelativeTimeTextView mMsgTime;

		public ViewHolder() {
			createMsgListItem();
			mConvertView.setTag(this);
		}

		private void createMsgListItem() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			// Inflating with a null parent drops the root layout parameters from the XML, which is
			// why params is set explicitly on the row.
			mConvertView = inflater.inflate(R.layout.layout_newfans_list_item,
					null);
			mConvertView.setLayoutParams(params);
			mMsgIcon = (ImageView) mConvertView.findViewById(R.id.msg_icon);
			mMsgIcon.setOnClickListener(mHeaderIconClickListener);
			mMsgNickName = (TextView) mConvertView
					.findViewById(R.id.msg_nickName);
			mMsgContent = (TextView) mConvertView.findViewById(R.id.msg_content);
			mMsgTime = (RelativeTimeTextView) mConvertView
					.findViewById(R.id.msg_time);
			mConvertView.setTag(this);
		}

		private void handleMsgListItem(AttentionMessage msg) {
			displayImage(mMsgIcon, msg.memberHeadImg, mOptions);
			mMsgNickName.setText(msg.memberName);
			mMsgContent.setText(msg.title);
			mMsgTime.setReferenceTime(TimeUtils.getMillis(msg.createTime));
			// The member id is kept as the icon's tag for its click listener,
			// mHeaderIconClickListener.
			mMsgIcon.setTag(msg.memberId);
		}

		public void handleView(final int position, View convertView,
				ViewGroup parent) {
			final AttentionMessage msg = mDataList.get(position);
			handleMsgListItem(msg);
		}
	}
}
