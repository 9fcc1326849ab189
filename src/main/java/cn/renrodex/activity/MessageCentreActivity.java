package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.message.model.Message;
import cn.renrodex.api.message.model.MessageCentreDetail;
import cn.renrodex.api.message.model.MessageCount;
import cn.renrodex.api.message.response.MessageCentreResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCentreActivity extends ModelPaneActivity {

    // 列表
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private SampleAdapter<DataHolder> mAdapter;

    private AsyncHttpResponseHandler mGetMsgCountHandler;
    private AsyncHttpResponseHandler mDelPrivateMsgHandler;

    private Dialog mDialog;

    private final DataHolder mDividerDataHolder = new DataHolder(TYPE_DIVIDER);
    private final DataHolder mDividerDataHolder2 = new DataHolder(
            TYPE_DIVIDER_2);

    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    private final MessageRequest mMessageRequest = new MessageRequest();

    private static final int PAGE_SIZE = 10;// 每页条目数

    private static final int TYPE_DIVIDER = 0;// 分割线类型
    private static final int TYPE_DIVIDER_2 = 3;// 分割线类型
    private static final int TYPE_ITEM = 1;// 普通条目类型
    private static final int TYPE_MSG = 2;// 消息类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_centre);

        initTitle();
        initView();
        initRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.renrodex.receive_message");
        // The receiver is only registered between onResume and onPause, so broadcasts that arrive
        // while paused are missed. update() in onResume makes up for them.
        this.registerReceiver(mMessageReceiver, filter);

        // This refreshes on every return to the screen, reloading from page 1.
        mPullDownUp = true;
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(mMessageReceiver);
    }

    // 收到消息后的动作
    public void onReceiveMessage() {
        mPullDownUp = true;
        update();
    }

    // 收到消息广播后就会执行此方法
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onReceiveMessage();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 判断是否还有未读消息
        CountEvent event = new CountEvent();
        int sz = mDataList.size();
        for (int i = 0; i < sz; ++i) {
            DataHolder dataHolder = mDataList.get(i);
            // Any category with a positive flag or any chat with unread messages marks the event.
            // An empty list posts an event with hasNoReadMsg left at its default.
            if (dataHolder.mFlag > 0 || dataHolder.mMsgCount > 0) {
                event.hasNoReadMsg = true;
                break;
            }
        }
        // This is posted on every destroy, so listeners get the final unread state whether or not
        // anything changed.
        EventBus.getDefault().post(event);
    }

    public void initTitle() {
        TextView textTitle = (TextView) findViewById(R.id.title_text);
        textTitle.setText(R.string.mt_msg_centre);

        View rightView = findViewById(R.id.right_layout);
        rightView.setVisibility(View.GONE);
    }

    private void initView() {
        mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {
            @Override
            public int getItemViewType(int position) {
                DataHolder dataHolder = getItem(position);
                return dataHolder.mType;
            }

            @Override
            public int getViewTypeCount() {
                // This must stay above the largest type constant, which is 3. ListView requires
                // view types in the range 0 to getViewTypeCount()-1.
                return 4;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                ViewHolder viewHolder;

                // A recycled view always comes from the same view type, so its tag holds a
                // ViewHolder built for this row's layout.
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

        mPullRefreshListView = initPullRefreshListView();
        // BOTH means a pull down reloads from page 1 and a pull up loads the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setDividerDrawable(null);
        mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        // The long click listener and the divider height are set on the inner ListView, while the
        // item click is set on the wrapper.
        mActualListView.setOnItemLongClickListener(mItemLongClickListener);
        mActualListView.setDividerHeight(0);
        mActualListView.setAdapter(mAdapter);
    }

    /**
     * 删除私信记录
     */
    private final AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // PullToRefreshListView adds its own header row at adapter position 0, so subtract one
            // to index mDataList.
            position--;
            // 私信条目从第12项开始，之前为固定的分类条目和分割线
            if (position > 11) {
                final DataHolder item = mDataList.get(position);
                mDialog = DialogUtils.show(MessageCentreActivity.this,
                        "删除该条对话？", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageRequest.delMemberPrivateMes(MessageCentreActivity.this,
                                mLoginKey, item.mMemberId, mDelPrivateMsgHandler);
                        mDialog.dismiss();
                    }
                });
            }
            return true;
        }
    };


    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Same header offset as the long click; position 0 is the pull header and is never a
            // data row here.
            DataHolder item = mDataList.get(position - 1);

            String text = item.mText;
            // Category rows are the only holders with mText set, so a null text means a divider or
            // a private message. The category is chosen by comparing against the exact titles set
            // in update(MessageCentreResponse).
            if (text != null) {
                if (text.equals("系统消息")) {
                    startActivity(new Intent(MessageCentreActivity.this,
                            SystemMsgActivity.class));
                } else if (text.equals("新的粉丝")) {
                    startActivity(new Intent(MessageCentreActivity.this,
                            NewFansActivity.class));
                } else if (text.equals("新的评论")) {
                    startActivity(new Intent(MessageCentreActivity.this,
                            NewCommentActivity.class));
                } else if (text.equals("新的赞")) {
                    startActivity(new Intent(MessageCentreActivity.this,
                            NewPraiseActivity.class));
                }
            } else {
                // Dividers carry no text and no member id, so they must be filtered out before
                // falling through to the private chat screen.
                if (item.mType == TYPE_DIVIDER || item.mType == TYPE_DIVIDER_2) {
                    return;
                }

                startActivity(new Intent(MessageCentreActivity.this,
                        PrivateActivity.class).putExtra("memberId", item.mMemberId));
            }
        }
    };


    private void update() {
        int page = 1;
        int size = ListUtils.getSize(mDataList);
        if (size <= 0 || mPullDownUp) {
            page = 1;
        } else {
            // Twelve header and divider rows precede the first message, so size minus 12
            // gives the message rows; for example 22 rows gives (22-12+9)/10+1 = 2.
            page = (size - 12 + PAGE_SIZE - 1) / PAGE_SIZE + 1;
        }

        mMessageRequest.getMesCount(this, mLoginKey, page, PAGE_SIZE,
                mGetMsgCountHandler);
    }

    private void update(MessageCentreResponse response) {
        MessageCentreDetail data = response.data;

        MessageCount count = data.count;
        List<Message> msg = data.privateMessage;

        // A pull down, or the first load since mPullDownUp starts true, rebuilds the fixed header.
        // A pull up only appends the next page of messages below the existing rows.
        if (mPullDownUp) {
            mDataList.clear();

            // The shared divider holders are added several times. That is harmless because the
            // adapter only reads their type and never changes them.
            mDataList.add(mDividerDataHolder);
            mDataList.add(mDividerDataHolder2);

            DataHolder item = new DataHolder(TYPE_ITEM);
            item.mIconRes = R.drawable.mt_msg_centre_sys_msg_new;
            item.mFlag = count.sysCount;
            item.mText = "系统消息";
            item.mDivider = false;
            mDataList.add(item);

            mDataList.add(mDividerDataHolder2);
            mDataList.add(mDividerDataHolder);
            mDataList.add(mDividerDataHolder2);

            // 新的关注
            item = new DataHolder(TYPE_ITEM);
            item.mIconRes = R.drawable.mt_msg_centre_new_fans_new;
            item.mFlag = count.attention;
            item.mText = "新的粉丝";
            mDataList.add(item);

            // 新的评论
            item = new DataHolder(TYPE_ITEM);
            item.mIconRes = R.drawable.mt_msg_centre_new_comment_new;
            item.mFlag = count.commentCount;
            item.mText = "新的评论";
            mDataList.add(item);

            // 新的赞
            item = new DataHolder(TYPE_ITEM);
            item.mIconRes = R.drawable.mt_msg_centre_new_praise_new;
            item.mFlag = count.zanCount;
            item.mText = "新的赞";
            item.mDivider = false;
            mDataList.add(item);

            mDataList.add(mDividerDataHolder2);
        }

        // 私信消息
        int sz = ListUtils.getSize(msg);
        // The divider pair is added before the first page that has messages, not before pages
        // appended on pull up. An empty page adds nothing.
        if (mPullDownUp && sz > 0) {
            mDataList.add(mDividerDataHolder);
            mDataList.add(mDividerDataHolder2);
        }
        for (int i = 0; i < sz; ++i) {
            DataHolder item = new DataHolder(TYPE_MSG);
            Message msgInfo = msg.get(i);
            item.mMsgIcon = msgInfo.memberHeadImg;
            item.mMsgNickName = msgInfo.memberNickName;
            item.mMsgCount = msgInfo.noRead;
            item.mMsgContent = msgInfo.content;
            item.mMsgTime = TimeUtils.getMillis(msgInfo.sendTime);
            item.mMemberId = msgInfo.memberId;
            // i never equals sz inside the loop, so every message row gets mDivider set to true.
            item.mDivider = (i != sz);
            mDataList.add(item);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void initRequest() {
        mGetMsgCountHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String content) {
                final MessageCentreResponse response = GsonUtils.fromJson(
                        content, MessageCentreResponse.class);
                update(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh indicator is cleared whether the request succeeded or failed.
                mPullRefreshListView.onRefreshComplete();
            }
        };

        mDelPrivateMsgHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String content) {
                // After a delete, the list is rebuilt from page 1.
                mPullDownUp = true;
                update();
            }

            @Override
            public void onFailure(int status) {
                super.onFailure(status);
                ToastUtils.show(MessageCentreActivity.this, "网络异常，请检查网络！");
            }
        };
    }

    class DataHolder {
        int mType;
        int mIconRes;
        String mText;
        int mFlag;
        boolean mDivider;

        String mMsgIcon;
        String mMsgNickName;
        String mMsgContent;
        long mMsgTime;
        int mMsgCount;
        long mMemberId;

        public DataHolder(int type) {
            mType = type;
            mDivider = true;
        }
    }

    @SuppressLint("InflateParams")
    class ViewHolder {
        View mConvertView;

        ImageView mIcon;
        TextView mTitle;
        TextView mFlag;
        View mDivider;
        View lineTop;
        ImageView mArrow;

        ImageView mMsgIcon;
        TextView mMsgNickName;
        TextView mMsgContent;
        RelativeTimeTextView mMsgTime;
        TextView mMsgCount;

        public ViewHolder(int viewType) {
            switch (viewType) {
                case TYPE_DIVIDER:
                    createListDivider();
                    break;
                case TYPE_DIVIDER_2:
                    createListDivider2();
                    break;
                case TYPE_ITEM:
                    createListItem();
                    break;
                case TYPE_MSG:
                    createMsgListItem();
                    break;
            }

            mConvertView.setTag(this);
        }

        private void createListDivider() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(
                    MessageCentreActivity.this, 10));

            mConvertView = inflater.inflate(R.layout.layout_list_divider, null);
            mConvertView.setLayoutParams(layoutParams);
            mConvertView.setTag(this);
            mConvertView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }

        private void createListDivider2() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            mConvertView = inflater.inflate(R.layout.layout_list_divider_one,
                    null);
            mConvertView.setLayoutParams(layoutParams);
            mConvertView.setTag(this);
        }

        private void createListItem() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            mConvertView = inflater.inflate(R.layout.layout_msg_list_item, null);
            mConvertView.setLayoutParams(layoutParams);

            mIcon = (ImageView) mConvertView.findViewById(R.id.icon);
            mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
            mFlag = (TextView) mConvertView.findViewById(R.id.flag);
            mDivider = mConvertView.findViewById(R.id.divider);
            mArrow = (ImageView) mConvertView.findViewById(R.id.arrow);
            mConvertView.setTag(this);
        }

        private void createMsgListItem() {
            LayoutInflater inflater = getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            mConvertView = inflater.inflate(R.layout.layout_message_list_item,
                    null);
            mConvertView.setLayoutParams(layoutParams);
            mMsgIcon = (ImageView) mConvertView.findViewById(R.id.msg_icon);
            mMsgIcon.setOnClickListener(mHeaderIconClickListener);
            mMsgNickName = (TextView) mConvertView.findViewById(R.id.msg_nickName);
            mMsgContent = (TextView) mConvertView.findViewById(R.id.msg_content);
            mMsgTime = (RelativeTimeTextView) mConvertView.findViewById(R.id.msg_time);
            mMsgCount = (TextView) mConvertView.findViewById(R.id.msg_count);
            mConvertView.setTag(this);
        }

        private void handleListDivider(DataHolder dataHolder, int pos) {
            // do nothing
        }

        private void handleListItem(DataHolder dataHolder) {
            mIcon.setImageResource(dataHolder.mIconRes);
            mTitle.setText(dataHolder.mText);
            // A positive count shows the badge and hides the arrow, so only one of the two is ever
            // visible.
            mFlag.setVisibility((dataHolder.mFlag > 0 ? View.VISIBLE
                    : View.GONE));
            mArrow.setVisibility((dataHolder.mFlag > 0 ? View.GONE
                    : View.VISIBLE));
            String flag = "99+";
            // Counts above 99 are capped and shown as "99+".
            if (dataHolder.mFlag <= 99) {
                flag = String.valueOf(dataHolder.mFlag);
            }
            mFlag.setText(flag);
            mDivider.setVisibility((dataHolder.mDivider ? View.VISIBLE
                    : View.GONE));
        }

        private void handleMsgListItem(DataHolder dataHolder) {
            displayImage(mMsgIcon, dataHolder.mMsgIcon, mOptions);
            // The member id is kept on the avatar view so that mHeaderIconClickListener can tell
            // which member was tapped.
            mMsgIcon.setTag(dataHolder.mMemberId);
            mMsgNickName.setText(dataHolder.mMsgNickName);
            mMsgContent.setText(dataHolder.mMsgContent);
            mMsgTime.setReferenceTime(dataHolder.mMsgTime);
            // INVISIBLE keeps the badge's space, so the row layout does not shift when the count
            // is zero.
            mMsgCount.setVisibility(dataHolder.mMsgCount > 0 ? View.VISIBLE
                    : View.INVISIBLE);
            String count = "99+";
            if (dataHolder.mMsgCount <= 99) {
                count = String.valueOf(dataHolder.mMsgCount);
            }
            mMsgCount.setText(count);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDataList.get(position);
            // TYPE_DIVIDER_2 rows have no case because they need no binding.
            switch (dataHolder.mType) {
                case TYPE_DIVIDER:
                    handleListDivider(dataHolder, position);
                    break;
                case TYPE_ITEM:
                    handleListItem(dataHolder);
                    break;
                case TYPE_MSG:
                    handleMsgListItem(dataHolder);
                    break;
            }
        }
    }

    private final PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = true;
            update();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = false;
            update();
        }
    };

    /**
     * This starts true so that the first update() builds the header rows and requests page 1.
     */
    private boolean mPullDownUp = true;

    /**
     * 初始化下拉刷新ListView
     *
     * @return PullToRefreshListView
     */
    public PullToRefreshListView initPullRefreshListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Scrolling is blocked during a refresh, so the list cannot be touched while update() may
        // be clearing and rebuilding mDataList.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mActualListView = mPullRefreshListView.getRefreshableView();

        return mPullRefreshListView;
    }
}
