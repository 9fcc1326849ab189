/*
 * Shows a full-screen ad image held by MTApplication and closes after a tap on the image, the skip
 * button, or five seconds. onCreate reads the ad and binds the views. onResume arms one delayed
 * message, with mInit keeping later resumes from restarting the timer. Every exit goes through
 * next(), which cancels that message before finishing.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.advert.model.Adv;
import cn.renrodex.app.MTApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AdvActivity extends ModelActivity {

	private ImageView mAdImage;
	private Adv mAdv;
	/**
	 * Caches in memory and on disk, applies EXIF orientation and decodes as RGB_565.
	 */
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.ad_image:
                // Only an ad with a jumpContent opens ShareWebActivity with its title and URL and
                // then closes; without one, tapping the image does nothing.
                if (!TextUtils.isEmpty(mAdv.jumpContent)) {
                    Intent intent = new Intent(AdvActivity.this, ShareWebActivity.class);
                    intent.putExtra("title", mAdv.advertTitle);
                    intent.putExtra("url", mAdv.jumpContent);
                    startActivity(intent);
                    next();
                }
                break;
			case R.id.ignore_button:
				next();
				break;
			}
		}
	};

	/**
	 * Message 1 is the auto-close scheduled by init.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				next();
				break;
			}
		}
	};

	private boolean mInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_adv);
		initAdv();
		initViews();
	}

	private void initAdv() {
		mAdv = MTApplication.getInstance().mAdv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	/**
	 * Back is swallowed, so the ad can only be left by a tap, the skip button or the timeout.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initViews() {
		mAdImage = (ImageView) findViewById(R.id.ad_image);
		mAdImage.setOnClickListener(mButtonsClickListener);
		displayImage(mAdImage, "file:///" + mAdv.imgPath, mOptions);
		findViewById(R.id.ignore_button).setOnClickListener(mButtonsClickListener);
	}

	// Closes the ad automatically after five seconds
	private void init() {
		if (!mInit) {
			mInit = true;
			mHandler.sendEmptyMessageDelayed(1, 5000L);
		}
	}

	private void next() {
		// Removing the pending message first keeps the timer from calling finish again after a
		// manual exit.
		mHandler.removeMessages(1);
		finish();
	}
}
