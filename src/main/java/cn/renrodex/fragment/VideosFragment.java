/*
 * Shows a grid of videos taken from either the filtered query or the collected list, chosen by the
 * "type" argument given to newInstance. onAttach builds one response handler. Every load goes
 * through update(int), which sends the request: the first view creation, a CountEvent, a pull-down
 * and a pull-up all use it. The handler's onSuccess or onNullData then feeds
 * update(VideosResponse), which rebuilds or extends mDataList. mPullDownUp links the two steps: it
 * is set before each request and read again when the reply arrives, to choose between replacing
 * and appending. Tapping a cell opens VideoActivity for that video.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.video.VideoRequest;
import cn.renrodex.api.video.model.Video;
import cn.renrodex.api.video.response.VideosResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 功能：视频
 */

public class VideosFragment extends BaseFragment {

    protected static final String TAG = VideosFragment.class.getSimpleName();

    // 视频
    private final VideoRequest mVideoRequest = new VideoRequest();

    // 视频列表
    private AsyncHttpResponseHandler mQueryListHandler;

    private PullToRefreshGridView mPullRefreshGridView;

    private SampleAdapter<DataHolder> mAdapter;

    /**
     * Both requests ask for this many videos at a time; pull-up pages pass the last loaded video
     * id rather than a page number.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * handleView reads items from this list by position, so it must stay in step with what the
     * adapter shows.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    /**
     * In update(int), 0 selects filterQueryVideos and 1 selects getCollectVideos; any other value
     * sends no request.
     */
    private int mType;

    /**
     * Stores the type under the key "type", which initRequest reads in onAttach; a fragment
     * created any other way has no arguments to read.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, so mType and mQueryListHandler exist by the time the first
        // update(mType) is sent.
        initRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        initView(view);
        // The first load replaces the list, like a pull-down.
        mPullDownUp = true;
        update(mType);
        return view;
    }

    @Override
    public void setPress(CountEvent countEvent) {
        super.setPress(countEvent);
        // Any event whose type is not -1 reloads the first page; a -1 event only reaches the base
        // class.
        if(countEvent.type != -1){
            mPullDownUp = true;
            update(mType);
        }
    }

    private void initRequest() {
        mType = getArguments().getInt("type");
        // 查询视频列表接口请求
        mQueryListHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onSuccess(String content) {
                // Whether the parsed videos replace or extend the list depends on mPullDownUp at
                // the moment the reply arrives.
                update(GsonUtils.fromJson(content, VideosResponse.class));
            }

            @Override
            public void onNullData() {
                // With no data, a pull-down still clears the list, and update then shows the empty
                // view with code -1.
                update(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator stops
                // either way.
                onRefreshComplete();
            }

            @Override
            public void onFailure(int err) {
                super.onFailure(err);
                // Shows the error code in the grid's empty view and leaves the loaded items as
                // they were.
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, err);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Handles the HTTP-level failure the same way, passing the status code.
                CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, statusCode);
            }
        };
    }

    private void initView(View view) {
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

            @Override
            public int getItemViewType(int position) {
                // Every DataHolder is created with type 0, so this returns 0, matching the single
                // view type.
                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                ViewHolder holder = null;
                int type = getItemViewType(position);
                // A new row builds a ViewHolder, which tags its own root view; a recycled row gets
                // that holder back from the tag.
                if(view == null){
                    holder = new ViewHolder(type);
                    view = holder.mConvertView;
                }else{
                    holder = (ViewHolder) view.getTag();
                }
                holder.handleView(position, view, parent);
                return view;
            }

        };
        // initGridView assigns mPullRefreshGridView, so it has to run before the grid is used
        // here.
        initGridView(view);
        mPullRefreshGridView.setAdapter(mAdapter);
    }

    private void onRefreshComplete() {
        mPullRefreshGridView.onRefreshComplete();
    }

    /**
     * 初始化视频列表
     *
     * @param view
     * @return
     */
    private PullToRefreshGridView initGridView(View view) {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        // The grid shows this loading/empty layout whenever the adapter has no items.
        View emptyView = View.inflate(mModelActivity, R.layout.layout_loading_empty, null);
        mPullRefreshGridView.setEmptyView(emptyView);
        // BOTH enables pull-down (reload) and pull-up (next page); scrolling stays off until
        // onRefreshComplete.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshGridView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshGridView.setOnRefreshListener(mRefreshListener);
        mPullRefreshGridView.setOnLastItemVisibleListener(mLastItemVisibleListener);
        mPullRefreshGridView.setAdapter(mAdapter);
        mPullRefreshGridView.setOnItemClickListener(mItemClickListener);
        return mPullRefreshGridView;
    }

    /**
     * 是否到最后一项是的回调
     */
    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
        }
    };

    /**
     * 下拉刷新的回调
     */
    private final PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-down: update(int) sends 0 as the video id, and the reply replaces the list.
            mPullDownUp = true;
            update(mType);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up: update(int) sends the last loaded video id, and the reply is appended.
            mPullDownUp = false;
            update(mType);
        }
    };

    /**
     * 视频点击事件
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mModelActivity, VideoActivity.class);
            // The clicked video's id goes to VideoActivity as the "id" extra; the click is then
            // recorded as "clickvideo" with that id as text.
            intent.putExtra("id", mAdapter.getItem(position).mVideo.videoId);
            startActivity(intent);
            mModelActivity.statistics(mModelActivity, "clickvideo", "videoId", Long.toString(mAdapter.getItem(position).mVideo.videoId));
        }
    };

    /**
     * True means the next reply replaces mDataList and false means it is appended; it is set
     * before each request and read when that request's reply arrives.
     */
    private boolean mPullDownUp = true;

    /**
     * 更新视频列表
     *
     * @param type
     */
    private void update(int type) {
        // Example: with 15 loaded items whose last videoId is 3021, a pull-up sends 3021; a
        // pull-down, or a pull-up on an empty list, sends 0.
        long videoId = 0;
        if(!mPullDownUp){
            int size = ListUtils.getSize(mDataList);
            Video video = size > 0 ? mDataList.get(size - 1).mVideo : null;
            videoId = video == null ? 0 : video.videoId;
        }
        if(type == 0){
            mVideoRequest.filterQueryVideos(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, videoId, PAGE_SIZE, mQueryListHandler);
        }else if(type == 1){
            mVideoRequest.getCollectVideos(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, videoId, PAGE_SIZE, mQueryListHandler);
        }
    }

    private void update(VideosResponse response) {
        List<Video> list = response == null ? null : response.data;
        // The list is cleared only when the reply arrives, so old cells stay visible while a
        // reload is in flight.
        if(mPullDownUp){
            mDataList.clear();
        }
        // A null response gives a null list; the count comes from ListUtils.getSize, and when it
        // is 0 nothing is added.
        int length = ListUtils.getSize(list);
        for (int i = 0; i < length; i++) {
            DataHolder dataHolder = new DataHolder(0);
            dataHolder.mVideo = list.get(i);
            mDataList.add(dataHolder);
        }
        // The empty view appears only when the whole list is empty; an empty pull-up page on a
        // non-empty list leaves the grid as it was.
        if(mDataList.size() <= 0){
            CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, -1);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs a Video with the row view type the adapter reports.
     */
    class DataHolder {

        public DataHolder(int type) {
            this.mType = type;
        }

        int mType;

        Video mVideo;
    }

    @SuppressLint("InflateParams")
    class ViewHolder {

        View mConvertView;

        TextView mTitleText;

        ViewGroup mImageLayout;

        ImageView mImage;

        /**
         * Only type 0 builds a layout; the holder tags its root view so that getView can recover
         * it on reuse.
         */
        public ViewHolder(int type) {
            switch (type) {
            case 0:
                createVideo();
                break;
            }
            mConvertView.setTag(this);
        }

        /**
         * 视频
         */
        private void createVideo() {
            mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_videos_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView.setLayoutParams(params);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mImageLayout = (ViewGroup) mConvertView.findViewById(R.id.image_layout);
            int padding = DisplayUtils.dpToPxInt(mModelActivity, 7);
            // Three columns with four 7 dp gaps: if 7 dp is 14 px on a 1080 px screen, width =
            // (1080 - 56) / 3 = 341.
            int width = (DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels - 4 * padding) / 3;
            // Keeps a 205:145 ratio: 341 * 145 / 205 = 241 after integer division.
            int height = width * 145 / 205;
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width, height);
            mImageLayout.setLayoutParams(imageLayoutParams);
            mTitleText = (TextView) mConvertView.findViewById(R.id.content_text);
        }

        /**
         * 视频
         *
         * @param dataHolder
         */
        private void handleVideo(DataHolder dataHolder) {
            Video video = dataHolder.mVideo;
            // Fills the cell from the holder's Video: the logo through the activity's image
            // loader, then the title.
            mModelActivity.displayImageEmpty(mImage, video.logoUrl);
            mTitleText.setText(video.title);
        }

        /**
         * Indexes mDataList directly, so position has to be a valid index in that list.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {
            DataHolder dataHolder = mDataList.get(position);
            switch (dataHolder.mType) {
            case 0:
                handleVideo(dataHolder);
                break;
            }
        }

    }

}
