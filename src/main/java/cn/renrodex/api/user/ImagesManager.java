/*
 * Shows a user's images in a pull-to-refresh grid, in one of two modes set by initRequest: 0 lists
 * collected images, and 1 lists photos converted to images. initRequest sets the mode and builds
 * the response handler, and initGrid builds the adapter and grid that this handler updates. pull
 * then loads either the first page or the page after the last cell. Tapping a cell opens
 * PhotoActivity with data chosen by the mode, and remove drops an image when an AlbumEvent reports
 * it.
 */
package cn.renrodex.api.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.AlbumEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Image;
import cn.renrodex.api.album.model.Images;
import cn.renrodex.api.album.model.Photo;
import cn.renrodex.api.user.response.ImagesResponse;
import cn.renrodex.api.album.response.PhotosResponse;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class ImagesManager extends BaseManager {

	private static final String TAG = ImagesManager.class.getSimpleName();

	/**
	 * Number of images asked for per request, in both modes.
	 */
	private static final int PAGE_SIZE = 10;

	private final UserRequest mUserRequest = new UserRequest();

	private AsyncHttpResponseHandler mGetImagesHandler;

	private SimpleArrayAdapter<Image> mImageAdapter;

	private PullToRefreshGridView mPullToRefreshGridView;

	private View mEmptyView;

	/**
	 * Mode 0 passes the whole loaded list and the tapped index, so the viewer can page through it.
	 * Mode 1 passes only the tapped photo's photoID. Any other mode starts nothing.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mActivity, PhotoActivity.class);
			if (mImageListType == 0) {
				Images images = new Images(mImageAdapter.getData());
				intent.putExtra("index", position);
				intent.putExtra("images", images);
				intent.putExtra("has_buttons", true);
				mActivity.startActivity(intent);
			} else if (mImageListType == 1) {
				intent.putExtra("photoid", mImageAdapter.getItem(position).photoID);
				intent.putExtra("has_buttons", true);
				mActivity.startActivity(intent);
			}
		}
	};

	public ImagesManager(ModelActivity activity) {
		super(activity);
	}

	/**
	 * List mode: 0 for collected images, 1 for photos. The handler, the cursor, the click listener
	 * and the request choice all read it, so initRequest must set it before the first pull.
	 */
	private int mImageListType = 0;

	public UserRequest initRequest(int imageListType) {
		mImageListType = imageListType;

		// The handler's callbacks use views made in initGrid, so initGrid must run before any
		// reply arrives.
		mGetImagesHandler = new BaseResponseHandler(mActivity) {

			@Override
			public void onSuccess(String json) {
				List<Image> data = null;
				if (mImageListType == 0) {
					ImagesResponse response = GsonUtils.fromJson(json, ImagesResponse.class);
					data = response.data;
				} else if (mImageListType == 1) {
					// Each Photo carries its image plus a count and a name. These are copied onto
					// that same Image object, which is then added, so the grid cell can show them.
					PhotosResponse response = GsonUtils.fromJson(json, PhotosResponse.class);
					data = new ArrayList<Image>();
					List<Photo> photos = response.data;
					int size = ListUtils.getSize(photos);
					for (int i = 0; i < size; i++) {
						Photo photo = photos.get(i);
						Image image = photo.image;
						image.imageNum = photo.imageNum;
						image.photoName = photo.photoName;
						data.add(photos.get(i).image);
					}

				}
				updateContent(data);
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
				mPullToRefreshGridView.onRefreshComplete();
			}
		};
		return mUserRequest;
	}

	/**
	 * Both pull directions are enabled: down reloads from the start, and up loads the next page.
	 * The empty layout shows while the adapter has no cells.
	 */
	public PullToRefreshGridView initGrid(LayoutInflater inflater, View view) {
		mEmptyView = inflater.inflate(R.layout.layout_empty, null, false);

		mImageAdapter = new SimpleArrayAdapter<Image>(mActivity, R.layout.layout_grid_image_text_item) {

			@Override
			public void handleItem(int position, View view, ViewGroup parent, Image item) {
				handleImageItem(position, view, parent, item);
			}
		};

		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pull(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				pull(false);
			}
		});
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setEmptyView(mEmptyView);
		mPullToRefreshGridView.setAdapter(mImageAdapter);
		mPullToRefreshGridView.setOnItemClickListener(mItemClickListener);

		return mPullToRefreshGridView;
	}

	/**
	 * True while the latest pull was downward. updateContent reads it when the reply arrives, to
	 * replace cells rather than append them.
	 */
	private boolean mPullDownOrUp = true;

	/**
	 * The cursor is 0 for a downward pull or an empty grid. Otherwise it is the last cell's
	 * collectId in mode 0 or its photoID in mode 1; for example, 10 loaded photos send the photoID
	 * of cell 9.
	 */
	public void updateImageList() {
		int count = mPullDownOrUp ? 0 : mImageAdapter.getCount();
		long sinceId = count == 0 ? 0 : mImageListType == 0 ? mImageAdapter.getItem(count - 1).collectId
				: mImageAdapter.getItem(count - 1).photoID;
		if (mImageListType == 0) {
			mUserRequest.getCollectImages(mActivity, mActivity.mLoginKey, sinceId, mActivity.mRenrodexId, PAGE_SIZE, mGetImagesHandler);
		} else if (mImageListType == 1) {
			mUserRequest.filterQueryImages(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, sinceId, PAGE_SIZE,
					mGetImagesHandler);
		}
	}

	public void updateContent(List<Image> imageList) {
		if (mPullDownOrUp) {
			mImageAdapter.clear();
		}
		mImageAdapter.addAll(imageList);
	}

	/**
	 * The count badge shows only when imageNum is above 0, and the name only when photoName is
	 * non-empty, so a cell with count 0 and no name shows just the picture.
	 */
	public void handleImageItem(int position, View view, ViewGroup parent, Image item) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView text = (TextView) view.findViewById(R.id.text);
		TextView num = (TextView) view.findViewById(R.id.num);
		mActivity.displayImage(image, item.imageUrl);

		int imageNum = getNum(position);
		String photoName = getPhotoName(position);
		if (imageNum > 0) {
			num.setVisibility(View.VISIBLE);
			num.setText(String.valueOf(imageNum));
		} else
			num.setVisibility(View.GONE);
		if (TextUtils.isEmpty(photoName))
			text.setVisibility(View.GONE);
		else {
			text.setVisibility(View.VISIBLE);
			text.setText(photoName);
		}
	}

	public void pull(boolean downOrUp) {
		mPullDownOrUp = downOrUp;
		updateImageList();
	}

	/**
	 * The event must be an AlbumEvent. Only the first image whose imageId matches is removed, and
	 * the loop stops there.
	 */
	public void remove(Object event) {
		AlbumEvent albumEvent = (AlbumEvent) event;
		List<Image> images = mImageAdapter.getData();
		int size = ListUtils.getSize(images);
		for (int i = 0; i < size; i++) {
			Image item = images.get(i);
			if (item.imageId == albumEvent.imageId) {
				mImageAdapter.remove(item);
				break;
			}
		}
	}

	/**
	 * Reads the adapter by position, so position must be within the current item count.
	 */
	public String getPhotoName(int position) {
		return mImageAdapter.getItem(position).photoName;
	}

	public int getNum(int position) {
		return mImageAdapter.getItem(position).imageNum;
	}

}
