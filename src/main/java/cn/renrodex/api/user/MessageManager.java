/*
 * Drives a pull-to-refresh list of messages whose rows can be swiped to reveal a delete button.
 * initRequest builds the HTTP callbacks, initList builds the empty view, adapter, refresh listener
 * and swipe menu, and updateMessageList sends the query whose reply refills the adapter. Both init
 * methods must run before any request, because the callbacks touch mEmptyView and mMTListView and
 * the query passes the handler built in initRequest. pull writes mPullDownOrUp before each
 * request, and the reply reads it to choose between replacing and appending rows.
 */
package cn.renrodex.api.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.model.MTMessage;
import cn.renrodex.api.user.response.MessageResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.MTListView;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class MessageManager extends BaseManager{
    private final UserRequest mUserRequest = new UserRequest();

    private MTListView mMTListView;
    private View mEmptyView;
    private SimpleArrayAdapter<MTMessage> mMessageAdapter;

    private AsyncHttpResponseHandler mQueryMessageListHandler;
    private AsyncHttpResponseHandler mDeleteMessageHandler;

    /**
     * Written by pull just before a query; true makes updateContent clear the adapter first, false
     * makes it append.
     */
    private boolean mPullDownOrUp = true;
    private boolean mDeleteState = false;
    /**
     * Row most recently removed through the swipe menu; its messageId is what the delete request
     * sends.
     */
    private MTMessage mDeleteMessage;

    public MessageManager(ModelActivity activity) {
        super(activity);
    }

    /**
     * Each call builds new handlers and returns the same UserRequest instance.
     */
    public UserRequest initRequest() {

        mQueryMessageListHandler = new BaseResponseHandler(mActivity) {

            @Override
            public void onSuccess(String json) {
                MessageResponse response = GsonUtils.fromJson(json, MessageResponse.class);

                List<MTMessage> messageList = response.data;
                MessageManager.this.updateContent(messageList);
                // This runs after every successful parse, not only when the list is empty. The
                // empty text lives inside the list's empty view, which the list shows only while
                // the adapter has no rows.
                onNullData();
            }

            @Override
            public void onNullData() {
                super.onNullData();
                mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The async HTTP library calls onFinish after either success or failure, so the
                // refresh spinner always stops.
                mMTListView.onRefreshComplete();
            }
        };


        // Success needs no work here because the row left the adapter before the request was sent;
        // if the delete fails, the row stays gone locally until the list is reloaded.
        mDeleteMessageHandler = new BaseResponseHandler(mActivity) {

            @Override
            public void onSuccess(String json) {

            }
        };


        return mUserRequest;
    }

    public MTListView initList(LayoutInflater inflater, View view) {

        // Inflated without a parent so it can be handed to setEmptyView below; the query handler
        // reveals its empty_text child.
        mEmptyView = inflater.inflate(R.layout.layout_loading_empty, null, false);

        mMessageAdapter = new SimpleArrayAdapter<MTMessage>(mActivity, R.layout.layout_list_message_item) {
            @Override
            public void handleItem(int position, View view, ViewGroup parent, MTMessage item) {

                MessageManager.this.handleMessageItem(position,view,parent,item);
            }
        };




        mMTListView = (MTListView) view.findViewById(R.id.pull_refresh_view);
        mMTListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                pull(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                pull(false);
            }
        });
        // Only the pull-down gesture is enabled, so in practice pull receives true and each
        // refresh replaces the whole list.
        mMTListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mMTListView.setEmptyView(mEmptyView);
        mMTListView.setAdapter(mMessageAdapter);

        mMTListView.getRefreshableView().setMenuCreator(menuCreator);
        setMethod(mMTListView.getRefreshableView());




        return mMTListView;
    }

    public void updateMessageList() {
        // Sends no paging arguments, so the whole list for the current login key and id is
        // requested each time.
        mUserRequest.queryMtcMessage(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId,  mQueryMessageListHandler);
    }

    public void updateContent(List<MTMessage> messageList) {

        if (mPullDownOrUp) {
            mMessageAdapter.clear();
        }

        // Example: with 5 rows showing and 3 returned, a pull-down leaves 3 rows, while
        // mPullDownOrUp false would leave 8.
        mMessageAdapter.addAll(messageList);
    }


    /**
     * Gives every row the same single red-orange delete button, 90 dp wide, so the only menu index
     * that can arrive is 0.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete"
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    mActivity);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(dp2px(90));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);

        }
    };


    public void setDeleteState(boolean state){

        mDeleteState = state;
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Each call flips the flag, so two calls restore the earlier state; notifyDataSetChanged makes
     * the rows bind again.
     */
    public void setDeleteState(){

        mDeleteState = !mDeleteState;
        mMessageAdapter.notifyDataSetChanged();
    }

    public void setMethod(SwipeMenuListView listview){


        listview
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        switch (index) {
                            case 0:
                                // delete
                                mDeleteMessage = mMessageAdapter.getItem(position);
                                // The row leaves the adapter before the server answers, so the
                                // list updates at once.
                                mMessageAdapter.remove(mDeleteMessage);
                                deleteMessage(mDeleteMessage);

                                break;
                        }
                        // Returning false lets the swipe menu close after the click.
                        return false;
                    }
                });
    }


    /**
     * Rows are recycled, so all three colours and texts are set on every bind. The title is always
     * the fixed system-message string, and only the time and content come from the message.
     */
    private void handleMessageItem(int position, View view, ViewGroup parent, MTMessage item){

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView timeText = (TextView) view.findViewById(R.id.time_text);
        TextView placeText = (TextView) view.findViewById(R.id.place_text);


        titleText.setTextColor(Color.parseColor("#1c1c1c"));
        timeText.setTextColor(Color.parseColor("#1c1c1c"));
        placeText.setTextColor(Color.parseColor("#1c1c1c"));

        titleText.setText(R.string.system_message);

        timeText.setText(TimeUtils.getTime(item.createTime, TimeUtils.SIMPLE_TIME_FORMAT));
        placeText.setText(item.messageContent);
    }

    private void pull(boolean downOrUp){
        // The direction is stored first because the response handler reads it later, when the
        // reply arrives asynchronously.
        mPullDownOrUp = downOrUp;

        updateMessageList();
    }

    private void deleteMessage(MTMessage message){

         mUserRequest.deleteMessage(mActivity, mActivity.mLoginKey, message.messageId, mDeleteMessageHandler);
    }

    /**
     * Converts dp to whole pixels for the current screen; at density 2.0, 90 dp gives 180 px, and
     * the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mActivity.getResources().getDisplayMetrics());
    }
}
