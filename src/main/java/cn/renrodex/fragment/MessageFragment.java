package cn.renrodex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.NewCommentActivity;
import cn.renrodex.activity.NewFansActivity;
import cn.renrodex.activity.NewPraiseActivity;
import cn.renrodex.activity.PrivateActivity;
import cn.renrodex.activity.SystemMsgActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.message.model.Message;
import cn.renrodex.api.message.model.MessageCentreDetail;
import cn.renrodex.api.message.model.MessageCount;
import cn.renrodex.api.message.response.MessageCentreResponse;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Message centre. A list of four fixed category rows with, below them, the user's private
 * conversations, which load page by page.
 */
public class MessageFragment extends ModelFragment {

    /**
     * Private conversations are requested this many per page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * These hide ModelFragment's fields of the same names. ModelFragment's refresh-complete
     * helpers act on its own fields, not on these.
     */
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;

    /**
     * One shared instance goes in at every gap. It holds no per-row state, so all gaps can share
     * it.
     */
    private final DataHolder mDividerDataHolder = new DataHolder(0);
    private SampleAdapter<DataHolder> mAdapter;
    /**
     * Rows behind the adapter. After a pull-down the list starts with six rows: divider, system,
     * divider, fans, comments, praise. When conversations exist, a divider and the conversations
     * follow.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    private final MessageRequest mMessageRequest = new MessageRequest();

    /**
     * Both handlers are created in initRequest() and are null until then.
     */
    private AsyncHttpResponseHandler mGetMsgCountHandler;
    private AsyncHttpResponseHandler mDelPrivateMsgHandler;

    private Dialog mDialog;

    /**
     * The arguments are an empty Bundle, and nothing reads from them.
     */
    public static Fragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_centre, null);
        initView(view);
        // initRequest() has to run before update(), because update() passes mGetMsgCountHandler to
        // the request.
        initRequest();
        update();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen reloads page 1 and rebuilds the list, so unread counts are
        // fetched again.
        mPullDownUp = true;
        update();
    }

    private void initView(View view) {
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {
            @Override
            public int getItemViewType(int position) {
                // The row type doubles as the view type, so it must stay within
                // 0..getViewTypeCount()-1.
                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                // There are three row types: 0 is a divider, 1 is a category row, 2 is a private
                // conversation.
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                ViewHolder viewHolder;
                // A recycled view always comes from a row of the same type, so its tagged
                // ViewHolder holds the right child views.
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

        initPullRefreshListView(view);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        mActualListView.setOnItemLongClickListener(mItemLongClickListener);
        mActualListView.setAdapter(mAdapter);
    }

    private final AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long index) {
            // List positions run one ahead of mDataList indexes, hence the -1.
            final int pos = position - 1;
            // Rows 0 to 5 are the fixed divider and category rows, and they are never offered for
            // deletion.
            if (pos > 5) {
                final DataHolder item = mDataList.get(pos);
                mDialog = DialogUtils.show(mModelActivity, "删除该条对话？", false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // item was captured at long-press time, so the delete targets that row's
                        // member even if the list is rebuilt before confirming.
                        mMessageRequest.delMemberPrivateMes(mModelActivity, mModelActivity.mLoginKey, item.mMemberId,
                                mDelPrivateMsgHandler);
                        mDialog.dismiss();
                    }
                });
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

    };

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This uses the same one-row offset as the long click.
            DataHolder item = mDataList.get(position - 1);
            String text = item.mText;
            // Only category rows carry a title. A row without one is treated as a private
            // conversation.
            if (text != null) {
                if (text.equals("系统消息")) {
                    startActivity(new Intent(mModelActivity, SystemMsgActivity.class));
                } else if (text.equals("新的粉丝")) {
                    startActivity(new Intent(mModelActivity, NewFansActivity.class));
                } else if (text.equals("新的评论")) {
                    startActivity(new Intent(mModelActivity, NewCommentActivity.class));
                } else if (text.equals("新的赞")) {
                    startActivity(new Intent(mModelActivity, NewPraiseActivity.class));
                }
            } else {
                startActivity(new Intent(mModelActivity, PrivateActivity.class).putExtra("memberId", item.mMemberId));
                // Clears the badge locally at once. The next reload replaces it with the server's
                // count.
                item.mMsgCount = 0;
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private final PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1 and rebuilds the list. Pull-up appends the next page.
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
     * When true, the next response replaces the list. When false, it is appended.
     */
    private boolean mPullDownUp = true;

    /**
     * An empty list or a pull-down always asks for page 1.
     */
    private void update() {
        int size = ListUtils.getSize(mDataList);
        int pageIndex = 1;
        if (size > 0) {
            if (!mPullDownUp) {
                // The 7 is the six fixed rows plus the divider before the conversations, and the
                // division rounds up to whole pages. With 17 rows there are 10 conversations, so
                // (10 + 9) / 10 + 1 = page 2. With no conversations size is 6, so (-1 + 9) / 10 +
                // 1 = page 1.
                pageIndex = (size - 7 + PAGE_SIZE - 1) / PAGE_SIZE + 1;
            }
        }
        mMessageRequest.getMesCount(mModelActivity, mModelActivity.mLoginKey, pageIndex, PAGE_SIZE, mGetMsgCountHandler);
    }

    /**
     * On pull-down the fixed rows are rebuilt from response.data.count, then the conversations
     * from privateMessage are appended.
     */
    private void update(MessageCentreResponse response) {
        MessageCentreDetail messageCentreDetail = response.data;
        MessageCount count = messageCentreDetail.count;
        List<Message> msg = messageCentreDetail.privateMessage;
        if (mPullDownUp) {
            mDataList.clear();
            mDataList.add(mDividerDataHolder);
            DataHolder dataHolder = new DataHolder(1);
            dataHolder.mIconRes = R.drawable.mt_msg_centre_sys_msg_new;
            dataHolder.mUnreadCount = count.sysCount;
            dataHolder.mText = "系统消息";
            // This row hides its own divider line because a gap row follows it. The last category
            // row does the same.
            dataHolder.mDivider = false;
            mDataList.add(dataHolder);
            mDataList.add(mDividerDataHolder);
            dataHolder = new DataHolder(1);
            dataHolder.mIconRes = R.drawable.mt_msg_centre_new_fans_new;
            dataHolder.mUnreadCount = count.attention;
            dataHolder.mText = "新的粉丝";
            mDataList.add(dataHolder);
            dataHolder = new DataHolder(1);
            dataHolder.mIconRes = R.drawable.mt_msg_centre_new_comment_new;
            dataHolder.mUnreadCount = count.commentCount;
            dataHolder.mText = "新的评论";
            mDataList.add(dataHolder);
            dataHolder = new DataHolder(1);
            dataHolder.mIconRes = R.drawable.mt_msg_centre_new_praise_new;
            dataHolder.mUnreadCount = count.zanCount;
            dataHolder.mText = "新的赞";
            dataHolder.mDivider = false;
            mDataList.add(dataHolder);
        }

        int size = ListUtils.getSize(msg);
        // The gap before conversations is added only on pull-down and only when some exist.
        // Appended pages follow the previous rows directly.
        if (mPullDownUp && size > 0) {
            mDataList.add(mDividerDataHolder);
        }
        for (int i = 0; i < size; i++) {
            DataHolder dataHolder = new DataHolder(2);
            Message item = msg.get(i);
            dataHolder.mMsgIcon = item.memberHeadImg;
            dataHolder.mMsgNickName = item.memberNickName;
            dataHolder.mMsgCount = item.noRead;
            dataHolder.mMsgContent = item.content;
            dataHolder.mMsgTime = TimeUtils.getMillis(item.sendTime);
            dataHolder.mMemberId = item.memberId;
            dataHolder.mDivider = i != size;
            mDataList.add(dataHolder);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One list row. mType selects which fields apply: mIconRes, mText and mUnreadCount for
     * category rows, the mMsg* fields and mMemberId for conversations.
     */
    class DataHolder {
        int mType;
        int mIconRes;
        String mText;
        int mUnreadCount;// unread count
        boolean mDivider;

        String mMsgIcon;
        String mMsgNickName;
        String mMsgContent;
        int mMsgCount;
        long mMsgTime;
        long mMemberId;

        public DataHolder(int type) {
            mType = type;
            // Every row shows its bottom divider unless this is turned off.
            mDivider = true;
        }
    }

    class ViewHolder {

        View mConvertView;
        ImageView mIcon;
        TextView mTitle;
        TextView mFlag;
        View mDivider;
        ImageView mArrow;

        ImageView mMsgIcon;
        TextView mMsgNickName;
        TextView mMsgContent;
        RelativeTimeTextView mMsgTime;
        TextView mMsgCount;

        /**
         * Inflates the layout for the given row type and tags the view with this holder, so
         * getView can reuse it.
         */
        public ViewHolder(int type) {
            switch (type) {
            case 0:
                createListDivider();
                break;
            case 1:
                createListItem();
                break;
            case 2:
                createMsgListItem();
                break;
            default:
                break;
            }
            mConvertView.setTag(this);
        }

        private void createListDivider() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxInt(mModelActivity, 10.0F));
            mConvertView = inflater.inflate(R.layout.layout_list_divider, null);
            mConvertView.setLayoutParams(layoutParams);
            mConvertView.setTag(this);
            mConvertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }

        private void createListItem() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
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
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_message_list_item, null);
            mConvertView.setLayoutParams(layoutParams);
            mMsgIcon = (ImageView) mConvertView.findViewById(R.id.msg_icon);
            mMsgIcon.setOnClickListener(mModelActivity.mHeaderIconClickListener);
            mMsgNickName = (TextView) mConvertView.findViewById(R.id.msg_nickName);
            mMsgContent = (TextView) mConvertView.findViewById(R.id.msg_content);
            mMsgTime = (RelativeTimeTextView) mConvertView.findViewById(R.id.msg_time);
            mMsgCount = (TextView) mConvertView.findViewById(R.id.msg_count);
            mConvertView.setTag(this);
        }

        /**
         * The badge and the arrow are mutually exclusive, and the count replaces the arrow when
         * unread is above 0. Counts above 99 read "99+", so 150 shows "99+".
         */
        private void handleListItem(DataHolder dataHolder) {
            mIcon.setImageResource(dataHolder.mIconRes);
            mTitle.setText(dataHolder.mText);
            mFlag.setVisibility(dataHolder.mUnreadCount > 0 ? View.VISIBLE : View.GONE);
            mArrow.setVisibility(dataHolder.mUnreadCount > 0 ? View.GONE : View.VISIBLE);
            String flag = dataHolder.mUnreadCount > 99 ? "99+" : String.valueOf(dataHolder.mUnreadCount);
            mFlag.setText(flag);
            mDivider.setVisibility(dataHolder.mDivider ? View.VISIBLE : View.GONE);
        }

        private void handleMsgListItem(DataHolder dataHolder) {
            mModelActivity.displayImage(mMsgIcon, dataHolder.mMsgIcon, mModelActivity.mOptions);
            // The tag is set again on every bind because a recycled view still carries the
            // previous row's member id.
            mMsgIcon.setTag(dataHolder.mMemberId);
            mMsgNickName.setText(dataHolder.mMsgNickName);
            mMsgContent.setText(dataHolder.mMsgContent);
            mMsgTime.setReferenceTime(dataHolder.mMsgTime);
            // INVISIBLE rather than GONE keeps the badge's space reserved in the layout.
            mMsgCount.setVisibility(dataHolder.mMsgCount > 0 ? View.VISIBLE : View.INVISIBLE);
            String msgCount = dataHolder.mMsgCount > 99 ? "99+" : String.valueOf(dataHolder.mMsgCount);
            mMsgCount.setText(msgCount);
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            // position must be a data index here, not a list position with the one-row offset.
            DataHolder dataHolder = mDataList.get(position);
            switch (dataHolder.mType) {
            case 0:
                handleListDivider(dataHolder);
                break;
            case 1:
                handleListItem(dataHolder);
                break;
            case 2:
                handleMsgListItem(dataHolder);
                break;
            default:
                break;
            }
        }

        /**
         * Divider rows need no binding.
         */
        private void handleListDivider(DataHolder dataHolder) {
        }
    }

    private void initRequest() {
        // Success either rebuilds or appends rows. onFinish ends the pull indicator however the
        // request ends.
        mGetMsgCountHandler = new BaseResponseHandler(mModelActivity) {
            @Override
            public void onSuccess(String content) {
                update(GsonUtils.fromJson(content, MessageCentreResponse.class));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // A failure shows an empty view chosen by status code in place of the list.
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, statusCode);
            }
        };

        mDelPrivateMsgHandler = new BaseResponseHandler(mModelActivity) {
            @Override
            public void onSuccess(String content) {
                // A delete shifts the rows, so the list reloads from page 1.
                mPullDownUp = true;
                update();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                ToastUtils.show(mModelActivity, "网络异常，请检查网络！");
            }
        };
    }

    public PullToRefreshListView initPullRefreshListView(View layout) {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
        // Scrolling is locked while a refresh runs.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mActualListView = mPullRefreshListView.getRefreshableView();
        return mPullRefreshListView;
    }
}
