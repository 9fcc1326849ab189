/*
 * Lists the signed-in user's system messages in a pull-to-refresh list and opens a screen for a
 * tapped message. onCreate sets up the title, list and response handlers, then fetches the first
 * page. Results come back through update(List). mPullDownOrUp, set by each pull gesture, decides
 * whether a request starts from sinceId 0 and replaces the rows, or pages on from the last row's
 * messageId and appends. The clear-all button in the title bar is shown only while the list holds
 * messages.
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
import cn.renrodex.api.message.model.SystemMessage;
import cn.renrodex.api.message.response.SystemMessageResponse;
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

public class SystemMsgActivity  extends ModelPaneActivity
{
	private final static int SYSTEM_MSG = 0;
	private FrameLayout mClearAll;
	private PullToRefreshListView mPullRefreshListView;
	/** 实际的ListView */
	private ListView mActualListView;
	private SampleAdapter<SystemMessage> mAdapter;
	/** 存放数据集的集合 */
	private final ArrayList<SystemMessage> mDataList = new ArrayList<SystemMessage>();
	private final MessageRequest mMessageRequest = new MessageRequest();
	private AsyncHttpResponseHandler mGetSysMesHandler;
	private AsyncHttpResponseHandler mClearMesListHandler;
	private Dialog mDialog;
	/** listview的条目单击事件 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// ListView positions count the header row that the pull-to-refresh list puts above the
			// data, so the first message arrives as position 1 and becomes index 0 here.
			position = position - 1;
			final SystemMessage msg = mDataList.get(position);
			Intent intent = null;
			// pushType picks the destination: 0 shows the full text, 1 opens the concerts screen
			// by action string, 2 and 3 open MainActivity for the renrodexId, and 4 goes to
			// selectIntentWhere. That method starts its own activity, so intent stays null here.
			// Any other value opens nothing.
			switch (msg.pushType)
			{
				case 0: {
					intent = new Intent(SystemMsgActivity.this, SystemMsgDetailActivity.class);
					String content = mDataList.get(position).content;
					intent.putExtra("content", content);
					break;
				}
				case 1: {
					// An implicit intent built from an action string, so it resolves only if an
					// activity declares that action.
					intent = new Intent("cn.renrodex.activity.ConcertsActivity");
					intent.putExtra("id", msg.contentId);
					intent.putExtra("renrodexId", msg.renrodexId);
					break;
				}
				case 2:
				case 3: {
					intent = new Intent(SystemMsgActivity.this, MainActivity.class);
					intent.putExtra("renrodexId", msg.renrodexId);
					break;
				}
				case 4: {
					selectIntentWhere(msg);
				}
					break;
			}
			if (intent != null)
			{
				startActivity(intent);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		initTitle();
		initView();
		initRequest();
		// The handlers must exist before this call, because update() passes mGetSysMesHandler to
		// the request. mPullDownOrUp starts true, so this first load asks for sinceId 0.
		update();
	}

	public void initTitle()
	{
		CompactUtils.getTitleText(SystemMsgActivity.this).setText(getString(R.string.system_message));
		CompactUtils.getRightImageView(SystemMsgActivity.this).setImageResource(R.drawable.mt_icon_delete_white);
		mClearAll = (FrameLayout) findViewById(R.id.right_layout);
		// Hidden until a load returns at least one message; update(List) shows it again.
		mClearAll.setVisibility(View.GONE);
	}

	@Override
	public void onRightButtonClick(View view)
	{
		super.onRightButtonClick(view);
		// Only the dialog's confirm listener sends the clear request, and it dismisses the dialog
		// through mDialog.
		mDialog = DialogUtils.show(SystemMsgActivity.this, "清空全部通知消息？", false, new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// clearMesList deletes every message of the given type; SYSTEM_MSG selects the
				// system messages.
				mMessageRequest.clearMesList(SystemMsgActivity.this, mLoginKey, SYSTEM_MSG, mClearMesListHandler);
				mDialog.dismiss();
			}
		});
	}

	private void initView()
	{
		// Holder pattern: a new ViewHolder inflates a fresh row and stores itself as the row's
		// tag, and a recycled row gets its holder back from that tag. Either way the holder then
		// fills the row from mDataList at position.
		this.mAdapter = new SampleAdapter<SystemMessage>(this, 0, mDataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHolder viewHolder;
				if (convertView == null)
				{
					viewHolder = new ViewHolder();
					convertView = viewHolder.mConvertView;
				}
				else
				{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.handleView(position, convertView, parent);
				return convertView;
			}
		};

		// initPullRefreshListView also sets mActualListView, which setAdapter below needs.
		this.mPullRefreshListView = initPullRefreshListView();
		this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		/** 上拉刷新下拉刷新的监听 */
		this.mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		this.mActualListView.setAdapter(mAdapter);
	}

	public void update()
	{
		// sinceId stays 0 for a pull-down or the first load, asking for the list from its start.
		// On a pull-up it is the last row's messageId. With 20 rows whose last messageId is 1350,
		// the request carries sinceId 1350. A null last row or an empty list falls back to 0.
		long sinceId = 0L;
		if (!mPullDownOrUp)
		{
			int size = ListUtils.getSize(mDataList);
			if (size > 0)
			{
				if (mDataList.get(size - 1) == null)
				{
					sinceId = 0L;
				}
				else
				{
					sinceId = mDataList.get(size - 1).messageId;
				}
			}
			else
			{
				sinceId = 0L;
			}
		}
		mMessageRequest.getSysMesList(this, mLoginKey, sinceId, mGetSysMesHandler);
	}


	/**
	 * A null page counts as empty. A pull-down clears the rows first so the page replaces them,
	 * while a pull-up appends. mDataList is read right after addAll, so this relies on the adapter
	 * writing into the list it was built with. With no rows, the clear button hides and the
	 * no-data empty view shows.
	 */
	private void update(List<SystemMessage> msgList)
	{
		System.out.println(msgList);
		if (msgList == null)
		{
			msgList = new ArrayList<SystemMessage>();
		}
		if (mPullDownOrUp)
		{
			mAdapter.clear();
		}
		mAdapter.addAll(msgList);
		mClearAll.setVisibility(mDataList.size()>0?View.VISIBLE:View.GONE);
		if(mDataList.size()==0){
			CompactUtils.setEmptyView(SystemMsgActivity.this, mPullRefreshListView,CompactUtils.NULL_DATA);
		}
	}

	/** 上拉刷新和下拉刷新的监听 */
	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			pull(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			pull(false);
		}
	};

	/**
	 * True for a pull-down or the initial load, false after a pull-up; both update methods read it
	 * to pick paging and replace-or-append.
	 */
	private boolean mPullDownOrUp = true;

	private void pull(boolean downOrUp)
	{
		mPullDownOrUp = downOrUp;
		update();
	}

	private void initRequest()
	{
		mGetSysMesHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json)
			{
				SystemMessageResponse response = GsonUtils.fromJson(json, SystemMessageResponse.class);
				final List<SystemMessage> msgList = response.data;
				update(msgList);
			}
			@Override
			public void onNullData()
			{
				super.onNullData();
				update(null);
			}
			@Override
			public void onFinish()
			{
				super.onFinish();
				// loopj calls onFinish after success or failure, so the pull indicator stops
				// either way.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int code)
			{
				super.onFailure(code);
				// Shows the empty-view state for the handler's failure code, then a network-error
				// toast. The HTTP-level overload below sets the empty view from the status code
				// without a toast.
				CompactUtils.setEmptyView(SystemMsgActivity.this, mPullRefreshListView,code);
				ToastUtils.show(SystemMsgActivity.this, "网络异常，请检查网络！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers,responseBody,error);
				CompactUtils.setEmptyView(SystemMsgActivity.this, mPullRefreshListView, statusCode);
			}
		};

		// 清空全部
		mClearMesListHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(String json)
			{
				// After a successful clear the rows are emptied and update() refetches. With the
				// list empty, the request carries sinceId 0 whichever way the last pull went.
				mAdapter.clear();
				update();
				mClearAll.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int code)
			{
				super.onFailure(code);
				ToastUtils.show(SystemMsgActivity.this, "网络异常，请检查网络！");
			}
		};
	}

	public PullToRefreshListView initPullRefreshListView()
	{
		this.mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		this.mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		this.mActualListView = this.mPullRefreshListView.getRefreshableView();
		return this.mPullRefreshListView;
	}

	/**
	 * Holds one row's views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder
	{
		View mConvertView;
		// 消息列表Item的 头像
		ImageView mMsgIcon;
		// 用户昵称
		TextView mMsgNickName;
		// 用户评论的内容
		TextView mMsgContent;
		// 用户评论的时间
		RelativeTimeTextView mMsgTime;

		public ViewHolder()
		{
			createMsgListItem();
			mConvertView.setTag(this);
		}

		private void createMsgListItem()
		{
			final LayoutInflater inflater = getLayoutInflater();
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			// Inflated with no parent, so the AbsListView params set next give the row full width
			// and content height.
			mConvertView = inflater.inflate(R.layout.layout_message_list_item, null);
			mConvertView.setLayoutParams(params);
			mMsgIcon = (ImageView) mConvertView.findViewById(R.id.msg_icon);
			mMsgNickName = (TextView) mConvertView.findViewById(R.id.msg_nickName);
			mMsgContent = (TextView) mConvertView.findViewById(R.id.msg_content);
			mMsgTime = (RelativeTimeTextView) mConvertView.findViewById(R.id.msg_time);
			mConvertView.setTag(this);
		}

		private void handleMsgListItem(SystemMessage msg)
		{
			// 设置图标，昵称，消息内容
			displayImage(mMsgIcon, msg.renrodexLogo, mOptions);
			mMsgNickName.setText(msg.renrodexName);
			mMsgContent.setText(msg.content);
			// createTime is converted to milliseconds; the view shows it relative to now.
			mMsgTime.setReferenceTime(TimeUtils.getMillis(msg.createTime));
		}

		public void handleView(int position, View convertView, ViewGroup parent)
		{
			SystemMessage msg = mDataList.get(position);
			handleMsgListItem(msg);
		}
	}
	/**
	 * Handles pushType 4. contentType picks the screen: 0 MainActivity, 1 news, 2 the concerts
	 * action, 3 topic, 8 the photo list (keyed "photoid", with has_buttons), 9 video. Every case
	 * except 0 passes contentId; any other contentType starts nothing.
	 */
	private void selectIntentWhere(SystemMessage msg){
		Intent intent = null;
		switch (msg.contentType)
		{
			// 达人日志
			case 0:
				intent = new Intent(this, MainActivity.class);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
			// 资讯
			case 1:
				intent = new Intent(this, NewsActivity.class);
				intent.putExtra("id", msg.contentId);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
			// 通告
			case 2:
				intent = new Intent("cn.renrodex.activity.ConcertsActivity");
				intent.putExtra("id", msg.contentId);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
			// 话题
			case 3:
				intent = new Intent(this, TopicActivity.class);
				intent.putExtra("id", msg.contentId);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
			// 图片
			case 8:
				intent = new Intent(this, PhotosListActivity.class);
				intent.putExtra("photoid", msg.contentId);
				intent.putExtra("has_buttons", true);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
			// 视频
			case 9:
				intent = new Intent(this, VideoActivity.class);
				intent.putExtra("id", msg.contentId);
				intent.putExtra("renrodexId", msg.renrodexId);
				break;
		}
		if(intent != null){
			startActivity(intent);
		}
	}

}
