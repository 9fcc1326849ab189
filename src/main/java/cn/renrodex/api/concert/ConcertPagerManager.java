/*
 * Fills and drives a concert detail view: a cover-image pager with a dot indicator, up to nine
 * content thumbnails in a three-column grid, text fields, and a subscribe button. Calls go in
 * order: initRequest builds both response handlers, initContent finds the views and attaches the
 * pager adapter, then concertDetail or updateConcert fills them in. The detail response is parsed
 * into a ConcertModelResponse whose data goes to updateConcert, which keeps it as mConcert. The
 * image click listeners and the subscription flow read that shared object. On subscription
 * success, ynSubscription is flipped locally, the button is relabelled and a ConcertEvent is
 * broadcast under the action TAG.
 */
package cn.renrodex.api.concert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.CommentListActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.ConcertEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.concert.response.ConcertModelResponse;
import cn.renrodex.api.dynamic.model.Concert;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.HackyViewPager;
import cn.renrodex.widget.MyViewPagerAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ConcertPagerManager extends BaseManager {
	
	public final static String TAG = ConcertPagerManager.class.getSimpleName();
	
	private final ConcertRequest mConcertRequest = new ConcertRequest();
	private Concert mConcert;
	/**
	 * Status labels, indexed directly by concert.status in updateContent.
	 */
	private final String[] mStatusArray;
	public ConcertPagerManager(ModelActivity activity) {
		super(activity);
		mStatusArray = activity.getResources().getStringArray(R.array.sub_status);
	}
	
	/**
	 * This must run before concertDetail or a subscription click, because it creates the handlers
	 * those use; it returns the shared request object.
	 */
	public ConcertRequest initRequest() {
		mConcertDetailHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String response) {
				// The response JSON is parsed and its data passed straight to updateConcert.
				ConcertModelResponse concertResp = GsonUtils.fromJson(response,
						ConcertModelResponse.class);
				Concert concert = concertResp.data;
				updateConcert(concert);
			}
		};
		
		mSuscriptionHandler = new BaseResponseHandler(mActivity) {
			@Override
			public void onSuccess(String response) {
				// Runs only on success and flips by the current value: 1 becomes 0 with no toast,
				// and anything else becomes 1 with a toast.
				if(mConcert.ynSubscription == 1) {
					mConcert.ynSubscription = 0;
				} else {
					ToastUtils.show(mActivity, "订阅成功");
					mConcert.ynSubscription = 1;
				}
				
				Intent intent = new Intent();
				// The event carries the concert id and the new subscription flag.
				ConcertEvent event = new ConcertEvent(mConcert.concertId, mConcert.ynSubscription);
				intent.setAction(TAG);
				intent.putExtra("concertevent", event);
				mActivity.sendBroadcast(intent);
				mStateText.setText(mConcert.ynSubscription == 1 ? R.string.concert_cancel : R.string.concert_start);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// After the base handling, the transport failure is routed to onFailure(int), so
				// it shows the same retry toast.
				super.onFailure(statusCode, headers, responseBody, error);
				onFailure(0);
			}
			
			@Override
			public void onFailure(int code) {
				ToastUtils.show(mActivity, "订阅失败，请重试");
			}
		};
		
		return mConcertRequest;
	}
	
	
	private HackyViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private ImageView mRoundIcon;
	private TextView mTitleText;
	private TextView mTimeText;
	private TextView mPlaceText;
	private TextView mStateText;
	private TextView mSignText;
	private TextView mConcertText;
	private LinearLayout mImagesLayout;
	private MyViewPagerAdapter mAdapter;
	/**
	 * This list is shared with the adapter built in initContent, so clearing and refilling it,
	 * then calling notifyDataSetChanged, updates the pager.
	 */
	private final ArrayList<View> mPagerViews = new ArrayList<View>();
	private AsyncHttpResponseHandler mConcertDetailHandler;
	private AsyncHttpResponseHandler mSuscriptionHandler;
	
	public void initContent(final LayoutInflater inflater, final View view) {
		mViewPager = (HackyViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mIndicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_layout);
		// The pager, status sign and image grid start hidden until concert data arrives.
		mViewPager.setVisibility(View.GONE);
		mRoundIcon = (ImageView) view.findViewById(R.id.round_icon);
		mTitleText = (TextView) view.findViewById(R.id.title_text);
		mTimeText = (TextView) view.findViewById(R.id.time_text);
		mPlaceText = (TextView) view.findViewById(R.id.place_text);
		mStateText = (TextView) view.findViewById(R.id.state_button);
		mStateText.setOnClickListener(mStateClickListener);
		mSignText = (TextView) view.findViewById(R.id.sign_button);
		mSignText.setCompoundDrawables(null, null, null, null);
		mSignText.setVisibility(View.GONE);
		mConcertText = (TextView) view.findViewById(R.id.concert_text);
		mImagesLayout = (LinearLayout) view.findViewById(R.id.images_layout);
		mImagesLayout.setVisibility(View.GONE);
		mAdapter = new MyViewPagerAdapter(mPagerViews);
		mViewPager.setAdapter(mAdapter);
	}
	
	public void updateConcert(final Concert concert) {
		mConcert = concert;
		// Covers are drawn first, then content images, then the text fields.
		updateCoverImage(concert);
		updatecontentImages(concert);
		updateContent(concert);
	}
	
	public void concertDetail(final long concertId) {
		mConcertRequest.concertDetail(mActivity, mActivity.mLoginKey, concertId, mConcertDetailHandler);
	}
	
	public void handleCommentListClick(final long concertId) {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("maitianid", String.valueOf(mActivity.mRenrodexId));
		MobclickAgent.onEvent(mActivity, "clickcommentlist", value);
		
		Intent intent = new Intent(mActivity, CommentListActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("concertid", concertId);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Index of the dot drawn as selected; it is kept across reloads.
	 */
	private int mSelectedIndex;
	private void updateCoverImage(Concert concert) {
		int size = ListUtils.getSize(concert.coverImg);
		if(size > 0) {
			// Dots are shown only when there are two or more covers.
			if(size > 1) {
				mIndicatorLayout.setVisibility(View.VISIBLE);
			} else {
				mIndicatorLayout.setVisibility(View.GONE);
			}
			// Each dot is 10×10 pixels with a 5-pixel right margin; one params object is shared by
			// all the dots.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.rightMargin = 5;
			mViewPager.setVisibility(View.VISIBLE);
			// Old pages and dots are removed so a reload replaces them instead of appending.
			mPagerViews.clear();
			mIndicatorLayout.removeAllViews();
			for(int i = 0; i < size; i++) {
				View view = mActivity.getLayoutInflater().inflate(R.layout.layout_pager_image_item, null);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				// The tag holds the position that mCoverClickListener opens PhotoActivity at.
				image.setTag(i);
				image.setOnClickListener(mCoverClickListener);
				String imageUrl = concert.coverImg.get(i);
				mActivity.displayImage(image, imageUrl);
				mPagerViews.add(view);
				
				ImageView ivRadio = new ImageView(mActivity);
				// The dot at mSelectedIndex is drawn pressed; if that index is past the new cover
				// count, no dot is pressed.
				ivRadio.setImageResource(i == mSelectedIndex ? R.drawable.mt_point_pressed : R.drawable.mt_point_normal);
				mIndicatorLayout.addView(ivRadio, params);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mViewPager.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Assumes the new index has a dot child; the old index may have none after a reload with fewer covers.
	 */
	private void updateSelectPoint(final int selectedIndex) {
		// The old dot may be missing after a reload with fewer covers, hence the null check.
		ImageView pointSelect = (ImageView) mIndicatorLayout.getChildAt(mSelectedIndex);
		if(pointSelect != null) {
			pointSelect.setImageResource(R.drawable.mt_point_normal);
		}
		mSelectedIndex = selectedIndex;
		pointSelect = (ImageView) mIndicatorLayout.getChildAt(mSelectedIndex);
		pointSelect.setImageResource(R.drawable.mt_point_pressed);
	}
	
	private void updatecontentImages(Concert concert) {
		int size = ListUtils.getSize(concert.contentImg);
		if(size > 0) {
			// The count is capped at nine to fill at most a 3×3 grid.
			if(size > 9) {
				size = 9;
			}
			mImagesLayout.setVisibility(View.VISIBLE);
			LinearLayout linearItem = null;
			int columnCount = 3;
			int line = 0; 
			// All three rows are hidden first, so rows left from an earlier, larger load
			// disappear. mImagesLayout must hold at least three row layouts, each with three cells
			// whose first child is an ImageView.
			for(int i = 0; i < columnCount; i++) {
				linearItem = (LinearLayout) mImagesLayout.getChildAt(i);
				linearItem.setVisibility(View.GONE);
			}
			
			if(size > 0) {
				// Rows are rounded up: for example, size 4 gives (4+2)/3 = 2 rows, or 6 cells, and
				// cells 4 and 5 become INVISIBLE, keeping the grid spacing.
				line = (size + 2) / columnCount;
				for(int i = 0; i < line * columnCount; i++) {
					if(i % columnCount == 0) {
						// At the first cell of each row, the loop switches to that row's layout.
						linearItem = (LinearLayout) mImagesLayout.getChildAt(i / columnCount);
					}
					linearItem.setVisibility(View.VISIBLE);
					
					ViewGroup relativeLayout = (ViewGroup) linearItem.getChildAt(i % columnCount);
					ImageView image = (ImageView) relativeLayout.getChildAt(0);
					if(i < size) {
						// The tag holds the index that mContentClickListener opens PhotoActivity
						// at.
						image.setTag(i);
						image.setOnClickListener(mContentClickListener);
						String imageUrl = concert.contentImg.get(i);
						mActivity.displayImage(image, imageUrl);
					} else {
						image.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			mImagesLayout.setVisibility(View.GONE);
		}
	}
	
	private void updateContent(Concert concert) {
		mActivity.displayImage(mRoundIcon, concert.logoUrl);
		mTitleText.setText(concert.title);
		mTimeText.setText(TimeUtils.getDate(concert.startTime));
		mPlaceText.setText(concert.place);
		// Status 0 does not show the sign; any other value indexes mStatusArray and must be inside
		// its length.
		if(concert.status != 0) {
			mSignText.setVisibility(View.VISIBLE);
			mSignText.setText(mStatusArray[concert.status]);
		}
		mConcertText.setText(concert.content);
		mStateText.setVisibility(View.VISIBLE);
		// The label follows the flag: concert_cancel when subscribed (1), concert_start otherwise.
		mStateText.setText(concert.ynSubscription == 1 ? R.string.concert_cancel : R.string.concert_start);
	}
	
	private final View.OnClickListener mCoverClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			
			Intent intent = new Intent(mActivity, PhotoActivity.class);
			Photos photos = new Photos();
			// The photo viewer receives the full cover list and starts at the tapped image.
			photos.fillImgs(mConcert.coverImg);
			intent.putExtra("photos", photos);
			intent.putExtra("index", index);
			mActivity.startActivity(intent);
		}
	};
	
	private final View.OnClickListener mContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			
			Intent intent = new Intent(mActivity, PhotoActivity.class);
			Photos photos = new Photos();
			// The full content list is passed, even though the grid shows at most its first nine
			// images.
			photos.fillImgs(mConcert.contentImg);
			intent.putExtra("photos", photos);
			intent.putExtra("index", index);
			mActivity.startActivity(intent);
		}
	};
	
	private final View.OnClickListener mStateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Unsubscribing asks for confirmation; subscribing is sent at once.
			if(mConcert.ynSubscription == 1) {//取消
				new AlertDialog.Builder(mActivity).setMessage("确定取消订阅？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						suscription();
					}
				}).setNegativeButton("取消", null).show();
			} else {//订阅
				suscription();
			}
		}
	};
	
	private void suscription() {
		// ynSubscription + 1 is sent: 0 sends 1 to subscribe, and 1 sends 2 to unsubscribe. The
		// local flag changes only in mSuscriptionHandler.onSuccess.
		mConcertRequest.suscription(mActivity, mActivity.mLoginKey, mConcert.concertId, mActivity.mRenrodexId, mConcert.ynSubscription + 1, mSuscriptionHandler);
	}
	
	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Only page selection moves the selected dot; the scroll callbacks do nothing.
			updateSelectPoint(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
