/*
 * Shows one album as a list with three row kinds: a header with the cover image and comment,
 * share, like and buy buttons, a count row, and one row per track. onAttach reads the album id and
 * builds the response handlers and the adapter. onCreateView wires the list to that adapter and
 * requests the album. A successful response rebuilds mDataHolders and the share fields, then asks
 * for a short URL that replaces mShareLink. The header buttons reach onClick, which reads and
 * changes mMusicList, and the adapter redraws from that shared state.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.MemorialDayCommentActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.music.MusicRequest;
import cn.renrodex.api.music.model.MusicList;
import cn.renrodex.api.music.response.MusicModelResponse;
import cn.renrodex.api.sina.SinaRequest;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.OperationUtil;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.utils.ShareUtil;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFragment extends ModelFragment implements View.OnClickListener {

    private static final String TAG = MusicFragment.class.getSimpleName();

    private final ShareUtil mShareUtil = new ShareUtil();

    private final MusicRequest mMusicRequest = new MusicRequest();
    private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
    private final SinaRequest mSinaRequest = new SinaRequest();
    private AsyncHttpResponseHandler mMusicDetailHandler;
    private AsyncHttpResponseHandler mMusicActionHandler;
    private AsyncHttpResponseHandler mShortUrlHandler;
    private SampleAdapter<DataHolder> mAdapter;
    private PullToRefreshListView mPullRefreshListView;

    private final List<DataHolder> mDataHolders = new ArrayList<DataHolder>();
    private MusicList mMusicList;
    private long mAlbumId;

    /**
     * Stores the id under "album_id", the key initModel reads back in onAttach, so the fragment
     * must be created through this factory; otherwise getArguments() returns null.
     */
    public static MusicFragment newInstance(long albumId) {
        MusicFragment f = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach, because the handlers and adapter built in initModel take
        // mModelActivity.
        initModel(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        initView(view);
        // The album is requested each time the view is created, so a recreated view reloads it
        // into the adapter that was built once in onAttach.
        update();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comment_button:
            // Type 7 is the same code sent with the share event and the collect request, paired
            // with the album id.
            startActivity(new Intent(mModelActivity, MemorialDayCommentActivity.class)
                    .putExtra("type", 7)
                    .putExtra("typeId", mAlbumId));
            break;
        case R.id.share_button:
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("sourceId", mAlbumId);
            args.put("type", 7);
            OperationUtil.postEvent(args);
            // Shares the fields set by the last album response; until the short URL response
            // arrives, mShareLink still holds the long link.
            mShareUtil.initShare(mModelActivity);
            mShareUtil.mRenrodexName = mModelActivity.mRenrodexName;
            mShareUtil.setShareConent(mModelActivity, mShareTitle, mShareContent, mShareImageUrl, mShareLink);
            mShareUtil.getInstance().startShare(mModelActivity);
            break;
        case R.id.like_button:
            // The like state flips locally and the toast shows before the request is sent, and the
            // request carries the new value, 1 to collect or 0 to remove.
            if (mMusicList.isCollect == 0) {
                mMusicList.isCollect = 1;
                ToastUtils.show(mModelActivity, "收藏成功");
            } else {
                mMusicList.isCollect = 0;
                ToastUtils.show(mModelActivity, "取消收藏");
            }
            mTimeLineRequest.collectTime(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, mAlbumId, 7, mMusicList.isCollect, mMusicActionHandler);
            // Redraws the header so handleHeader picks the icon and background for the new
            // isCollect.
            mAdapter.notifyDataSetChanged();
            break;
        case R.id.location_button:
            // Buying works one way: it acts only while isBuy is 0, so a second tap does nothing.
            if (mMusicList.isBuy == 0) {
                mMusicList.isBuy = 1;
                ToastUtils.show(mModelActivity, "我去过");
                // The count row reads mMusicList.buyCount directly, so a count of 41 shows as 42
                // after the next redraw.
                mMusicList.buyCount++;
                mAdapter.notifyDataSetChanged();
                mMusicRequest.buyAlbum(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, mAlbumId, mMusicActionHandler);
            }
            break;
        }
    }

    private void initModel(Activity activity) {
        mAlbumId = getArguments().getLong("album_id");
        // Parses the body into a MusicModelResponse and hands it to update(response), which
        // rebuilds every row.
        mMusicDetailHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onSuccess(String content) {
                MusicModelResponse response = GsonUtils.fromJson(content, MusicModelResponse.class);
                update(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
            }
        };

        // Shared by the collect and buy requests; on success it only posts an event and leaves the
        // local state as onClick set it.
        mMusicActionHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onSuccess(String content) {
                OperationUtil.postEvent();
            }
        };

        mShortUrlHandler = new BaseResponseHandler(mModelActivity) {

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
            }

            @Override
            public void onSuccess(String content) {
            }

            // Overrides the raw-bytes callback and reads url_short from the first element of a
            // JSON array. If the array is empty, obj is null, and the exception this causes is
            // caught and logged, so the long link stays in place.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONArray array = new JSONArray(StringUtils.byteArray2String(responseBody));
                    JSONObject obj = array.optJSONObject(0);
                    mShareLink = obj.optString("url_short");
                } catch (Exception e) {
                    LogUtils.logE(TAG, "ShortUrl", e);
                }
            }
        };

        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataHolders) {

            @Override
            public int getItemViewType(int position) {
                // The row kind stored in each DataHolder (0 header, 1 count, 2 track) is the view
                // type, so it must stay below getViewTypeCount.
                return mDataHolders.get(position).mType;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListView passes back only a convertView of the same view type, so the ViewHolder
                // taken from its tag has the fields that this row kind needs.
                int type = getItemViewType(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder(type);
                    convertView = holder.mConvertView;
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                holder.handleView(position, convertView, parent);
                return convertView;
            }
        };
    }

    private void initView(View v) {
        initPullToRefresh(v);
    }

    public void showContent() {
    }

    /**
     * Sends the text to the shortening service; the result is written to mShareLink by
     * mShortUrlHandler.
     */
    public void update(String text) {
        mSinaRequest.shortUrl(mModelActivity, text, mShortUrlHandler);
    }

    /**
     * Ends the refresh animation from a message, so the list's completion call runs on the
     * handler's thread after the delay.
     */
    private final Handler mRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mPullRefreshListView.onRefreshComplete();
        }
    };

    private boolean mPullDownOrUp = true;

    private void initPullToRefresh(View view) {
        mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        // With the mode DISABLED, pull gestures do not start a refresh, so the album loads only
        // from onCreateView.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Both directions reload the whole album, because update(response) replaces the rows
            // rather than paging.
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mPullDownOrUp = true;
                update();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mPullDownOrUp = false;
                update();
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position--;
            }
        });
        mPullRefreshListView.setAdapter(mAdapter);
    }

    private void refreshComplete() {
        // Delays the end of the refresh by 100 ms.
        mRefreshHandler.sendEmptyMessageDelayed(1, 100);
    }

    private void update() {
        mMusicRequest.getAlbum(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId,
                mAlbumId, mMusicDetailHandler);
    }

    private String mShareTitle;
    private String mShareContent;
    private String mShareImageUrl;
    private String mShareLink;
    /**
     * Each successful album response clears mDataHolders and then rebuilds its rows, so repeated
     * loads replace the list rather than add to it.
     */
    private void update(MusicModelResponse response) {
        mMusicList = response.data;
        mShareTitle = mMusicList.title;
        mShareContent = mMusicList.title;
        mShareImageUrl = mMusicList.logoUrl;
        // Builds the long share link from a fixed 12, the user id and the album id; user 5 and
        // album 30 give a path ending in /12/5/30/.
        mShareLink = String.format("http://share.example/peiban/share/%1$d/%2$d/%3$d/",
                12, mModelActivity.mRenrodexId, mAlbumId);
        update(mShareLink);

        DataHolder holder;
        mDataHolders.clear();
        holder = new DataHolder(0);
        holder.mImageUrl = mMusicList.logoUrl;
        mDataHolders.add(holder);

        holder = new DataHolder(1);
        // mBuyCount is stored, but handleCount shows mMusicList.buyCount, which is what onClick
        // increments.
        holder.mCount = mMusicList.musicCount;
        holder.mBuyCount = mMusicList.buyCount;
        mDataHolders.add(holder);

        int musicCount = ListUtils.getSize(mMusicList.musicList);
        for (int i = 0; i < musicCount; i++) {
            holder = new DataHolder(2);
            // Tracks are numbered from one, so the track at index 0 named Rain becomes "1. Rain".
            holder.mMusic = String.format("%1$d. %2$s", i + 1, mMusicList.musicList.get(i).musicName);
            mDataHolders.add(holder);
        }

        // The header at index 0 and the count row at index 1 always come before the tracks, so
        // their view types match the order in which the rows were added.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One holder per inflated row, kept as the view's tag. Which fields are set depends on the
     * type it was built for: the header fills the image and buttons, the count row fills both
     * texts, and a track row fills only mTitleText.
     */
    class ViewHolder {
        View mConvertView;
        ImageView mImage;
        TextView mTitleText;
        TextView mBuyText;
        ImageView mCommentButton;
        ImageView mShareButton;
        ImageView mLikeButton;
        ImageView mLocationButton;

        public ViewHolder(int type) {

            switch (type) {
            case 0:
                createHeader();
                break;
            case 1:
                createCount();
                break;
            case 2:
                createMusic();
                break;
            }
            mConvertView.setTag(this);
        }

        public void handleView(int position, View view, ViewGroup parent) {
            // Dispatches on the row's stored type; getView made this holder for the same type, so
            // the fields it uses were set in the constructor.
            DataHolder holder = mDataHolders.get(position);
            switch (holder.mType) {
            case 0:
                handleHeader(holder, position);
                break;
            case 1:
                handleCount(holder, position);
                break;
            case 2:
                handleMusic(holder, position);
                break;
            }
        }

        private void createHeader() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            // The header has a fixed height of 255 dp converted to pixels. Because it is inflated
            // with no parent, the layout params are set in code here.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mModelActivity, 255));
            mConvertView = inflater.inflate(R.layout.layout_music_header, null);
            mConvertView.setLayoutParams(layoutParams);
            mImage = (ImageView)mConvertView.findViewById(R.id.header_image);
            mCommentButton = (ImageView)mConvertView.findViewById(R.id.comment_button);
            mShareButton = (ImageView)mConvertView.findViewById(R.id.share_button);
            mLikeButton = (ImageView)mConvertView.findViewById(R.id.like_button);
            mLocationButton = (ImageView)mConvertView.findViewById(R.id.location_button);
            // Every header button reports to the fragment, which tells them apart by view id in
            // onClick.
            mCommentButton.setOnClickListener(MusicFragment.this);
            mShareButton.setOnClickListener(MusicFragment.this);
            mLikeButton.setOnClickListener(MusicFragment.this);
            mLocationButton.setOnClickListener(MusicFragment.this);
        }

        private void createCount() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_count, null);
            mConvertView.setLayoutParams(layoutParams);
            mTitleText = (TextView)mConvertView.findViewById(R.id.count_text);
            mBuyText = (TextView)mConvertView.findViewById(R.id.buy_text);
        }

        private void createMusic() {
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mConvertView = inflater.inflate(R.layout.layout_music, null);
            mConvertView.setLayoutParams(layoutParams);
            mTitleText = (TextView)mConvertView.findViewById(R.id.name_text);
        }

        private void handleHeader(DataHolder holder, int position) {
            mModelActivity.displayImage(mImage, holder.mImageUrl);
            // A value of 1 selects the selected icon and the alternate background, and any other
            // value selects the normal pair; these are redrawn after each like or buy click.
            mLikeButton.setImageResource(mMusicList.isCollect == 1 ? R.drawable.mt_music_like_s : R.drawable.mt_music_like_n);
            mLocationButton.setImageResource(mMusicList.isBuy == 1 ? R.drawable.mt_music_buy_s : R.drawable.mt_music_buy_n);
            mLikeButton.setBackgroundResource(mMusicList.isCollect == 1 ? R.drawable.mt_music_button_bg_n : R.drawable.mt_music_button_bg);
            mLocationButton.setBackgroundResource(mMusicList.isBuy == 1 ? R.drawable.mt_music_button_bg_n : R.drawable.mt_music_button_bg);
        }

        private void handleCount(DataHolder holder, int position) {
            // A row whose mCount is 12 reads "共12首".
            mTitleText.setText(String.format("共%1$d首", holder.mCount));
            mBuyText.setText(String.format(" %1$d人买过", mMusicList.buyCount));
        }

        private void handleMusic(DataHolder holder, int position) {
            mTitleText.setText(holder.mMusic);
        }
    }

    /**
     * Holds the data for one list row; mType decides which of the other fields are filled and
     * read.
     */
    class DataHolder {
        int mType;
        String mImageUrl;
        int mCount;
        int mBuyCount;
        String mMusic;

        public DataHolder(int type) {
            mType = type;
        }
    }
}
