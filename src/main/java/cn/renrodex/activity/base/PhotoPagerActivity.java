/*
 * Photo-wall screen base: loads a pull-to-refresh view pager layout and makes the title bar
 * transparent. It exposes the wrapper and its inner MTViewPager as public fields for subclasses to
 * use after super.onCreate.
 */
package cn.renrodex.activity.base;

import android.os.Bundle;

import cn.renrodex.R;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.view.MTPullToRefreshViewPager;
import cn.renrodex.view.MTViewPager;

/**
 * 照片墙
 */
public class PhotoPagerActivity extends ModelPaneActivity {
	public MTPullToRefreshViewPager mPullToRefreshViewPager;
	public MTViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptr_viewpager);
		initTitle();
		mPullToRefreshViewPager = (MTPullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		mViewPager = mPullToRefreshViewPager.getRefreshableView();
	}

	private void initTitle() {
		CompactUtils.getTitleBar(this).setBackgroundResource(android.R.color.transparent);
	}
}
