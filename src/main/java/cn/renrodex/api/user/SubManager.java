/*
 * Manages a pull-to-refresh list of SubItem rows drawn in alternating blue and red layouts and
 * fetched ten per page. initRequest creates the query callback and initList builds the adapter,
 * empty view and listeners; both must run before updateSubList, whose callback touches the list
 * and the empty view. pull records whether the gesture went down or up, updateSubList turns that
 * into a page number, and updateContent replaces or appends the returned rows. Tapping a row
 * starts an activity by intent action, carrying the item's ids, and records a statistics event.
 */
package cn.renrodex.api.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.model.SubItem;
import cn.renrodex.api.user.response.SubItemResponse;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SubManager extends BaseManager {
    private final UserRequest mUserRequest = new UserRequest();

    /**
     * View-type ids that must stay 0 and 1, because the adapter declares exactly two view types
     * and the framework expects ids below that count.
     */
    private static final int LAYOUT_BLUE = 0;
    private static final int LAYOUT_RED = 1;

    private PullToRefreshListView mPullToRefreshListView;
    private View mEmptyView;
    private SimpleArrayAdapter<SubItem> mSubItemAdapter;

    private AsyncHttpResponseHandler mQuerySubItemListHandler;

    /**
     * Caches decoded covers in memory and on disk, honours EXIF orientation, and decodes to
     * RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list header shifts item positions by one
            SubItem item = mSubItemAdapter.getItem(position - 1);
            // The target is resolved by action string, so some activity must declare that action;
            // it receives the concert id and renrodexId as extras.
            Intent intent = new Intent("cn.renrodex.activity.ConcertsActivity");
            intent.putExtra("id", item.concertId);
            intent.putExtra("renrodexId",item.renrodexId);
            mActivity.startActivity(intent);
            mActivity.statistics(mActivity,"clickviewconcert","page","我的收藏列表");
        }
    };

    /**
     * True for pull-down, which requests page one and replaces rows; false for pull-up, which
     * requests the next page and appends.
     */
    private boolean mPullDownOrUp = true;

    private final String[] mStatusArray;

    public SubManager(ModelActivity activity) {
        super(activity);

        // Loaded once. handleSubItem uses item.status as an index into this array, so every
        // non-zero status must be below its length.
        mStatusArray = activity.getResources().getStringArray(R.array.sub_status);
    }

    public UserRequest initRequest() {

        mQuerySubItemListHandler = new BaseResponseHandler(mActivity) {
            @Override
            public void onSuccess(String json) {
                SubItemResponse response = GsonUtils.fromJson(json, SubItemResponse.class);

                List<SubItem> subItemList = response.data;
                SubManager.this.updateContent(subItemList);
            }

            @Override
            public void onNullData() {
                super.onNullData();
                // Passing null clears the rows on a pull-down so the empty view can appear; on a
                // pull-up the existing rows stay.
                updateContent(null);
                mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator always stops.
                mPullToRefreshListView.onRefreshComplete();
            }
        };

        return mUserRequest;
    }

    public PullToRefreshListView initList(final LayoutInflater inflater, View view) {

        mEmptyView = inflater.inflate(R.layout.layout_loading_empty, null, false);

        // Resource id 0 is never inflated because getView is overridden and inflates one of the
        // two row layouts itself.
        mSubItemAdapter = new SimpleArrayAdapter<SubItem>(mActivity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                int itemViewType = getItemViewType(position);

                SubItem item = getItem(position);


                // A non-null convertView is reused as is; because of the two type overrides below,
                // the framework only hands back a view of the matching layout.
                if (null == convertView) {
                    switch (itemViewType) {
                        case LAYOUT_BLUE:
                            convertView = inflater.inflate(R.layout.layout_list_subitem_item_blue, null);
                            break;

                        case LAYOUT_RED:
                            convertView = inflater.inflate(R.layout.layout_list_subitem_item_red, null);
                            break;
                    }
                }

                handleItem(position, convertView, parent, item);

                return convertView;
            }

            @Override
            public void handleItem(int position, View view, ViewGroup parent, SubItem item) {

                SubManager.this.handleSubItem(position, view, parent, item);
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Even positions get the blue layout and odd ones the red; for example positions
                // 0, 2 and 4 are blue and 1 and 3 are red.
                return position % 2 == 0 ? LAYOUT_BLUE : LAYOUT_RED;
            }

        };

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull(false);
            }
        });
        // Both gestures are active: pull-down reloads page one and pull-up fetches the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setEmptyView(mEmptyView);
        mPullToRefreshListView.setAdapter(mSubItemAdapter);
        mPullToRefreshListView.setOnItemClickListener(mItemClickListener);

        return mPullToRefreshListView;
    }

    public void updateSubList() {
        // The page is 1 on pull-down, otherwise (count+9)/10+1 with a page size of 10. Example: 20
        // rows give 29/10+1 = 3, 25 rows give 34/10+1 = 4, and 0 rows give 1.
        mUserRequest.queryMtcSub(mActivity, mActivity.mLoginKey, mPullDownOrUp ? 1 :  (mSubItemAdapter.getCount() + 9)/10 + 1, 10, mQuerySubItemListHandler);
    }

    public void updateContent(List<SubItem> subItemList) {

        if (mPullDownOrUp) {
            mSubItemAdapter.clear();
        }

        // A null list, which comes from onNullData, only has the clearing effect above.
        if (null != subItemList) {
            mSubItemAdapter.addAll(subItemList);
        }
    }

    public void handleSubItem(int position, View view, ViewGroup parent, SubItem item) {

        ImageView logoCover = (ImageView) view.findViewById(R.id.mt_mysub_text_bg);
        ImageView logoImage = (ImageView) view.findViewById(R.id.logo_image);
        TextView statusButton = (TextView) view.findViewById(R.id.status_button);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView timeText = (TextView) view.findViewById(R.id.time_text);
        TextView placeText = (TextView) view.findViewById(R.id.place_text);

        // Sets the height of both images to 31/64 of the screen width; their layout params must be
        // RelativeLayout params, or the cast in setLayoutParams fails.
        setLayoutParams(logoCover);
        setLayoutParams(logoImage);

        // Status 0 hides the badge; any other value shows the matching string from the sub_status
        // array.
        if (item.status != 0) {
            statusButton.setVisibility(View.VISIBLE);
            statusButton.setText(mStatusArray[item.status]);
        } else {
            statusButton.setVisibility(View.GONE);
        }

        titleText.setText(item.title);
        timeText.setText(TimeUtils.getTime(item.startTime, TimeUtils.SIMPLE_TIME_FORMAT));
        placeText.setText(item.place);

        // Shows the first cover image, so item.coverImg must hold at least one entry.
        mActivity.displayImage(logoImage,item.coverImg.get(0),mOptions);
    }

    public void pull(boolean downOrUp) {
        // The direction is stored before the request because updateSubList reads it now and
        // updateContent reads it when the reply arrives.
        mPullDownOrUp = downOrUp;

            updateSubList();
    }


    private void setLayoutParams(View v) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Example: a 1080 px wide screen gives 1080*31/64 = 523 px, since integer division drops
        // the .125.
        params.height = DisplayUtils.getDisplayMetrics(mActivity).widthPixels * 31 / 64;
        v.setLayoutParams(params);
    }
}
