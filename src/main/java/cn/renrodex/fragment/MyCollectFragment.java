/*
 * Shows the signed-in user's saved items as a pull-to-refresh list beneath a scrolling header: one
 * block of saved photos, then saved news, topics and videos. Data comes from MyCollectRequest and
 * passes through the response handler into update(MyCollectListResponse), which rebuilds mDataList
 * as DataHolder rows. The adapter builds each row's view with a ViewHolder chosen by row type, and
 * a row click goes to DataHolder.handleItem. After the first build and after each load, the list
 * starts with a blank header spacer and the shared count row and ends with a filler row whose
 * height keeps short lists scrollable. setPress records an un-collect event, and onResume's
 * UpdateListView then removes that row and reloads; a photo marked 0 in the application-wide
 * photolistMap forces a full reload.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.NewsActivity;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.VideoActivity;
import cn.renrodex.activity.base.ModelPagerFragment;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.collect.MyCollectRequest;
import cn.renrodex.api.collect.model.Collect;
import cn.renrodex.api.collect.model.MyCollectList;
import cn.renrodex.api.collect.model.Photo;
import cn.renrodex.api.collect.model.PhotoList;
import cn.renrodex.api.collect.response.MyCollectListResponse;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.observable.ObservableListView;
import cn.renrodex.view.observable.ScrollUtils;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyCollectFragment extends ModelPagerFragment {

    protected static final String TAG = MyCollectFragment.class.getSimpleName();

    /**
     * Number of items asked for in each request; it is passed to getMyCollect together with the
     * sinceId cursor.
     */
    private static final int PAGE_SIZE = 10;
    private AsyncHttpResponseHandler mCollectResponseHandler;

    /**
     * The click position is one more than the row's index in mDataList, so position 1 maps to the
     * header spacer at index 0.
     */
    private final AdapterView.OnItemClickListener mItemClckListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DataHolder item = mDataList.get(position - 1);
            item.handleItem();
        }
    };

    private SampleAdapter<DataHolder> mAdapter;

    /**
     * Cursor-based requests go through this one instance for the fragment's lifetime.
     */
    private MyCollectRequest mMyCollectRequest = new MyCollectRequest();

    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    /**
     * The count row is a single shared instance, so every rebuild of mDataList adds this same
     * object and a decrement made in UpdateListView survives until the next server count replaces
     * it.
     */
    final DataHolder numberHolder = new DataHolder(1);
    /**
     * Size of mDataList measured in update just before the filler row is appended.
     */
    private int rowCount = 0;
    /**
     * Row-count threshold: lists of up to 7 rows get a filler and have pull-to-refresh disabled,
     * and longer lists enable loading more from the end.
     */
    final int scorllItem = 7;
    /**
     * A value of -1 means no pending change; setPress fills it with a source id and UpdateListView
     * resets it after removing the matching row.
     */
    private long changeId = -1L;
    /**
     * Holds event.isCollect from setPress; 1 stops UpdateListView from removing anything, and any
     * other value allows removal of the row whose sourceId equals changeId.
     */
    private int changeCollect = -1;
    private boolean needUpdateMore = false;
    private boolean needUpdateFrom = false;

    /**
     * An empty bundle is attached so getArguments() returns non-null, but without ARG_SCROLL_Y
     * initView starts at scroll position 0.
     */
    public static Fragment newInstance() {
        MyCollectFragment fragment = new MyCollectFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initRequest() {
        // Each successful response is parsed and merged into the list by
        // update(MyCollectListResponse), and the refresh indicator is cleared in onFinish whether
        // the call succeeded or failed.
        mCollectResponseHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onSuccess(String json) {
                update(GsonUtils.fromJson(json, MyCollectListResponse.class));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onObsRefreshComplete();
            }

            // Both failure callbacks pass the error code to CompactUtils so the list shows an
            // empty view for that code.
            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, code);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, statusCode);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mycollect, container, false);
        // initData must run before initView because the adapter created there wraps mDataList and
        // its rows.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resuming picks up collect changes recorded by setPress, or photo changes in
        // photolistMap, made while another screen was open.
        UpdateListView();
    }

    @Override
    protected void initData() {

        super.initData();

        // Seeds the list so the header and count rows exist before the first response arrives; the
        // filler is not marked empty, so no empty text shows while loading.
        mDataList.clear();
        // 添加头 type
        DataHolder headHolder = new DataHolder(0);
        mDataList.add(headHolder);
        // 添加我的收藏 type
        numberHolder.mCollectCount = 0;
        mDataList.add(numberHolder);
        // 添加滚动的 空视图 type
        final DataHolder scorllHolder = new DataHolder(6);
        // The filler height subtracts three header heights from the scroll image height, the same
        // formula update uses when there is no content.
        scorllHolder.viewHeight = mScrollImageHeight - headerHeight * 3;
        scorllHolder.isEmpty = false;
        mDataList.add(scorllHolder);
    }

    private void initView(View view) {

        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {

            // Row types 0 to 6 double as adapter view types, so getViewTypeCount must stay at 7 or
            // recycled views could be handed a ViewHolder of the wrong type.
            @Override
            public int getItemViewType(int position) {

                return getItem(position).mType;
            }

            @Override
            public int getViewTypeCount() {

                return 7;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder;
                int type = getItemViewType(position);
                // A new view gets a ViewHolder for its type, which stores itself in the view's
                // tag; a recycled view already has the matching holder because the list only
                // recycles within one view type.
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
        initObserRefreshListView(view, mRefreshListener, mLastItemVisibleListener);
        mMtObsRefreshListView.setOnItemClickListener(
                mItemClckListener);

        mActualObsListView.setDivider(null);
        mActualObsListView.setAdapter(mAdapter);

        Bundle args = getArguments();
        // Restores a scroll position passed in the arguments after the first layout, when child
        // rows exist to position against.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mActualObsListView, new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {

                    // The header row is mSpaceImageHeight + headerHeight tall, so the remainder
                    // gives how far into row 0 to scroll; for example a 300 px header row and
                    // scrollY 450 give offset 150, placing row 0's top at -150.
                    int offset = scrollY % (mSpaceImageHeight + headerHeight);
                    mActualObsListView.setSelectionFromTop(0, -offset);
                }
            });
            updateViews(scrollY, view);
        } else {
            updateViews(0, view);
        }
        setObsViewListener();
        mActualObsListView.setTouchInterceptionViewGroup(
                (ViewGroup) view.findViewById(R.id.fragment_root));

        // Once the list has laid out, the fragment is flagged ready and the header views are
        // synced to the list's actual scroll.
        ScrollUtils.addOnGlobalLayoutListener(mActualObsListView, new Runnable() {

            @Override
            public void run() {

                mReady = true;
                updateViews(mActualObsListView.getCurrentScrollY(), getView());
            }
        });
    }

    /**
     * Scrolls the list to match a scrollY reported elsewhere, assuming every row is as tall as the
     * first visible child.
     */
    @Override
    public void setScrollY(int scrollY, int threshold) {

        View view = getView();
        if (view != null) {
            MTObservableListView mtoListview = (MTObservableListView) view.findViewById(R.id.pull_refresh_list);
            if (mtoListview != null) {
                ObservableListView listView = mtoListview.getRefreshableView();
                if (listView != null) {
                    View firstVisibleChild = listView.getChildAt(0);
                    if (firstVisibleChild != null) {
                        int offset = scrollY;
                        int position = 0;
                        // Above the threshold the scroll is split into whole rows plus a
                        // remainder; with a 200 px first child and scrollY 450, position is 2 and
                        // offset 50, so row 2 starts 50 px above the top. At or below the
                        // threshold the list stays on row 0 shifted by scrollY.
                        if (threshold < scrollY) {
                            int baseHeight = firstVisibleChild.getHeight();
                            position = scrollY / baseHeight;
                            offset = scrollY % baseHeight;
                        }
                        listView.setSelectionFromTop(position, -offset);
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    class ViewHolder {

        private View mConvertView;
        private TextView mTitleText, mContentText, mNumberText, EmptyText;
        private ImageView mHeadIcon, mTypeIcon, mPlayImage;
        private RelativeTimeTextView mTimeText;
        private FlowLayout mFlowLayout;
        private FrameLayout mImagefl;

        public ViewHolder(int viewType) {

            // 0 头, 1 收藏数, 2 图片, 3 新闻, 4 话题, 5 视频, 6 滚动空视图
            switch (viewType) {
                case 0:
                    createHeader();
                    break;
                case 1:
                    createNumber();
                    break;
                case 2:
                    createPicture();
                    break;
                case 3:
                    createNews();
                    break;
                case 4:
                    createTopic();
                    break;
                case 5:
                    createVideo();
                    break;
                case 6:
                    createScrollEmptyView();
                    break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }

        /**
         * The header row is a blank spacer the size of the header image and bar, so list content
         * starts below the header drawn outside the list.
         */
        private void createHeader() {

            mConvertView = new View(getActivity());
            mConvertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mSpaceImageHeight
                    + headerHeight));
        }

        void createNumber() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // Inflating with a null parent requires the row's layout params to be set by hand, as
            // done in each create method.
            mConvertView = inflater.inflate(R.layout.layout_number, null);
            mConvertView.setLayoutParams(params);
            mNumberText = (TextView) mConvertView.findViewById(R.id.num_text);
        }

        private void createPicture() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_mycollect_picture_item,
                    null);
            mConvertView.setLayoutParams(params);

            mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(
                    R.id.time_text);
            mFlowLayout = (FlowLayout) mConvertView.findViewById(
                    R.id.image_flowLayout);
        }

        private void createNews() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_mycollect_news_item,
                    null);
            mConvertView.setLayoutParams(params);

            mTypeIcon = (ImageView) mConvertView.findViewById(R.id.icon);
            mPlayImage = (ImageView) mConvertView.findViewById(R.id.playimg);
            mPlayImage.setVisibility(View.GONE);
            mTypeIcon.setImageResource(R.drawable.mt_collect_news);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(
                    R.id.time_text);
            mHeadIcon = (ImageView) mConvertView.findViewById(R.id.image1);
            mContentText = (TextView) mConvertView.findViewById(R.id.content);
        }

        private void createVideo() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // Videos reuse the news row layout with the video icon, the play overlay shown and the
            // content text hidden.
            mConvertView = inflater.inflate(R.layout.layout_mycollect_news_item,
                    null);
            mConvertView.setLayoutParams(params);

            mTypeIcon = (ImageView) mConvertView.findViewById(R.id.icon);
            mPlayImage = (ImageView) mConvertView.findViewById(R.id.playimg);
            mPlayImage.setVisibility(View.VISIBLE);
            mTypeIcon.setImageResource(R.drawable.mt_collect_video);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(
                    R.id.time_text);
            mHeadIcon = (ImageView) mConvertView.findViewById(R.id.image1);
            mContentText = (TextView) mConvertView.findViewById(R.id.content);
            mContentText.setVisibility(View.GONE);
        }

        private void createTopic() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // Topics also use the news layout but keep a reference to the image frame so
            // handleTopic can hide it when there is no image.
            mConvertView = inflater.inflate(R.layout.layout_mycollect_news_item,
                    null);
            mConvertView.setLayoutParams(params);

            mTypeIcon = (ImageView) mConvertView.findViewById(R.id.icon);
            mPlayImage = (ImageView) mConvertView.findViewById(R.id.playimg);
            mPlayImage.setVisibility(View.GONE);
            mTypeIcon.setImageResource(R.drawable.mt_collect_topic);
            mImagefl = (FrameLayout) mConvertView.findViewById(R.id.imagefl);
            mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
            mTimeText = (RelativeTimeTextView) mConvertView.findViewById(
                    R.id.time_text);
            mHeadIcon = (ImageView) mConvertView.findViewById(R.id.image1);
            mContentText = (TextView) mConvertView.findViewById(R.id.content);
        }

        private void createScrollEmptyView() {

            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            // The filler row fills the parent until handleScrollEmptyView replaces its height,
            // while its inner empty-message block is fixed at 250 dp.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            mConvertView = inflater.inflate(R.layout.layout_scroll_empty, null);
            mConvertView.setLayoutParams(params);
            EmptyText = (TextView) mConvertView.findViewById(R.id.empty_text);
            View layout = mConvertView.findViewById(R.id.empty_layout);
            android.view.ViewGroup.LayoutParams fparams = layout.getLayoutParams();
            fparams.height = DisplayUtils.dpToPxInt(mModelActivity, 250);
            layout.setLayoutParams(fparams);
        }

        /**
         * Type 0 falls through to default, since the header spacer has no data to show.
         */
        public void handleView(int position, View convertView, ViewGroup parent) {

            DataHolder dataHolder = mDataList.get(position);

            switch (dataHolder.mType) {
                case 1:
                    handleNumber(dataHolder);
                    break;
                case 2:
                    handlePicture(dataHolder);
                    break;
                case 3:
                    handleNews(dataHolder);
                    break;
                case 4:
                    handleTopic(dataHolder);
                    break;
                case 5:
                    handleVideo(dataHolder);
                    break;
                case 6:
                    handleScrollEmptyView(dataHolder);
                    break;
                default:
                    break;
            }
        }

        private void handleNumber(DataHolder dataHolder) {

            // Shows the count as a label followed by the number in parentheses, for example "我的收藏
            // ( 12 )".
            mNumberText.setText("我的收藏" + " ( " + dataHolder.mCollectCount + " )");
        }

        private void handlePicture(DataHolder dataHolder) {

            Photo photo = dataHolder.photo;
            mTitleText.setText(
                    mModelActivity.getString(R.string.mt_fav_image_title));

            // collectTime is turned into a string before formatting with SIMPLE_TIME_FORMAT.
            String time = TimeUtils.getTime(photo.collectTime + "",
                    TimeUtils.SIMPLE_TIME_FORMAT);
            mTimeText.setText(time);
            showFlowLayout(photo, mFlowLayout);
        }

        private void handleNews(DataHolder dataHolder) {

            Collect mycollect = dataHolder.collect;
            mTitleText.setText(mycollect.title);

            String time = TimeUtils.getTime(mycollect.collectTime + "",
                    TimeUtils.SIMPLE_TIME_FORMAT);
            mTimeText.setText(time);
            mHeadIcon.setVisibility(View.VISIBLE);
            // The collect item is stored as the image's tag so later code can tell which item the
            // image belongs to.
            mHeadIcon.setTag(mycollect);
            mModelActivity.displayImageEmpty(mHeadIcon, mycollect.imgUrl);
            mContentText.setText(mycollect.content);
        }

        private void handleVideo(DataHolder dataHolder) {

            Collect mycollect = dataHolder.collect;
            mTitleText.setText(mycollect.title);

            String time = TimeUtils.getTime(mycollect.collectTime + "",
                    TimeUtils.SIMPLE_TIME_FORMAT);
            mTimeText.setText(time);
            mHeadIcon.setVisibility(View.VISIBLE);
            mHeadIcon.setTag(mycollect);
            mModelActivity.displayImageEmpty(mHeadIcon, mycollect.imgUrl);
        }

        private void handleTopic(DataHolder dataHolder) {

            Collect mycollect = dataHolder.collect;
            mTitleText.setText(mycollect.title);

            String time = TimeUtils.getTime(mycollect.collectTime + "",
                    TimeUtils.SIMPLE_TIME_FORMAT);
            mTimeText.setText(time);
            mHeadIcon.setTag(mycollect);
            // Without an image URL the whole image frame is hidden so the topic text uses the full
            // width; otherwise the frame is shown again, since a recycled row may have hidden it.
            if (TextUtils.isEmpty(mycollect.imgUrl)) {
                mImagefl.setVisibility(View.GONE);
            } else {
                mImagefl.setVisibility(View.VISIBLE);
                mModelActivity.displayImageEmpty(mHeadIcon, mycollect.imgUrl);
            }
            mContentText.setText(mycollect.content);
        }

        private void handleScrollEmptyView(DataHolder dataHolder) {

            android.view.ViewGroup.LayoutParams params = mConvertView.getLayoutParams();
            // The height comes from the row count in update, which lets a short list scroll far
            // enough to move the header.
            params.height = dataHolder.viewHeight;
            mConvertView.setLayoutParams(params);
            EmptyText.setVisibility(dataHolder.isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Carries the full photo list together with one image's index and URL; it is attached as the
     * tag of each thumbnail in showFlowLayout.
     */
    public class SimplePictureImageItem {

        public SimpleAlbum item = new SimpleAlbum();
        List<PhotoList> photolists;

        public SimplePictureImageItem(List<PhotoList> photolists) {

            this.photolists = photolists;
        }
    }

    /**
     * One row of the list: mType selects layout and click action, photo is set only for type 2,
     * collect only for types 3 to 5, mCollectCount is read only on the count row, and viewHeight
     * and isEmpty are used only on the filler row.
     */
    class DataHolder {

        Photo photo;
        Collect collect;
        int mType, mCollectCount, viewHeight;
        boolean isEmpty;

        public DataHolder(int type) {

            mType = type;
        }

        public void handleItem() {

            Intent intent;
            // Types 0, 1 and 6 fall to default and do nothing on click.
            switch (mType) {
                case 2:
                    intent = new Intent(mModelActivity, PhotosListActivity.class);
                    // A photoid of -1 is passed with the title "收藏的图片", and the statistics event
                    // reports the first photo's imageId.
                    intent.putExtra("photoid", -1);
                    intent.putExtra("has_buttons", true);
                    intent.putExtra("photosName", "收藏的图片");
                    mModelActivity.startActivity(intent);
                    mModelActivity.statistics(mModelActivity, "clickatlas", "photoid", Long.toString(photo.photoList.get(0).imageId));
                    break;
                case 3:
                    intent = new Intent(mModelActivity, NewsActivity.class);
                    intent.putExtra("id", collect.sourceId);
                    startActivity(intent);
                    mModelActivity.statistics(mModelActivity, "clicknews", "newsId", Long.toString(collect.sourceId));
                    break;
                case 5:
                    intent = new Intent(mModelActivity, VideoActivity.class);
                    intent.putExtra("id", collect.sourceId);
                    startActivity(intent);
                    mModelActivity.statistics(mModelActivity, "clickvideo", "videoId", Long.toString(collect.sourceId));
                    break;
                // Topics open TopicActivity without sending a statistics event, unlike news and
                // video.
                case 4:
                    intent = new Intent(mModelActivity, TopicActivity.class);
                    intent.putExtra("id", collect.sourceId);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Lays out up to nine thumbnails from the saved photo list in the flow layout, sized by count
     * and, for a single image, by its aspect ratio.
     */
    @SuppressLint("InflateParams")
    private void showFlowLayout(Photo photo, FlowLayout flowLayout) {

        List<PhotoList> photolists = photo.photoList;
        int width, height, imagesPerRow;
        // A negative width or height falls back to 330, which sends a single image to the branch
        // that caps its long side at 165 dp.
        if (photo.width >= 0) {
            width = photo.width;
        } else {
            width = 330;
        }
        if (photo.height >= 0) {
            height = photo.height;
        } else {
            height = 330;
        }
        int size = ListUtils.getSize(photolists);
        FlowLayout.LayoutParams lp = null;

        // Four images form a 2 by 2 grid; any other count uses rows of three.
        if (size == 4) {
            imagesPerRow = 2;
        } else {
            imagesPerRow = 3;
        }
        if (size > 0) {
            flowLayout.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                if (size != 1) {
                    lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 80), DisplayUtils.dpToPxInt(mModelActivity, 80));
                } else {
                    // size == 1
                    if (width < 330 && height < 330) {
                        lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, width / 2),
                                DisplayUtils.dpToPxInt(mModelActivity, height / 2));
                    } else {
                        if (width == height) {
                            lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165),
                                    DisplayUtils.dpToPxInt(mModelActivity, 165));
                        }
                        if (width > height) {
                            lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165),
                                    DisplayUtils.dpToPxInt(mModelActivity, 165 * height / width));
                        }
                        if (width < height) {
                            lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165 * width / height),
                                    DisplayUtils.dpToPxInt(mModelActivity, 165));
                        }
                    }
                }

                // Each thumbnail gets 5 dp of top and right margin as spacing inside the flow
                // layout.
                lp.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5), 0);
                View view = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img, null);
                ImageView imageBg = (ImageView) view.findViewById(R.id.image_item_bg);
                ImageView imageview = (ImageView) view.findViewById(R.id.image_item);

                // Grids use the small error placeholder behind the image and a lone picture uses
                // the large one.
                if (size > 1) {
                    imageBg.setImageResource(R.drawable.ic_error_small);
                } else {
                    imageBg.setImageResource(R.drawable.ic_error_big);
                }
                view.setLayoutParams(lp);
                flowLayout.addView(view);
                SimplePictureImageItem imageItem = new SimplePictureImageItem(photolists);
                imageItem.item.index = i;
                imageItem.item.url = photolists.get(i).imageUrl;
                imageview.setTag(imageItem);

                // gif 图只显示 jpg 版本
                int index = photolists.get(i).imageUrl.lastIndexOf(".");
                String imgUrl;
                if (photolists.get(i).imageUrl.substring(index).equals(".gif")) {
                    imgUrl = photolists.get(i).imageUrl.substring(0, index) + ".jpg";
                } else {
                    imgUrl = photolists.get(i).imageUrl;
                }
                mModelActivity.displayImageEmpty(imageview, imgUrl);
                // The first image of each row starts a new line: with rows of three, indexes 0, 3
                // and 6 break; with four images, indexes 0 and 2.
                if (i % imagesPerRow == 0) {
                    lp.newLine = true;
                } else {
                    lp.newLine = false;
                }

                // The loop stops after index 8, so at most nine thumbnails are added however long
                // the list is.
                if (i == 8) {
                    break;
                }
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Merges one page into mDataList: a pull-down replaces everything after rebuilding the header
     * and count rows, and a load-more appends after taking off the old filler row, then a new
     * filler is appended and the adapter is notified.
     */
    private void update(MyCollectListResponse response) {

        MyCollectList data = response.data;
        Photo photo = data.photo;
        List<Collect> collectList = data.collect;
        int size = ListUtils.getSize(collectList);
        int photoCount = photo == null ? 0 : ListUtils.getSize(photo.photoList);
        int type = -1;
        if (mPullDownUp) {
            mDataList.clear();
            // 添加头 type
            DataHolder headHolder = new DataHolder(0);
            mDataList.add(headHolder);
            // 添加我的收藏 type
            numberHolder.mCollectCount = data.collectCount;
            mDataList.add(numberHolder);
        } else {
            // The last entry is the filler added by the previous update, so it is removed before
            // new rows are appended, and the count row at index 1 gets the server's count.
            if (mDataList.size() > 1) {
                mDataList.remove(mDataList.size() - 1);
                mDataList.get(1).mCollectCount = data.collectCount;
            }
        }

        // photolistMap is rebuilt with every shown photo's imageId mapped to 1; UpdateListView
        // later treats any value of 0 as a photo change that needs a full reload.
        if (photoCount > 0) {
            ((MTApplication) mModelActivity.getApplication()).photolistMap.clear();
            DataHolder dataHolder = new DataHolder(2);
            dataHolder.photo = photo;
            mDataList.add(dataHolder);

            for (int i = 0; i < photo.photoList.size(); i++) {
                ((MTApplication) mModelActivity.getApplication()).photolistMap.put(photo.photoList.get(i).imageId, 1);
            }
        }

        for (int i = 0; i < size; i++) {
            Collect item = collectList.get(i);
            type = item.type;

            // 收藏类型: 3 新闻, 4 话题, 6 视频
            switch (type) {
                case 3:
                    DataHolder newsHolder = new DataHolder(3);
                    newsHolder.collect = item;
                    mDataList.add(newsHolder);
                    break;
                case 6:
                    DataHolder videoHolder = new DataHolder(5);
                    videoHolder.collect = item;
                    mDataList.add(videoHolder);
                    break;
                case 4:
                    DataHolder topicHolder = new DataHolder(4);
                    topicHolder.collect = item;
                    mDataList.add(topicHolder);
                    break;

                default:
                    break;
            }
        }

        // 添加 scrollitem showpicture
        final DataHolder scorllHolder = new DataHolder(6);
        // rowCount counts the head and count rows as well, so 2 means no content and 3 means
        // one content row. For few rows, the filler pads the list so the header can still scroll;
        // for example, 3 rows give a filler of mScrollImageHeight / 4 * 3.
        rowCount = mDataList.size();
        // Every branch up to scorllItem disables pull-to-refresh and pads with a shrinking filler;
        // for example 5 rows give a filler of mScrollImageHeight / 3 and 7 rows give
        // mScrollImageHeight / 10. Only 8 or more rows get a zero-height filler and PULL_FROM_END,
        // which enables loading more.
        if (rowCount <= 2) {
            scorllHolder.viewHeight = mScrollImageHeight - headerHeight * 3;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // Only the no-content case shows the empty text inside the filler.
            scorllHolder.isEmpty = true;
        } else if (rowCount == 3) {
            scorllHolder.viewHeight = mScrollImageHeight / 4 * 3;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            scorllHolder.isEmpty = false;
        } else if (rowCount == 4) {
            scorllHolder.viewHeight = mScrollImageHeight / 2;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            scorllHolder.isEmpty = false;
        } else if (rowCount == 5) {
            scorllHolder.viewHeight = mScrollImageHeight / 3;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            scorllHolder.isEmpty = false;
        } else if (rowCount == 6) {
            scorllHolder.viewHeight = mScrollImageHeight / 6 * 1;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            scorllHolder.isEmpty = false;
        } else if (rowCount <= scorllItem) {
            scorllHolder.viewHeight = mScrollImageHeight / 10;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            scorllHolder.isEmpty = false;
        } else {
            scorllHolder.viewHeight = 0;
            mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            scorllHolder.isEmpty = false;
        }

        mDataList.add(scorllHolder);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a request for one page, choosing the sinceId cursor from mPullDownUp: 0 reloads from
     * the start, otherwise the id of the last loaded content row is sent.
     */
    @Override
    public void update() {
        long sinceId;
        PhotoList photolist = null;
        Collect collect = null;
        if (mPullDownUp == true) {
            // 下拉刷新
            sinceId = 0;
        } else {
            // 刷新更多
            int size = ListUtils.getSize(mDataList);
            // The last entry is the filler row, so size - 2 is the last content row; for a collect
            // row its collectId becomes the cursor, or 0 when it has none.
            if (size > 1) {
                if (mDataList.get(size - 2).mType == 0) {
                    List<PhotoList> photos = mDataList.get(size - 2).photo.photoList;
                    int photoCount = ListUtils.getSize(photos);
                    if (photoCount > 0) {
                        photolist = photos.get(photoCount - 1);
                    }
                    sinceId = photoCount > 0 ? photolist == null
                            ? 0
                            : photolist.collectId : 0;
                } else {

                    collect = mDataList.get(size - 2).collect;
                    sinceId = collect == null ? 0 : collect.collectId;
                }
            } else {

                sinceId = 0;
            }
        }
        mMyCollectRequest.getMyCollect(mModelActivity, mModelActivity.mLoginKey, sinceId, PAGE_SIZE, this.mCollectResponseHandler);
    }

    /**
     * 更新列表
     */
    private void UpdateListView() {
        needUpdateMore = false;
        needUpdateFrom = false;
        for (int i = 0; i < ListUtils.getSize(mDataList); i++) {
            DataHolder dataHolder = mDataList.get(i);
            if (dataHolder.mType == 2) {
                // A single 0 value among the shown photos is enough to need a pull-down reload,
                // and the outer loop stops as well.
                for (int value : ((MTApplication) mModelActivity.getApplication()).photolistMap.values()) {
                    if (value == 0) {
                        needUpdateFrom = true;
                        break;
                    }
                }
                if (needUpdateFrom) {
                    break;
                }
            } else if (dataHolder.mType == 3 || dataHolder.mType == 4
                    || dataHolder.mType == 5) {
                // An isCollect of 1 means the item is still collected, so the scan ends without
                // removing anything.
                if (changeCollect == 1) {
                    needUpdateMore = false;
                    break;
                } else {
                    // At most one row is removed per resume: the first whose sourceId matches
                    // changeId. The count row is decremented locally and the pending change is
                    // cleared so a later resume does not remove it again.
                    if (dataHolder.collect.sourceId == changeId) {
                        mDataList.remove(i);
                        changeCollect = -1;
                        changeId = -1;
                        needUpdateMore = true;
                        numberHolder.mCollectCount -= 1;
                        break;
                    }
                }
            }
        }

        if (needUpdateFrom) {
            needUpdateFrom = false;
            mPullDownUp = true;
            update();
        } else if (needUpdateMore) {
            needUpdateMore = false;
            // After a removal a list longer than seven entries loads more from its end to make up
            // the gap; a shorter one is reloaded from the start.
            if (mDataList.size() > scorllItem) {
                mPullDownUp = false;
            } else {
                mPullDownUp = true;
            }
            update();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Records a collect-button event of type 2 for the next UpdateListView; other event types are
     * only logged.
     */
    @Override
    public void setPress(CountEvent event) {
        // 收藏按钮的监听
        if (event.type == 2) {
            changeId = event.id;
            changeCollect = event.isCollect;
        } else {
            Log.d(TAG, "event.type=" + event.type);
        }
    }
}
