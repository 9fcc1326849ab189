/*
 * Shows a paged grid of image thumbnails and opens a full-screen viewer when one is tapped. The
 * grid holds either the signed-in user's collected images or the images of one album. The album id
 * and both response handlers are set up in onAttach, so they exist before onCreateView sends the
 * first request. Pull-down and pull-up set mPullDownUp and call update(), which picks the request
 * and the since-id cursor. Each handler parses its response and passes the list to updateImages,
 * which clears or appends mDataList and mImages and refreshes the adapter.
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

import cn.renrodex.R;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.AlbumRequest;
import cn.renrodex.api.album.model.Image;
import cn.renrodex.api.album.model.Images;
import cn.renrodex.api.album.response.ImageListResponse;
import cn.renrodex.api.user.response.ImagesResponse;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.app.MTApplication;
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

public class PhotoFragment extends BaseFragment
{
    protected static final String TAG = PhotoFragment.class.getSimpleName();
    
    /**
     * Number of images asked for per request; both the collected-images query and the album query
     * use it as their page size.
     */
    private static final int PAGE_SIZE = 15;
    
    private final UserRequest mUserRequest = new UserRequest();
    
    private final AlbumRequest mAlbumRequest = new AlbumRequest();
    
    /**
     * One holder per grid cell, in the order the server returned them; the adapter reads it
     * directly, and update() uses its last entry as the paging cursor.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    
    /**
     * Holds the same images as mDataList, appended in the same order, so a grid position is also
     * an index into this list when the viewer is opened.
     */
    private final List<Image> mImages = new ArrayList<Image>();

    private SampleAdapter<DataHolder> mAdapter;

    private PullToRefreshGridView mPullRefreshGridView;

    /**
     * Handler for the collected-images query, used when mAlbumId is -1.
     */
    private AsyncHttpResponseHandler mQueryListHandler;

    /**
     * Handler for the album images query, used when an album id was passed in.
     */
    private AsyncHttpResponseHandler mAlbumHandler;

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
        	// Pull-down reloads from the start: update() sends a since-id of 0, and updateImages()
        	// clears both lists before adding the result.
        	mPullDownUp = true;
        	update();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
        {
            // Pull-up keeps the current items and asks for the page after the last one shown.
            mPullDownUp = false;
            update();
        }
    };
    
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(mModelActivity, PhotoActivity.class);
            // The whole loaded list goes to the viewer through the application object, and the
            // tapped position becomes the viewer's starting index; this lines up because mImages
            // and mDataList hold the same images at the same positions.
            Images images = new Images(mImages);
            
            MTApplication.getInstance().mImages = images;
            
            intent.putExtra("index", position);
            intent.putExtra("has_buttons", true);
            
            startActivity(intent);
        }
    };
    
    /**
     * True means the next response replaces the list, false means it is appended; it starts true
     * so the first load from onCreateView fills an empty grid.
     */
    private boolean mPullDownUp = true;
    
    /**
     * In update(), -1 selects the user's collected images and any other value is used as an album
     * id; initRequest() replaces it with the value from the arguments.
     */
    private long mAlbumId = -1L;
    
    /**
     * Stores the id under the "photoid" key that initRequest() reads; passing -1 makes the
     * fragment show collected images.
     */
    public static Fragment newInstance(long photoid)
    {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("photoid", photoid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The handlers and the album id are set here, before onCreateView calls update(), which
        // needs both.
        initRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        initView(view);
        // Starts the first page load as soon as the grid exists; mPullDownUp is still true, so the
        // request starts from since-id 0.
        update();
        return view;
    }
    
    @Override
    public void setPress(CountEvent event) {
    	super.setPress(event);
    	// Type 2 events change the collect state of an image. The cached state is updated only for
    	// ids already in the map, and then the grid reloads from the first page.
    	if(event.type == 2){
    		if(((MTApplication)mModelActivity.getApplication()).photolistMap.containsKey(event.id)){
    			((MTApplication)mModelActivity.getApplication()).photolistMap.put(event.id, event.isCollect);
    		}
    		mPullDownUp = true;
    		update();
    	}
    }
    
    private void initTitle(String photoname)
    {
    }
    
    @SuppressWarnings("deprecation")
	private void initRequest()
    {
        // Reads the value stored by newInstance(), overwriting the -1 default, so the arguments
        // must be set before the fragment is attached.
        mAlbumId = getArguments().getLong("photoid");
        mAlbumHandler = new BaseResponseHandler(mModelActivity)
        {
            @Override
            public void onSuccess(String responseBody)
            {
                // The album response nests its images under data.imageList, unlike the
                // collected-images response handled below.
                ImageListResponse response = GsonUtils.fromJson(responseBody, ImageListResponse.class);
                initTitle(response.data.photoName);
                update(response);
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
            	// Ends the pull-to-refresh animation once the request has completed.
            	onRefreshComplete();
            }

            @Override
            public void onNullData()
            {
                // An empty result still goes through updateImages: a pull-down clears the grid and
                // shows the empty view, while a pull-up leaves the current items in place.
                updateImages(null);
            }

            @Override
            public void onFailure(int statusCode)
            {
            	super.onFailure(statusCode);
            	// Shows the empty view with the status code of the failed request; mDataList is
            	// not changed here.
            	CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, statusCode);
            }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, statusCode);
			}
            
        };
        mQueryListHandler = new BaseResponseHandler(mModelActivity)
        {
            @Override
            public void onSuccess(String responseBody)
            {
                // The collected-images response keeps its list directly in data.
                ImagesResponse response = GsonUtils.fromJson(responseBody, ImagesResponse.class);
                update(response);
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
            	onRefreshComplete();
            }

            @Override
            public void onNullData()
            {
                updateImages(null);
            }

            @Override
            public void onFailure(int statusCode)
            {
            	super.onFailure(statusCode);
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
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell gets a ViewHolder stored as its tag, so a recycled convertView reuses
				// the child views it already found and is only rebound to the new position.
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
    	// BOTH turns on the pull-down and pull-up gestures that drive mRefreshListener.
    	mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
    	// Scrolling is blocked until onRefreshComplete() ends the running refresh.
    	mPullRefreshGridView.setScrollingWhileRefreshingEnabled(false);
    	mPullRefreshGridView.setOnRefreshListener(mRefreshListener);
    	mPullRefreshGridView.setOnLastItemVisibleListener(mLastItemVisibleListener);
    	mPullRefreshGridView.setAdapter(mAdapter);
    	mPullRefreshGridView.setOnItemClickListener(mItemClickListener);
    	return mPullRefreshGridView;
    }
    
    private void update()
    {
        // A pull-down counts as an empty list, so the cursor is 0 and the first page is fetched; a
        // pull-up uses the current item count. Example: with 15 items loaded, a pull-up gives size
        // 15 and the cursor is read from item 14.
        int size = mPullDownUp ? 0 : ListUtils.getSize(mDataList);
        long sinceId;
        // no album id means the user's collected images are shown
        if (mAlbumId == -1L)
        {
            // Collected images are paged by collectId and album images by imageId; in both cases
            // the cursor comes from the last item on screen.
            sinceId = size > 0 ? mDataList.get(size - 1).mImage.collectId : 0;
            mUserRequest.getCollectImages(mModelActivity, mModelActivity.mLoginKey, sinceId, mModelActivity.mRenrodexId, PAGE_SIZE, mQueryListHandler);
        }
        else
        {
            sinceId = size > 0 ? mDataList.get(size - 1).mImage.imageId : 0;
            mAlbumRequest.queryImagesLists(mModelActivity, mModelActivity.mRenrodexId, mModelActivity.mLoginKey, mAlbumId, sinceId, PAGE_SIZE, mAlbumHandler);
        }
    }

    private void update(ImagesResponse response)
    {
        // A null response becomes a null list, which updateImages handles like an empty page.
        updateImages(response == null ? null : response.data);
    }
    
    private void update(ImageListResponse response)
    {
        updateImages(response == null ? null : response.data.imageList);
    }
    
    private void updateImages(List<Image> imageList)
    {
        // Clearing happens only on a pull-down and only after the response arrives, so the old
        // items stay visible while the request runs.
        if (mPullDownUp)
        {
            mImages.clear();
            mDataList.clear();
        }

        int size = ListUtils.getSize(imageList);
        // Items are added only for a positive count, and they go into mImages and mDataList
        // together, which keeps both lists the same length.
        if (size > 0)
        {
            mImages.addAll(imageList);
            for (int i = 0; i < size; i++)
            {
                DataHolder info = new DataHolder(ITEM_TYPE_PHOTO);
                info.mImage = imageList.get(i);
                mDataList.add(info);
            }
        }

        // The empty view is set with -1 rather than an HTTP status, for a load that succeeded but
        // left the grid with no items.
        if (mDataList.size() <= 0)
        {
            CompactUtils.setEmptyView(mModelActivity, mPullRefreshGridView, -1);
        }

        mAdapter.notifyDataSetChanged();
    }

    private static final int ITEM_TYPE_PHOTO = 0;

    /**
     * Holds the child views of one grid cell; it is built once for each inflated cell and reused
     * whenever the adapter recycles that cell.
     */
    @SuppressLint("InflateParams")
	class ViewHolder
    {
        View mConvertView;
        ImageView mImage;
        ImageView mImageBg1;
        ImageView mImageBg2;

        public ViewHolder(int type)
        {
            switch (type)
            {
                // Only the photo type inflates a view, and mConvertView must be set here before
                // the tag is assigned below.
                case ITEM_TYPE_PHOTO:
                    createPhoto();
                    break;
                default:
                    break;
            }
            mConvertView.setTag(this);
        }

        private void createPhoto()
        {
            mConvertView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_photo_item, null);
            
            // Three columns with four 7dp gaps, counting the two outer edges. Example: on a
            // 1080px-wide screen where 7dp is 21px, itemWidth is (1080 - 84) / 3 = 332px.
            int itemSpace = DisplayUtils.dpToPxInt(mModelActivity, 7);
            int itemWidth = (DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels - itemSpace * 4) / 3;
            
            AbsListView.LayoutParams gvItemParams = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            int imageSize = itemWidth;
            // The picture and both background layers share this one-column square size, and all
            // three are pushed down by 7dp.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            imageParams.topMargin = DisplayUtils.dpToPxInt(mModelActivity, 7);

            mConvertView.setLayoutParams(gvItemParams);
            mImage = (ImageView) mConvertView.findViewById(R.id.image);
            mImageBg1 = (ImageView) mConvertView.findViewById(R.id.imagebg_1);
            mImageBg2 = (ImageView) mConvertView.findViewById(R.id.imagebg_2);
            mImage.setLayoutParams(imageParams);
            mImageBg1.setLayoutParams(imageParams);
            mImageBg2.setLayoutParams(imageParams);
            mImage.setVisibility(View.VISIBLE);
        }

        private void handlePhoto(DataHolder info)
        {
            Image image = info.mImage;
            // request the 220x230 thumbnail; GIFs are loaded as their JPG version
            String imageUrl = image.imageUrl;
            // Keeps the part before the first underscore and the extension after the last dot, so
            // the URL must contain both. Example: a/b_800_600.png becomes a/b_220_230.png.
            imageUrl = imageUrl.substring(0, imageUrl.indexOf("_")) + "_220_230"
                    + imageUrl.substring(imageUrl.lastIndexOf("."));
            
			// The extension is checked on the rebuilt URL. Example: a/b_1.gif ends up as
			// a/b_220_230.jpg.
			if(imageUrl.substring(imageUrl.lastIndexOf(".")).equals(".gif")){
				imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf(".")) + ".jpg";
			}
           
            // Clears the picture left by a recycled cell so it is not shown while the new
            // thumbnail loads.
            mImage.setImageBitmap(null);
            mModelActivity.displayImageEmpty(mImage, imageUrl);
        }

        public void handleView(int position, View convertView, ViewGroup viewGroup)
        {
            // position indexes mDataList directly, the same list the adapter was built on.
            DataHolder info = mDataList.get(position);
            switch (info.mType)
            {
                case ITEM_TYPE_PHOTO:
                    handlePhoto(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One grid cell: its view type and the image it shows.
     */
    class DataHolder
    {
        int mType;
        Image mImage;
        public DataHolder(int type)
        {
            mType = type;
        }
    }
}
