/*
 * Shows a five-page swipeable image guide. When the last page has stayed selected for one second,
 * it opens the login screen if there is no login key, or the main screen otherwise. The adapter
 * fills the shared view list with one inflated page per drawable when it is built. The page
 * listener schedules that delayed exit or cancels it.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.widget.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页
 * 
 */
public class GuideActivity extends ModelActivity {
	protected static final String TAG = GuideActivity.class.getSimpleName();

	private final List<View> mViewList = new ArrayList<View>(); // 视图List
	private int[] mImageList = {R.drawable.mt_guide0, R.drawable.mt_guide1, R.drawable.mt_guide2, R.drawable.mt_guide3, R.drawable.mt_guide4}; // 引导页
	private ViewPager mViewPager;
	private ImagePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(mChangeListener);
		mAdapter = new ImagePagerAdapter(mViewList);
		mViewPager.setAdapter(mAdapter);
	}

	private final Handler mHandler = new Handler();

	/**
	 * Posted by the page listener one second after the last page is selected. It is removed if
	 * another page is selected first.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			handleFinish();
		}
	};

	private final ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Index 4 is the last of the five drawables. Leaving it within the second removes the
			// pending runnable, so the guide does not close.
			if (index == 4) {
				mHandler.postDelayed(mRunnable, 1000); // 延迟一秒进入
			} else {
				mHandler.removeCallbacks(mRunnable);
			}
		}
	};

	private void handleFinish() {
		Intent intent;

		if (TextUtils.isEmpty(mLoginKey)) {
			intent = new Intent(GuideActivity.this, LoginActivity.class);
			// Tells the login screen that no main screen exists behind it.
			intent.putExtra("has_main", false);
		} else {
			intent = new Intent(GuideActivity.this, MainActivity.class);
		}
		startActivity(intent);
		finish();
		// Set right after finish, so the fade is used for this transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	class ImagePagerAdapter extends MyViewPagerAdapter {
		public ImagePagerAdapter(List<View> listViews) {
			super(listViews);
			int size = mImageList.length;
			View imageLayout;
			ImageView photoView;

			// One page per drawable, so the page count follows mImageList.length.
			for (int i = 0; i < size; i++) {
				imageLayout = getLayoutInflater().inflate(R.layout.layout_guide_item, null);
				photoView = (ImageView) imageLayout.findViewById(R.id.image);
				photoView.setBackgroundResource(mImageList[i]);
				addView(imageLayout);
			}
		}
	}
}
