/*
 * Runs a paged, full-screen image viewer for one album. It fetches images ten at a time, inflates
 * one pager page per image with optional favorite and like buttons and a download button, and
 * shows the selected page's image through the shared image loader. Callers build the manager, call
 * setHasButton if needed, then call initRequest before updateImagesList, because the handlers that
 * initRequest creates are the ones the queries and button actions use. Responses are appended to
 * the image list and the page list in step, and onPageSelected reads the image and the view at the
 * same index from both. Each page change updates the title counter and picks a resized or .jpg
 * variant of the URL, reusing bitmaps already in the memory cache.
 */
package cn.renrodex.api.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renrodex.Constants;
import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Image;
import cn.renrodex.api.album.model.ImageList;
import cn.renrodex.api.album.response.ImageListResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.FileUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.StringUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.view.MTPullToRefreshViewPager;
import cn.renrodex.view.MTViewPager;
import cn.renrodex.widget.MyViewPagerAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("InflateParams")
public class AlbumManager extends BaseManager {

	public static final String TAG = AlbumManager.class.getSimpleName();
	
	/**
	 * Number of images asked for per request; the next page is keyed by the last loaded image id,
	 * not by an offset.
	 */
	private final static int PAGE_SIZE = 10;

	private final AlbumRequest mAlbumRequest = new AlbumRequest();
	
	/**
	 * One inflated view per image, appended by the adapter in the same order as mImageList.
	 */
	private final List<View> mViewList = new ArrayList<View>();
	private final List<Image> mImageList = new ArrayList<Image>();

	private MTPullToRefreshViewPager mPullToRefreshViewPager;
	private MTViewPager mViewPager;
	private ImagePagerAdapter mAdapter;

	/**
	 * Built by initRequest and null until it runs.
	 */
	private AsyncHttpResponseHandler mAlbumHandler;
	private AsyncHttpResponseHandler mFavHandler;
	private AsyncHttpResponseHandler mLikeHandler;
	private boolean mHasButton;
	/**
	 * Image taken from the tag of the last clicked button; the like and favorite handlers update
	 * whichever image this holds when their response arrives.
	 */
	private Image mImage;
	private TextView mFavButton;
	private TextView mLikeButton;
	/**
	 * These current-page fields are cleared and refilled on every page selection; the
	 * image-loading callbacks read them when they fire, so they act on the page selected most
	 * recently.
	 */
	private PhotoView mCurrentPhotoView;
	private PhotoView mCurrentPlaceView;
	private ProgressBar mProgressBar;
	private Bitmap mCurrentBitmap;
	private Image mCurrentImage;
	/**
	 * Index of the last '.' in the current image URL, used to split the base from the extension.
	 */
	private int mExtensionIndex;
	

	
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button carries its Image as a tag, set in addImageList.
			mImage = (Image) v.getTag();
			int id = v.getId();
			if (id == R.id.fav_button) { // 收藏、取消收藏
				// The activity's click flag is checked and cleared as one step, so further
				// favorite taps are dropped until that flag is set true again.
				synchronized (this) {
					if (!mPaneActivity.isEnableClick()) {
						return;
					} else {
						mPaneActivity.setEnableClick(false);
					}
				}
			   mFavButton = (TextView) v;
			   // Kept for the collect event that the favorite handler posts.
			   mFavImageId=mImage.imageId;
				// Sends 2 when the image is already collected and 1 otherwise; isCollected is
				// flipped only after the request succeeds.
				favImages(mImage.imageId, mImage.isCollected == 1 ? 2 : 1);
			} else if (id == R.id.like_button) { // 赞
				mLikeButton = (TextView) v;
				likeImages(mImage.imageId);
			} else if (id == R.id.down_button) {
				String imageUrl=mImage.imageUrl;
				// For photo URLs the size suffix is dropped by joining the text before the first
				// '_' to the extension, so ".../renrodex/photo/x_800_600.jpg" becomes
				// ".../renrodex/photo/x.jpg".
				if(mImage.imageUrl.contains("renrodex/photo")){
					String firstSub=mImage.imageUrl.substring(0, mImage.imageUrl.indexOf("_"));
					String lastSub=mImage.imageUrl.substring(mImage.imageUrl.lastIndexOf("."));
					imageUrl=new StringBuilder().append(firstSub).append(lastSub).toString();
				}
				
				HashCodeFileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
				// The saved file is named from a hash of the chosen URL plus its extension, so
				// saving the same image again targets the same path.
				String fileName = fileNameGenerator.generate(imageUrl);
				String suffix = imageUrl.substring(imageUrl.lastIndexOf("."));
				final String destFilePath = new StringBuilder()
						.append(Constants.Path.MT_IMAGES_DIR).append(fileName).append(suffix)
						.toString();
				// Downloads into a separate temporary file, so the destination is replaced only
				// after a download succeeds.
				File tmpFile = new File(destFilePath + "_tmp");

				mAlbumRequest.download(mPaneActivity, imageUrl,
						new FileAsyncHttpResponseHandler(tmpFile) {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									File file) {
								final String tempFilePath = file
										.getAbsolutePath();
								// Any earlier copy is deleted first, then the temp file is copied
								// over and removed, and only after that is the media scanner told
								// about the path.
								FileUtils.deleteFile(destFilePath);
								FileUtils
										.copyFile(tempFilePath, destFilePath);
								FileUtils.deleteFile(tempFilePath);
								addPicture(destFilePath);
								ToastUtils.show(mPaneActivity, "图片已保存："
										+ (StringUtils.isEmpty(destFilePath) ? ""
												: destFilePath));
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, File file) {

							}
						});
			}
		}
	};

	private long mFavImageId;
	/**
	 * Stays -1 until initRequest sets the album id that queries use.
	 */
	private long mAlbumId = -1;

	/**
	 * Reusable buffer for the display URL built in onPageSelected; it is emptied before each use.
	 */
	private StringBuilder mbuilder=new StringBuilder();

	public AlbumManager(ModelPaneActivity paneActivity,
			MTPullToRefreshViewPager pullToRefreshViewPager,
			MTViewPager viewPager) {
		super(paneActivity);
		mPullToRefreshViewPager = pullToRefreshViewPager;
		mViewPager = viewPager;
		// Makes onPageSelected ignore the first selection of a non-zero page after construction;
		// selecting page 0 clears the flag instead.
		loadListener = true;
		// Field initializers run before the constructor body, so the listener and options declared
		// lower in the class are already set here.
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mAdapter = new ImagePagerAdapter(mViewList);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * A value of 0 means no total is known yet; the first response that yields a non-zero count
	 * sets it, and it is kept after that.
	 */
	private int mImageCount;  //记录图片总数
	/**
	 * Starts at 0 and is the page the first data load selects.
	 */
	private int mImageIndex; // 当前位置
	
	/**
	 * Stores the album id and builds the three handlers, which share the manager's fields; it must
	 * run before updateImagesList, likeImages or favImages, and it returns the request object.
	 */
	public AlbumRequest initRequest(long albumId) {
		mAlbumId = albumId;
		mAlbumHandler = new BaseResponseHandler(mPaneActivity) {
			@Override
			public void onSuccess(String response) {
				ImageListResponse imageListResponse = GsonUtils.fromJson(response,
						ImageListResponse.class);
				// The ImageList overload is used here because it also reads the server total and
				// sets the pull mode.
				updateImagesList(imageListResponse.data);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the pull-to-refresh spinner stops
				// either way.
				super.onFinish();
				mPullToRefreshViewPager.onRefreshComplete();
			}
		};

		mLikeHandler = new BaseResponseHandler(mPaneActivity) {
			@Override
			public void onSuccess(String response) {
				// Counts the like locally and makes the button unclickable, so the image cannot be
				// liked twice from this page.
				mImage.likes++;
				mImage.isLiked = 1;
				mLikeButton.setCompoundDrawablesWithIntrinsicBounds(
						mPaneActivity.getResources().getDrawable(
								R.drawable.mt_praise_red_big), null, null, null);
				mLikeButton.setClickable(false);
				mPaneActivity.umStatistics(mPaneActivity, "likedetails",
						"likedetailsType", "图片详情页");
			}
		};

		mFavHandler = new BaseResponseHandler(mPaneActivity) {
			@Override
			public void onSuccess(String response) {
				// The state before the toggle decides which statistic is recorded; for example,
				// isCollected 1 becomes 0 and records a removal.
				boolean cancelFav = mImage.isCollected == 1;
				mImage.isCollected = cancelFav ? 0 : 1;
				postCollectEvent(mFavImageId,mImage.isCollected);
				mFavButton.setCompoundDrawablesWithIntrinsicBounds(mPaneActivity
						.getResources().getDrawable(mImage.isCollected==1?R.drawable.mt_fav_yellow_big:R.drawable.mt_fav_white_big), 
								null, null, null);
				// Lets the calling screen see that a favorite state changed.
				mPaneActivity.setResult(Activity.RESULT_OK);
				if (cancelFav) {
					mPaneActivity.umStatistics(mPaneActivity,
							"removefromfavorite", "removefromfavoriteType",
							"图片详情页");
				} else {
					mPaneActivity.umStatistics(mPaneActivity, "favorite",
							"favoriteType", "图片详情页");
				}
			}
		};
		return mAlbumRequest;
	}

	
	private void postCollectEvent(long id, int iscollect) {
		// Posts the new favorite state for the image on the default EventBus to any subscriber.
		CountEvent countEvent = new CountEvent();
		countEvent.type = 2;
		countEvent.id = id;
		countEvent.isCollect = iscollect;
		EventBus.getDefault().post(countEvent);
	}

	/**
	 * Read only when pages are inflated, so it must be set before images are added; pages already
	 * built keep the buttons they were given.
	 */
	public void setHasButton(boolean hasButton) {
		mHasButton = hasButton;
	}

	public void updateImagesList() {
		// Asks for the page after the last loaded image: lastId 0 asks for the first page,
		// otherwise it is the id of the image at the end of the list.
		long lastId = 0;
		int size = ListUtils.getSize(mImageList);
		if (size != 0) {
			Image lastImage = mImageList.get(size - 1);
			lastId = lastImage.imageId;
		}
		mAlbumRequest.queryImagesLists(mPaneActivity,
				mPaneActivity.mRenrodexId, mPaneActivity.mLoginKey, mAlbumId,
				lastId, PAGE_SIZE, mAlbumHandler);
	}

	public void likeImages(long imgId) {
		mAlbumRequest.likeImages(mPaneActivity, mPaneActivity.mRenrodexId,
				mPaneActivity.mLoginKey, String.format("%1$d", imgId),
				mLikeHandler);
	}

	public void favImages(long imgId, int tap) {

		mAlbumRequest.collectImages(mPaneActivity, mPaneActivity.mRenrodexId,
				mPaneActivity.mLoginKey, String.format("%1$d", imgId), tap,
				mFavHandler);
	}

	/**
	 * Adds a plain list that has no server total: the size of the first non-empty batch becomes
	 * the total shown in the title, and the pull mode is left unchanged.
	 */
	public void updateImagesList(List<Image> list) {
		mImageList.addAll(list);
		mAdapter.addImageList(list);
		
		int size = ListUtils.getSize(list);
		
		
		if(mImageCount==0){
			mImageCount=size;
			if(mImageCount>0){
				// Calls the listener directly so the title and image at mImageIndex are set up as
				// soon as the first pages exist.
				mOnPageChangeListener.onPageSelected(mImageIndex);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	public void updateImagesList(ImageList response) {
		mImageList.addAll(response.imageList);
		mAdapter.addImageList(response.imageList);

		int size = ListUtils.getSize(mImageList);
		
		if(mImageCount==0){
			mImageCount=response.imageCount;
			if(mImageCount>0){
			     mOnPageChangeListener.onPageSelected(mImageIndex);
			}
		}

		// Pulling from the end stays on while fewer images are loaded than the server total; with
		// imageCount 25, 20 loaded keeps PULL_FROM_END and 25 loaded switches it to DISABLED.
		if (size <= 0 || size < response.imageCount) {
			mPullToRefreshViewPager
					.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		mAdapter.notifyDataSetChanged();
	}
	
	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position <= 0) {
				loadListener = false;
			} else {
				if (loadListener) {
					loadListener = false;
					return;
				}
			}
			if(mPaneActivity.slidingPaneLayout!=null){
				// The sliding pane can be dragged only from the first page, so swipes on later
				// pages move the pager instead.
				mPaneActivity.slidingPaneLayout.EnableSlidingPane(position == 0);
			}
			if (mPullToRefreshViewPager.getMode() == PullToRefreshBase.Mode.DISABLED) {
				// The toast appears only once every image is loaded (mode DISABLED) and the last
				// page is reached.
				if (position >= (mViewList.size() - 1)) {
					ToastUtils.show(mPaneActivity, "已经是最后一张了");
				}
			}
			
			mImageIndex=position;
			// Page index 2 with mImageCount 25 shows "3 of 25"; while no total is known the title
			// is blank.
			int count=mImageCount==0?0:(position+1);
			if(mImageCount==0){
				CompactUtils.getTitleText(mPaneActivity).setText("");
			}else{
				CompactUtils.getTitleText(mPaneActivity).setText(String.format(
					"%1$d of %2$d", count,mImageCount));
			}
			
			mCurrentPhotoView=null;
			mCurrentPlaceView=null;
			mCurrentImage=null;
			mProgressBar=null;
			
			StringBuilder builder = mbuilder;
			builder.delete(0, builder.length());
			
			mCurrentPhotoView=(PhotoView)mViewList.get(position).findViewById(R.id.photoview);
			mCurrentPlaceView=(PhotoView)mViewList.get(position).findViewById(R.id.failimg);
			mProgressBar=(ProgressBar)mViewList.get(position).findViewById(R.id.load_progress);
			mCurrentImage=mImageList.get(mImageIndex);
			
			mExtensionIndex=mCurrentImage.imageUrl.lastIndexOf(".");
			
			builder.delete(0, builder.length());
			// Topic images get "_510_360" inserted before the extension, so
			// ".../renrodex/app/topic/b.png" becomes ".../renrodex/app/topic/b_510_360.png"; other
			// images keep a .jpg URL or have their extension replaced, so "a.png" becomes "a.jpg".
			if(mCurrentImage.imageUrl.contains("renrodex/app/topic")){
				String urlBase = mCurrentImage.imageUrl.substring(0, mExtensionIndex);
				String extension = mCurrentImage.imageUrl.substring(mExtensionIndex);
				String sizedUrl = new StringBuilder().append(urlBase).append("_510_360")
						.append(extension).toString();
				builder.append(sizedUrl);
			}else{
				if(mCurrentImage.imageUrl.substring(mExtensionIndex).equals(".jpg")){
					builder.append(mCurrentImage.imageUrl);
				}else{
					String urlBase = mCurrentImage.imageUrl.substring(0, mExtensionIndex);
					String jpgUrl = new StringBuilder().append(urlBase).append(".jpg")
							.toString();
					builder.append(jpgUrl);
				}
			}
			
			
			// A bitmap already in the memory cache is shown at once, skipping the loader and its
			// callbacks.
			mCurrentBitmap=findCachedBitmap(builder.toString());
			if(mCurrentBitmap!=null){
				mCurrentPhotoView.setVisibility(View.VISIBLE);
				mCurrentPlaceView.setVisibility(View.GONE);
				mCurrentPhotoView.setImageBitmap(mCurrentBitmap);
				mCurrentBitmap=null;
			}else{
				// mOptionsEmpty caches in memory and on disk, so coming back to this page later
				// can hit the cache check above.
				ImageLoader.getInstance().displayImage(
						builder.toString(),
						mCurrentPhotoView, mOptionsEmpty,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProgressBar.setVisibility(View.VISIBLE);
								
								// Photo images get a small thumbnail URL: the text before the
								// first '_', then "_220_230", then the extension, with .gif
								// swapped for .jpg, so ".../renrodex/photo/x_800_600.gif" gives
								// ".../renrodex/photo/x_220_230.jpg". Other images keep their
								// existing imageUrlOld, which findCachedBitmap treats as a miss if
								// it is null.
								if(mCurrentImage.imageUrl.contains("renrodex/photo")){
									String urlBase = mCurrentImage.imageUrl.substring(0, mCurrentImage.imageUrl.indexOf("_"));
									String extension = mCurrentImage.imageUrl.substring(mCurrentImage.imageUrl.lastIndexOf("."));
									mCurrentImage.imageUrlOld = new StringBuilder().append(urlBase).append("_220_230")
											.append(extension).toString();
									mCurrentImage.imageUrlOld=mCurrentImage.imageUrlOld.substring(mCurrentImage.imageUrlOld.lastIndexOf("."))
											.equals(".gif") 
											? new StringBuilder().append(mCurrentImage.imageUrlOld.substring(0, 
											mCurrentImage.imageUrlOld.lastIndexOf("."))).append(".jpg").toString()
										   :mCurrentImage.imageUrlOld; 
								}
								
								// A cached thumbnail fills the photo view while the full image
								// loads; otherwise the failure image is shown in its place.
								mCurrentBitmap=findCachedBitmap(mCurrentImage.imageUrlOld);
								if(mCurrentBitmap!=null){
									mCurrentPhotoView.setVisibility(View.VISIBLE);
									mCurrentPlaceView.setVisibility(View.GONE);
									mCurrentPhotoView.setImageBitmap(mCurrentBitmap);
									mCurrentPhotoView=null;
								}else{
									
									mCurrentPhotoView.setVisibility(View.GONE);
									mCurrentPlaceView.setVisibility(View.VISIBLE);
								}
							
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Only the progress bar is hidden, so whatever the page already
								// shows stays visible.
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The bitmap goes into the view the loader reports, and the
								// failure image of the current page is hidden.
								if(loadedImage!=null){
									mCurrentPlaceView.setVisibility(View.GONE);
									view.setVisibility(View.VISIBLE);
									((ImageView)view).setImageBitmap(loadedImage);
								}
								
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						});
			}
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Declared false, but the constructor sets it true, because field initializers run before the
	 * constructor body.
	 */
	private boolean loadListener = false;

	class ImagePagerAdapter extends MyViewPagerAdapter {
		
		PhotoView photoView;
		PhotoView mFailImageView;
		public ImagePagerAdapter(List<View> listViews) {
			super(listViews);
		}

		/**
		 * Inflates one page per image and passes it to addView in list order, so pages line up
		 * with images appended to mImageList.
		 */
		public void addImageList(List<Image> imageList) {
			int count = ListUtils.getSize(imageList);
			for (int i = 0; i < count; i++) {
				View view = mPaneActivity.getLayoutInflater().inflate(
						R.layout.layout_album_item, null);
				photoView=(PhotoView)view.findViewById(R.id.photoview);
				mFailImageView=(PhotoView)view.findViewById(R.id.failimg);
				Image image = imageList.get(i);
				// The favorite and like controls are shown only when mHasButton is set, and their
				// icons reflect the image's isCollected and isLiked values at inflation time.
				if (mHasButton) {
					TextView favButton = (TextView) view
							.findViewById(R.id.fav_button);
					TextView likeButton = (TextView) view
							.findViewById(R.id.like_button);

					view.findViewById(R.id.fav_layout).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.like_layout).setVisibility(
							View.VISIBLE);

					favButton.setCompoundDrawablesWithIntrinsicBounds(
							mPaneActivity.getResources().getDrawable(
									image.isCollected == 1 ? R.drawable.mt_fav_yellow_big
											: R.drawable.mt_fav_white_big),
							null,
							null, null);

					likeButton.setCompoundDrawablesWithIntrinsicBounds(mPaneActivity
							.getResources().getDrawable(
									image.isLiked == 1 ? R.drawable.mt_praise_red_big
											: R.drawable.mt_praise_white_big),
									null, null, null);

					favButton.setTag(image);
					likeButton.setTag(image);

					// An image that is already liked gets no click listener and is made
					// unclickable; the favorite button always listens because it toggles both
					// ways.
					if (image.isLiked == 0) {
						likeButton.setOnClickListener(mClickListener);
					} else {
						likeButton.setClickable(false);
					}
					favButton.setOnClickListener(mClickListener);
					
				}
				// The download button is wired on every page, whatever mHasButton is.
				TextView downButton = (TextView) view
						.findViewById(R.id.down_button);
				downButton.setTag(image);
				downButton.setOnClickListener(mClickListener);

				addView(view);
			}
		}
	}

	/**
	 * Returns the first memory-cache entry found for the URI, which may be cached at any size, or
	 * null when there is none or the URI is null.
	 */
	private Bitmap findCachedBitmap(String uri) {
		if (uri == null) {
			return null;
		}
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache());
		return cached.isEmpty() ? null : cached.get(0);
	}

	/**
	 * Broadcasts a media scan for the saved file so that it is indexed in the device's media
	 * store.
	 */
	private void addPicture(String path) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		mPaneActivity.sendBroadcast(mediaScanIntent);
	}

    /**
     * Caching in memory and on disk feeds findCachedBitmap and later reloads, EXIF orientation is
     * applied, and RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
     */
    DisplayImageOptions mOptionsEmpty = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
}
