/*
 * Base activity that copies the signed-in session values from MTApplication into fields when it is
 * created, so subclasses can use mLoginKey and the ids directly. It also gives them image loading
 * through UILoader and a shared click handler for member avatars.
 */
package cn.renrodex.activity.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.renrodex.activity.TaActivity;
import cn.renrodex.app.MTApplication;
import cn.renrodex.app.UILoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ModelActivity extends BaseActivity {
	/**
	 * Marker that subclasses pass to updateMtcMember in place of every field they are not editing.
	 */
	public final static String NULL = "N_U-L_L";
	public String mLoginKey;
	public long mUserCode;
	public long mRenrodexId;
	public String mRenrodexName;
	private final UILoader mUILoader = new UILoader();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initModel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onLeftButtonClick(final View view) {
		onBackPressed();
	}

	public void onRightButtonClick(final View view) {
	}

	private void initModel() {
		mLoginKey = MTApplication.getInstance().mLoginKey;
		mUserCode = MTApplication.getInstance().mUserCode;
		// A nonzero "maitianid" extra overrides the session id. Zero, which is also the default
		// when the extra is absent, falls back to the session value.
		long maitianid = getIntent().getLongExtra("maitianid", 0);
		if (maitianid == 0) {
			mRenrodexId = MTApplication.getInstance().mRenrodexId;
		} else {
			mRenrodexId = maitianid;
		}
		mRenrodexName = MTApplication.getInstance().mRenrodexName;
	}

	public void displayImage(final ImageView imageView, final String url) {
		mUILoader.displayImage(imageView, url);
	}

	public void displayImageEmpty(final ImageView imageView, final String url) {
		mUILoader.displayImageEmpty(imageView, url);
	}

	public void displayImage(final ImageView imageView, final String url, final DisplayImageOptions options) {
		mUILoader.displayImage(imageView, url, options);
	}

	public ImageLoader getImageDownloader() {
		return mUILoader.getImageLoader();
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return mUILoader.getOptions();
	}
	public final View.OnClickListener mHeaderIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The clicked view's tag must hold a Long member id. A missing tag fails the unboxing,
			// and a tag of any other type fails the cast.
			long memberId = (Long) v.getTag();
			Intent intent = new Intent(ModelActivity.this, TaActivity.class);
			intent.putExtra("memberId", memberId);
			startActivity(intent);
		}
	};
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
	 * These options also turn on memory and disk caching and apply EXIF rotation.
	 */
	public DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
