/*
 * Runs a pull-to-refresh discovery list of fixed entry rows (idol updates, news, selected posts,
 * photo albums, videos and an optional game), separated by spacer rows. Each refresh calls
 * UserRequest.queryMtcFind with the host activity's login key and id, and the response handler
 * parses the JSON into a DiscoverResponse and rebuilds mDataList from it. Server flags decide
 * whether the idol-update and game rows appear and whether the idol-update row shows its badge.
 * The adapter picks one of three row layouts from each DataHolder's type. A tap dispatches on the
 * row's icon resource, logs a statistics event and opens the matching activity.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.DyncActivity;
import cn.renrodex.activity.FightingWebActivity;
import cn.renrodex.activity.NewsListActivity;
import cn.renrodex.activity.PhotosActivity;
import cn.renrodex.activity.TopicsActivity;
import cn.renrodex.activity.VideosActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.api.user.model.Discover;
import cn.renrodex.api.user.response.DiscoverResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Rows are inflated with a null parent and given AbsListView layout params afterwards, which is
 * the pattern this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class SocialFragment extends ModelFragment {

    protected static final String TAG = SocialFragment.class.getSimpleName();

    /**
     * Backed directly by mDataList, so rows change by editing that list and then calling
     * notifyDataSetChanged.
     */
    private SampleAdapter<DataHolder> mAdapter;
    /**
     * Built in onAttach, which runs before onCreateView issues the first request.
     */
    private AsyncHttpResponseHandler mMtcFindHandler;

    private final UserRequest mUserRequest = new UserRequest();
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener =
            new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {

        }
    };

    /**
     * Each gesture records its direction before requesting, because update(DiscoverResponse)
     * clears the old rows only after a pull-down; with the mode set to PULL_FROM_START, only the
     * pull-down path is enabled.
     */
    private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
     * These spacer holders are single instances added to the list several times; that works
     * because binding reads only their type and position, type 0 being a spacer and type 2 the
     * closing divider.
     */
    private final DataHolder mDividerDataHolder = new DataHolder(0);
    private final DataHolder mEndDividerDataHolder = new DataHolder(2);
    private static final int REQUESTCODE_DYNC = 1000;

    public static Fragment newInstance() {
        SocialFragment fragment = new SocialFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        initView(view);
        initTitle();
        // Every time the view is created a fresh request is sent, and the list fills once the
        // asynchronous response arrives.
        update();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the idol-update screen, the one activity started with this
        // request code, triggers a refresh.
        if (REQUESTCODE_DYNC == requestCode && resultCode == Activity.RESULT_OK) {
            update();
        }
    }

    private void initRequest() {
        // On success the handler parses and rebuilds the list; onFinish stops the refresh
        // indicator after either outcome; both failure overloads show the empty view keyed by the
        // error or HTTP status code.
        mMtcFindHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onSuccess(String response) {
                update(GsonUtils.fromJson(response, DiscoverResponse.class));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, errorCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshListView, statusCode);
            }
        };
    }

    private void initView(View view) {
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {
            @Override
            public int getItemViewType(int position) {
                // The type is the holder's mType, 0, 1 or 2, so the count of 3 below covers every
                // type update(DiscoverResponse) adds.
                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                int type = getItemViewType(position);
                // ListView recycles views only within the same view type, so the holder taken from
                // the tag was built for this row's layout.
                if (null == convertView) {
                    holder = new ViewHolder(type);
                    convertView = holder.mConvertView;
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                holder.handleView(position, convertView, parent);

                return convertView;
            }
        };

        initPullRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        // Items are attached to the inner list view while clicks are taken from the
        // pull-to-refresh wrapper, whose positions include one leading header row; this is what
        // the position - 1 in mItemClickListener accounts for.
        mActualListView.setAdapter(mAdapter);
        // Built-in dividers are turned off because spacing comes from the spacer rows and each
        // item's own divider view.
        mActualListView.setDivider(null);
    }

    public void initTitle() {
        super.initTitle();
        ((RelativeLayout)mModelActivity.findViewById(R.id.title_bar_layout)).setBackgroundColor(Color.parseColor("#f04660"));
        mRightLayout.setVisibility(View.INVISIBLE);
        mTitleText.setText(R.string.mt_social);
        mMoreLayout.setVisibility(View.GONE);
    }

    private void update() {
        mUserRequest.queryMtcFind(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, mMtcFindHandler);
    }

    /**
     * Rebuilds the rows in a fixed order: with ynSocial and ynOpenRa both 1 there are 11 rows
     * (spacer, idol, spacer, news, posts, spacer, albums, videos, spacer, game, end); with both 0
     * there are 6 (news, posts, spacer, albums, videos, end).
     */
    private void update(DiscoverResponse response) {
        Discover data = response.data;
        if (mPullDownUp) {
            // After a pull-up the previous rows are not cleared, so the new set is appended after
            // them.
            mDataList.clear();
        }
        if (data.ynSocial == 1) {
            mDataList.add(mDividerDataHolder);
            DataHolder socialDataHolder = new DataHolder(1);
            socialDataHolder.mIconRes = R.drawable.mt_icon_social_tag;
            socialDataHolder.mText = "偶像动态";
            // A value of 1 shows the badge in handleListItem, and any other value hides it.
            socialDataHolder.mFlag = data.isNewSocial;
            // The last item before a spacer hides its own bottom line, while the first of a pair
            // keeps it to separate it from the next item.
            socialDataHolder.mDivider = false;
            mDataList.add(socialDataHolder);
            mDataList.add(mDividerDataHolder);
        }

        DataHolder newsDataHolder = new DataHolder(1);
        newsDataHolder.mIconRes = R.drawable.mt_icon_news_tag;
        newsDataHolder.mText = "新闻热点";
        newsDataHolder.mDivider = true;
        mDataList.add(newsDataHolder);

        DataHolder topicDataHolder = new DataHolder(1);
        topicDataHolder.mIconRes = R.drawable.mt_icon_topic_tag;
        topicDataHolder.mText = "精选帖子";
        topicDataHolder.mDivider = false;
        mDataList.add(topicDataHolder);

        mDataList.add(mDividerDataHolder);

        DataHolder picturesDataHolder = new DataHolder(1);
        picturesDataHolder.mIconRes = R.drawable.mt_icon_pictures_tag;
        picturesDataHolder.mText = "精品图册";
        picturesDataHolder.mDivider = true;
        mDataList.add(picturesDataHolder);

        DataHolder videoDataHolder = new DataHolder(1);
        videoDataHolder.mIconRes = R.drawable.mt_icon_video_tag;
        videoDataHolder.mText = "视频影音";
        videoDataHolder.mDivider = false;
        mDataList.add(videoDataHolder);

        // The game row appears only when ynOpenRa is 1, and the closing divider is added as the
        // final row in either branch.
        if (data.ynOpenRa == 1) {
            mDataList.add(mDividerDataHolder);
            DataHolder gameDataHolder = new DataHolder(1);
            gameDataHolder.mIconRes = R.drawable.mt_icon_game_tag_new;
            gameDataHolder.mText = "星闻大战";
            gameDataHolder.mDivider = false;
            mDataList.add(gameDataHolder);
            mDataList.add(mEndDividerDataHolder);
        }else {
            mDataList.add(mEndDividerDataHolder);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * It starts as true so that the first load clears the list.
     */
    private boolean mPullDownUp = true;
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a spacer row gives an mIconRes of 0, which matches none of the branches, so
            // nothing happens.
            DataHolder item = mDataList.get(position - 1);
            // The destination is chosen by icon resource, so each entry row must use a distinct
            // icon.
            if (item.mIconRes == R.drawable.mt_icon_social_tag) {
                mModelActivity.statistics(mModelActivity, "clickIdoldynamic");
                Intent intent = new Intent(mModelActivity,DyncActivity.class);
                // Only this screen is started for a result, so that returning OK from it refreshes
                // the list.
                startActivityForResult(intent,REQUESTCODE_DYNC);
            } else if (item.mIconRes == R.drawable.mt_icon_news_tag) {
                mModelActivity.statistics(mModelActivity, "clickhotnews");
                Intent intent = new Intent(mModelActivity,NewsListActivity.class);
                startActivity(intent);
            } else if (item.mIconRes == R.drawable.mt_icon_topic_tag) {
                mModelActivity.statistics(mModelActivity, "clickselectedpost");
                Intent intent = new Intent(mModelActivity,TopicsActivity.class);
                startActivity(intent);
            } else if (item.mIconRes == R.drawable.mt_icon_pictures_tag) {
                mModelActivity.statistics(mModelActivity, "clickqualityatlas");
                Intent intent = new Intent(mModelActivity,PhotosActivity.class);
                startActivity(intent);
            } else if (item.mIconRes == R.drawable.mt_icon_video_tag) {
                mModelActivity.statistics(mModelActivity, "clickqualityvideo");
                Intent intent = new Intent(mModelActivity,VideosActivity.class);
                startActivity(intent);
            } else if (item.mIconRes == R.drawable.mt_icon_game_tag_new) {
                mModelActivity.statistics(mModelActivity, "clickstarwar");
                Intent intent = new Intent(getActivity(), FightingWebActivity.class);
                // The game screen receives the row's label as its title.
                intent.putExtra("title", item.mText);
                // %1$d needs mRenrodexId to be an integer type; any other type throws
                // IllegalFormatConversionException.
                intent.putExtra("url", String.format("http://t.fanapp.example/m/fancybox/qa/%1$d/", mModelActivity.mRenrodexId));
                startActivity(intent);
            }
        }
    };

    /**
     * Holds one row: mType 0 is a spacer, 1 an entry and 2 the closing divider; mDivider defaults
     * to true, and only entries read the icon, badge flag and text.
     */
    class DataHolder {
        int mType;
        int mIconRes;
        int mFlag;
        String mText;
        boolean mDivider;

        public DataHolder(int type) {
            mType = type;
            mDivider = true;
        }
    }

    /**
     * Built once per recycled view and stored as its tag; only the fields belonging to the row's
     * type are looked up, so the others stay null and handleView binds by type.
     */
    class ViewHolder {
        View mConvertView;
        View mDivider;
        ImageView mIcon;
        TextView  mTitle;
        ImageView mFlag;

        View lineTop;

        public ViewHolder(int itemType) {
            switch (itemType) {
                case 0:
                    createListDivider();
                    break;
                case 1:
                    createListItem();
                    break;
                case 2:
                    createEndDivider();
                    break;
                default:
                    break;
            }
            // A type outside 0 to 2 leaves mConvertView null, and this line then throws a
            // NullPointerException.
            mConvertView.setTag(this);
        }

        private void createListDivider() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            // The spacer layout's linetop view is the only child kept, because binding toggles
            // just that view.
            mConvertView = inflater.inflate(R.layout.layout_list_header, null);
            mConvertView.setLayoutParams(params);
            lineTop = mConvertView.findViewById(R.id.linetop);
            mConvertView.setTag(this);
        }

        private void createEndDivider() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_list_divider_one, null);
            mConvertView.setLayoutParams(params);
            mConvertView.setTag(this);
        }

        private void createListItem() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_list_item_new, null);
            mConvertView.setLayoutParams(params);

            mIcon = (ImageView)mConvertView.findViewById(R.id.icon);
            mTitle = (TextView)mConvertView.findViewById(R.id.title_text);
            mFlag = (ImageView) mConvertView.findViewById(R.id.flag);
            mDivider = mConvertView.findViewById(R.id.divider);
            mConvertView.setTag(this);
        }

        private void handleListItem(DataHolder dataHolder) {
            mIcon.setImageResource(dataHolder.mIconRes);
            mTitle.setText(dataHolder.mText);
            mFlag.setVisibility(dataHolder.mFlag == 1 ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the line's space, so entry rows have the same
            // height whether or not their line shows.
            mDivider.setVisibility(dataHolder.mDivider ? View.VISIBLE : View.INVISIBLE);
        }

        private void handleListDivider(DataHolder dataHolder, int pos) {
            // The top line is hidden only when a spacer is the first row, which happens when
            // ynSocial is 1.
            if (pos == 0) {
                lineTop.setVisibility(View.GONE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
            }
        }

        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDataList.get(position);
            switch (dataHolder.mType) {
                case 0:
                    handleListDivider(dataHolder, position);
                    break;
                case 1:
                    handleListItem(dataHolder);
                    break;
                // The closing divider, type 2, has nothing to bind.
                default:
                    break;
            }
        }
    }
}
