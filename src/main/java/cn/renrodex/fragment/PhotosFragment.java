/*
 * Shows a paged two-column grid of albums, each cell with a cover image, a name and an image
 * count, and opens the album's list screen when one is tapped. The single response handler is
 * built in onAttach, so it exists before onCreateView sends the first request. Pull-down and
 * pull-up set mPullDownUp and call update(), which sends a filter query from a since-id cursor.
 * The handler parses the result into update(PhotosResponse), which clears or appends mDataList and
 * refreshes the adapter. mDataList is the only item store, and the adapter, the click listener and
 * the paging cursor all share it.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.PhotosListActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photo;
import cn.renrodex.api.album.response.PhotosResponse;
import cn.renrodex.api.user.UserRequest;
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

public class PhotosFragment extends BaseFragment
{
    protected static final String TAG = PhotosFragment.class.getSimpleName();
    
    /**
     * Number of albums fetched per request.
     */
    private static final int PAGE_SIZE = 10;
    
    private final UserRequest mUserRequest = new UserRequest();
    
    /**
     * One holder per album, in server order; the adapter, the click listener and update()'s paging
     * cursor all read it.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    
    private SampleAdapter<DataHolder> mAdapter;

    private PullToRefreshGridView mPullRefreshGridView;

    private AsyncHttpResponseHandler mQueryListHandler;

    private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
    {
        @Override
        public void onLastItemVisible()
        {
        }
    };

    private final PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
        {
        	// Pull-down sends a since-id of 0, and the response replaces all items.
        	mPullDownUp = true;
        	update();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            // Pull-up appends the page after the last album shown.
            mPullDownUp = false;
            update();
        }
    };
    
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(mModelActivity, PhotosListActivity.class);
            // The album's id and name travel in the intent, and index is the grid position of the
            // tapped album.
            intent.putExtra("photoid", mDataList.get(position).mPhoto.photoID);
            intent.putExtra("index", position);
            intent.putExtra("has_buttons", true);
            intent.putExtra("photosName", mDataList.get(position).mPhoto.photoName);
            startActivity(intent);
            
            // Logs a "clickatlas" statistics event carrying the tapped album's id, after the new
            // screen has been started.
            mModelActivity.statistics(mModelActivity, "clickatlas", "photoid", Long.toString(mDataList.get(position).mPhoto.photoID));
        }
    };
    
    /**
     * True means the next response replaces the list, false means it is appended; it starts true
     * so the first load fills an empty grid.
     */
    private boolean mPullDownUp = true;
    
    public static Fragment newInstance()
    {
        PhotosFragment fragment = new PhotosFragment();
        Bundle bundle = new Bundle();
        // No arguments are stored here, so the bundle stays empty.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The handler must exist before onCreateView calls update().
        initRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        initView(view);
        // First load, with mPullDownUp still true, so it starts from since-id 0.
        update();
        return view;
    }
    
    private void initRequest()
    {
        mQueryListHandler = new BaseResponseHandler(mModelActivity)
        {
            @Override
            public void onSuccess(String responseBody)
            {
                PhotosResponse response = GsonUtils.fromJson(responseBody, PhotosResponse.class);
                update(response);
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
            	// Stops the pull-to-refresh animation once the request has completed.
            	onRefreshComplete();
            }

            @Override
            public void onNullData()
            {
            	super.onNullData();
                // update(null) works like an empty page: a pull-down clears the grid and shows the
                // empty view, while a pull-up changes nothing.
                update(null);
            }

            @Override
            public void onFailure(int statusCode)
            {
            	super.onFailure(statusCode);
            	// Shows the empty view with the failed status code; mDataList is not changed.
            	CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, statusCode);
            }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, statusCode);
			}
            
        };
    }

    private void initView (View view)
    {
		mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList)
        {
			@Override
			public int getItemViewType(int position) {
				// Every holder is created with type 0, so this returns 0, which stays inside the
				// range allowed by a view type count of 1.
				return getItem(position).mType;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell gets a ViewHolder stored as its tag; a recycled cell reuses its
				// holder and is only rebound to the new position.
				int type = getItemViewType(position);
				ViewHolder viewHolder = null;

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
        
        initGridView(view);
        mPullRefreshGridView.setAdapter(mAdapter);
    }
    
    private void onRefreshComplete()
    {
    	mPullRefreshGridView.onRefreshComplete();
    }
    
    private PullToRefreshGridView initGridView(View view)
    {
    	mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
    	// BOTH turns on the two gestures handled by mRefreshListener.
    	mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    	mPullRefreshGridView.setScrollingWhileRefreshingEnabled(false);
    	mPullRefreshGridView.setOnRefreshListener(mRefreshListener);
    	mPullRefreshGridView.setOnLastItemVisibleListener(mLastItemVisibleListener);
    	mPullRefreshGridView.setAdapter(mAdapter);
    	mPullRefreshGridView.setOnItemClickListener(mItemClickListener);
    	return mPullRefreshGridView;
    }
    
    private void update()
    {
        // A cursor of 0 asks for the first page; a pull-up with items loaded uses the last album's
        // photoID. Example: with 10 albums loaded, a pull-up reads the id of item 9.
        long sinceId = 0;
        if (!mPullDownUp)
        {
            int size = ListUtils.getSize(mDataList);
            if (size > 0)
            {
                sinceId = mDataList.get(size - 1).mPhoto.photoID;
            }
        }
        mUserRequest.filterQueryImages(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, sinceId, PAGE_SIZE, mQueryListHandler);
    }

    private void update(PhotosResponse response)
    {
        List<Photo> photoList = response == null ? null : response.data;
        
        // Clearing waits for the response, so the old albums stay on screen during a reload.
        if (mPullDownUp)
        {
            mDataList.clear();
        }

        int size = ListUtils.getSize(photoList);
        for (int i = 0; i < size; i++)
        {
            // Each album becomes one type-0 holder added at the end, which keeps the server's
            // order.
            DataHolder info = new DataHolder(ITEM_TYPE_PHOTOS);
            info.mPhoto = photoList.get(i);
            mDataList.add(info);
        }
        
        // -1 marks a successful but empty result, as opposed to the HTTP status passed on failure.
        if (mDataList.size() <= 0)
        {
            CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, -1);
        }

        mAdapter.notifyDataSetChanged();
    }
    
    private static final int ITEM_TYPE_PHOTOS = 0;

    @SuppressLint("InflateParams")
    class ViewHolder
    {
        View mConvertView;
        ImageView mImage;
        ImageView mImagebg;
        TextView mCountText;
        TextView mTitleText;

        public ViewHolder(int type)
        {
            switch (type)
            {
                case ITEM_TYPE_PHOTOS:
                    createPhoto();
                    break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }

        private void createPhoto()
        {
            mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_photos_item, null);
            
            // Two columns with three 10dp gaps. Example: on a 1080px-wide screen where 10dp is
            // 30px, each column is (1080 - 90) / 2 = 495px.
            int itemSpace = DisplayUtils.dpToPxInt(mModelActivity, 10);
            int itemWidth = (DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels - itemSpace * 3) / 2;
            AbsListView.LayoutParams gvItemParams = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The square image is inset 3dp on each side. Example: with 3dp as 9px and the 495px
            // column above, the image is 477px.
            int imageSize = itemWidth - DisplayUtils.dpToPxInt(mModelActivity, 3) * 2;
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageSize);

            mConvertView.setLayoutParams(gvItemParams);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mImagebg = (ImageView) mConvertView.findViewById(R.id.imagebg);
            mImage.setLayoutParams(imageParams);
            // The cover and its background share one LayoutParams, so both are the same square.
            mImagebg.setLayoutParams(imageParams);
            mCountText = (TextView) mConvertView.findViewById(R.id.count_text);
            mTitleText = (TextView) mConvertView.findViewById(R.id.content_text);
        }

        private void handlePhoto(DataHolder info)
        {
            Photo photo = info.mPhoto;
            // GIF covers are loaded as their JPG version
            String imageUrl = photo.image.imageUrl;
			// Only the part after the last dot is replaced, so the URL must contain a dot.
			// Example: a/cover.gif becomes a/cover.jpg, and other extensions are left as they are.
			if(imageUrl.substring(imageUrl.lastIndexOf(".")).equals(".gif")){
				imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf(".")) + ".jpg";
			}
            
            mModelActivity.displayImageEmpty(mImage, imageUrl);
            mTitleText.setText(photo.photoName);
            // String.valueOf is needed because setText with an int argument is read as a string
            // resource id.
            mCountText.setText(String.valueOf(photo.imageNum));
        }

        public void handleView(int position, View convertView, ViewGroup viewGroup)
        {
            // position indexes mDataList, the same list the adapter was built on.
            DataHolder info = mDataList.get(position);
            switch (info.mType)
            {
                case ITEM_TYPE_PHOTOS:
                    handlePhoto(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One grid cell: its view type and the album it shows.
     */
    class DataHolder
    {
        int mType;
        Photo mPhoto;
        public DataHolder(int type)
        {
            mType = type;
        }
    }
    
}
