/*
 * Private chat screen with one member, whose id comes from the "memberId" extra. Messages arrive
 * in pages of 10 through getPrivateMesDetail. update() reloads the latest page and replaces the
 * list and title; a pull-down calls append(), which pages back from the first list item's smsId
 * and adds to the list. Both kinds of request share one handler, and the mAppendOrUpdate flag
 * tells the parser whether to clear first. Sending clears the box and reloads, and a long press
 * deletes after confirmation. While resumed, a broadcast receiver reloads on incoming messages and
 * Constants.sPrivate stays true. Rows use one of two layouts chosen by message type.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.Constants;
import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.message.MessageRequest;
import cn.renrodex.api.message.model.PrivateMessage;
import cn.renrodex.api.message.model.PrivateMessageData;
import cn.renrodex.api.message.response.AddPrivateResponse;
import cn.renrodex.api.message.response.PrivateMessageResponse;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

public class PrivateActivity extends ModelPaneActivity implements View.OnClickListener {
    /**
     * Every list request asks for at most this many messages, for both full reloads and pull-down
     * pages.
     */
    private static final int PAGE_SIZE=10;

    /**
     * Parsed messages are each inserted at index 0, so the list holds the server's order reversed.
     * append() uses index 0 as its paging cursor.
     */
    private final ArrayList<DataHolder> mDataList=new ArrayList<DataHolder>();

    private TextView mTitleText;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private SampleAdapter<DataHolder> mAdapter;
    private EditText mContentEdit;
    private TextView mSendButton;

    private Dialog mDialog;

    private long mMemberId;
    /**
     * Set only on a full reload; the row at position 0 shows its time only when its sendTime is at
     * or before this value.
     */
    private long mTalkTime;
    /**
     * True while a pull-down page is pending and false for a full reload. It is set just before
     * each request and read when the response arrives, because both use the same handler.
     */
    private boolean mAppendOrUpdate;

    private final MessageRequest mMessageRequest=new MessageRequest();
    private AsyncHttpResponseHandler mPrivateMessageListHandler,mAddPrivateHandler,mDelPrivateHandler;
    /**
     * Remembers the long-pressed row so the delete handler can drop it from the adapter after the
     * server confirms.
     */
    private DataHolder mDeletedMessage;

    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {

        }
    };
    private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulling down from the top fetches the next page of older messages.
            append();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    private final AdapterView.OnItemLongClickListener mItemLongClickListener=new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is shifted by one before indexing the adapter, so list position 1
            // maps to adapter item 0.
            mDeletedMessage=mAdapter.getItem(position-1);
            final PrivateMessage message=mDeletedMessage.mItem;
            mDialog=DialogUtils.show(PrivateActivity.this, "删除该条私信消息？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Sends the smsId captured when the dialog opened; the row is removed only in
                    // the delete handler's onSuccess.
                    mMessageRequest.delPrivateMes(PrivateActivity.this,mLoginKey,message.smsId,mDelPrivateHandler);
                }
            });
            // Returning true marks the long press as handled.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initTitle();
        initView();
        initRequest();
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, matching the receiver's register/unregister pair, so it
        // is true only while this screen is in front.
        Constants.sPrivate=true;
        IntentFilter filter=new IntentFilter();
        filter.addAction("cn.renrodex.receive_message");
        registerReceiver(mMessageReceiver,filter);
        // Reloads on every resume; a first launch runs update from both onCreate and here, so two
        // full loads are sent.
        update();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
        Constants.sPrivate=false;
    }

    private BroadcastReceiver mMessageReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveMessage();
        }
    };

    public void onReceiveMessage() {
        update();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.send_button:
                String text=mContentEdit.getText().toString();
                // Sends the text as typed; the watcher keeps the button disabled until the trimmed
                // text is non-empty.
                mMessageRequest.addPrivateMes(this,mLoginKey,mMemberId,text,mAddPrivateHandler);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent first so initRequest reads the new memberId before the reload.
        setIntent(intent);
        initRequest();
        update();
    }


    private void initRequest() {
        Intent intent=getIntent();
        mMemberId=intent.getLongExtra("memberId",0);
        mPrivateMessageListHandler=new BaseResponseHandler(this){
            @Override
            public void onSuccess(String data) {
                update(GsonUtils.fromJson(data,PrivateMessageResponse.class));

            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull indicator whenever the request ends, not only on success.
                mPullRefreshListView.onRefreshComplete();
            }
        };
        mAddPrivateHandler=new BaseResponseHandler(this){
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String data) {
                // The response body is parsed, but update only clears the box and reloads the
                // latest page.
                update(GsonUtils.fromJson(data,AddPrivateResponse.class));
            }
        };
        mDelPrivateHandler=new BaseResponseHandler(this){
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String data) {
                mAdapter.remove(mDeletedMessage);
            }
        };
    }

    public void initTitle() {
        mTitleText=(TextView)findViewById(R.id.title_text);
    }

    private void initView(){
        mContentEdit=(EditText)findViewById(R.id.send_edit);
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and disables sending.
                if (s!=null&&s.toString().trim().length()>0){
                    mSendButton.setEnabled(true);
                    // Text over 300 characters is cut to the first 300 and the cursor moved to the
                    // end; setText calls this watcher again with 300 characters, which passes
                    // unchanged.
                    if(s.length()>300){
                        mContentEdit.setText(s.subSequence(0,300));
                        mContentEdit.setSelection(300);
                    }
                }else {
                    mSendButton.setEnabled(false);
                }
            }
        });
        mSendButton=(TextView)findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);
        mSendButton.setEnabled(false);
        mAdapter=new SampleAdapter<DataHolder>(this,0,mDataList){
            @Override
            public int getViewTypeCount() {
                // Two types let the list recycle a row only into a row of the same layout.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // The message type is the view type, so it must be 0 or 1 to match the count
                // above.
                return getItem(position).mType;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                int type=getItemViewType(position);
                if (convertView==null){
                    viewHolder=new ViewHolder(type);
                    convertView=viewHolder.mConvertView;
                }else {
                    // The holder was attached as the tag in the ViewHolder constructor.
                    viewHolder=(ViewHolder)convertView.getTag();
                }
                viewHolder.handleView(position,convertView,parent);
                return convertView;
            }
        };
        initPullRefreshListView();
        mActualListView.setAdapter(mAdapter);
    }

    public PullToRefreshListView initPullRefreshListView(){
        mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // Only a pull from the top is enabled, which loads older messages; the pull-up callback is
        // empty.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
        mActualListView=mPullRefreshListView.getRefreshableView();
        mActualListView.setOnItemLongClickListener(mItemLongClickListener);
        return mPullRefreshListView;
    }


    private void append(){
        mAppendOrUpdate=true;
        long smsId=0;
        if (ListUtils.getSize(mDataList)>0){
            // Uses the first list item's smsId as the paging cursor; with an empty list it sends
            // 0, the same request as a full reload.
            smsId=mDataList.get(0).mItem.smsId;
        }
        mMessageRequest.getPrivateMesDetail(this,mLoginKey,mMemberId,smsId,PAGE_SIZE,mPrivateMessageListHandler);
    }

    private void update(){
        mAppendOrUpdate=false;
        mMessageRequest.getPrivateMesDetail(this,mLoginKey,mMemberId,0,PAGE_SIZE,mPrivateMessageListHandler);
    }

    private void update(PrivateMessageResponse privateMessageResponse) {
        PrivateMessageData privateMessageData=privateMessageResponse.data;
        int size=ListUtils.getSize(privateMessageData.messages);
        // A full reload resets the talk time, the rows and the title; an appended page keeps the
        // existing rows.
        if(!mAppendOrUpdate){
            mTalkTime=privateMessageData.talkTime;
            mDataList.clear();
            mTitleText.setText(privateMessageData.reMemberName);
        }
        for (int i=0;i<size;i++){
            PrivateMessage privateMessage=privateMessageData.messages.get(i);
            DataHolder dataHolder=new DataHolder(privateMessage.type);
            dataHolder.mItem=privateMessage;
            dataHolder.mSendTime=new Date(privateMessage.sendTime);
            mDataList.add(0,dataHolder);
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the end after every load, including pages of older messages.
        mActualListView.setSelection(mAdapter.getCount());
    }

    private void update(AddPrivateResponse addPrivateResponse) {
        // Emptying the box also disables the send button through the watcher.
        mContentEdit.setText("");
        update();
    }

    class DataHolder{
        int mType;
        PrivateMessage mItem;
        Date mSendTime;

        public DataHolder(int type){
            mType=type;
        }
    }

    class ViewHolder{
        View mConvertView;
        View mSendTimeLayout;
        TextView mSendTimeText;
        ImageView mHeadIcon;
        TextView mContent;
        public ViewHolder(int type){
            switch (type){
                // Type 0 uses the right-side row layout and type 1 the left-side one.
                case 0:
                    createListItem(false);
                    break;
                case 1:
                    createListItem(true);
                    break;
            }
            mConvertView.setTag(this);
        }

        private void createListItem(boolean left) {
            LayoutInflater inflater = getLayoutInflater();

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConvertView=inflater.inflate(left ? R.layout.layout_private_left_item : R.layout.layout_private_right_item, null);
            mConvertView.setLayoutParams(params);

            mSendTimeLayout=mConvertView.findViewById(R.id.send_time_layout);
            mSendTimeText=(TextView)mConvertView.findViewById(R.id.time_text);
            mHeadIcon=(ImageView)mConvertView.findViewById(R.id.header_icon);
            // The icon's tag holds the message's memberId, set in handleListItem, for the shared
            // header click listener.
            mHeadIcon.setOnClickListener(mHeaderIconClickListener);
            mContent=(TextView)mConvertView.findViewById(R.id.content_text);
        }

        private void handleListItem(DataHolder dataHolder,int position) {
            PrivateMessage item=dataHolder.mItem;
            displayImage(mHeadIcon,item.memberHeadImg);
            mHeadIcon.setTag(item.memberId);
            mContent.setText(item.content);

            // Shows a time header when a message is more than 5 minutes (300000 ms) after the row
            // above. For example, 10:00:00 followed by 10:05:01 shows one, but exactly 10:05:00
            // does not. Recycled rows need the explicit GONE below.
            if (position>0&&item.sendTime-mDataList.get(position-1).mItem.sendTime>5*60*1000L){
                mSendTimeLayout.setVisibility(View.VISIBLE);
                mSendTimeText.setText(TimeUtils.SIMPLE_TIME_FORMAT.format(dataHolder.mSendTime));
            }else if(position==0&&item.sendTime<=mTalkTime){
                mSendTimeLayout.setVisibility(View.VISIBLE);
                mSendTimeText.setText(TimeUtils.SIMPLE_TIME_FORMAT.format(dataHolder.mSendTime));
            }else {
                mSendTimeLayout.setVisibility(View.GONE);
            }
        }

        public void handleView(int position,View convertView,ViewGroup parent) {
            DataHolder dataHolder=mDataList.get(position);
            // Both types bind the same way; only the inflated layout differs.
            switch (dataHolder.mType){
                case 0:
                    handleListItem(dataHolder,position);
                    break;
                case 1:
                    handleListItem(dataHolder, position);
                    break;
            }
        }
    }
}
