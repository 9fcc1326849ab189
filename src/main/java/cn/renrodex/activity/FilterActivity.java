/*
 * Shows filtered content in swipeable tabs defined by the pager_filter string array, with the
 * news, topic, image or concert fragment picked by each entry's tag. The starting tab comes from
 * the intent's "type" extra, and the header row and fragment list are built together so header i
 * and page i match. mSelectedLayout tracks the highlighted header, and clicks, swipes, refreshes
 * and collect broadcasts all find the current fragment through its tag. The first content load
 * waits for an update from the news, image or topic model and happens only once.
 */
package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.collect.CollectManager;
import cn.renrodex.fragment.BaseFragment;
import cn.renrodex.fragment.ConcertFragment;
import cn.renrodex.fragment.ImagesFragment;
import cn.renrodex.fragment.NewsFragment;
import cn.renrodex.fragment.TopicListFragment;
import cn.renrodex.widget.HackyViewPager;
import cn.renrodex.widget.MyPagerAdapter;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选界面
 */
public class FilterActivity extends ModelActivity {
    /**
     * The event is always read under "collectevent" and given only to the fragment of the selected
     * tab.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Serializable event = intent.getSerializableExtra("collectevent");
            getFragment().handleEvent(event);
        }
    };
    private HackyViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private final List<Fragment> mFragments = new ArrayList<>();
    private LinearLayout mTextLayout;
    private LinearLayout mSelectedLayout;// 记录当前红色字体所在的布局对象
    /**
     * Each fragment is created once per activity and returned by getFragmentByTag, so a tag
     * resolves to the same object the pager shows.
     */
    private final NewsFragment mNewsFragment = NewsFragment.newInstance(1);
    private final TopicListFragment mTopicFragment = TopicListFragment.newInstance(3);
    private final ImagesFragment mImageFragment = ImagesFragment.newInstance(1);
    private final ConcertFragment mConcertFragment = ConcertFragment.newInstance(1);
    /**
     * Makes the first matching onUpdateActivity call refresh the selected tab once; later calls
     * are ignored.
     */
    private boolean mInitData;
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateRedText(position);
            updateFragment();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private final View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the highlighted header does nothing. Otherwise the index is parsed from
            // the "tag:index" tag, so "concert:3" gives 3, and the page change then refreshes the
            // fragment through the page listener.
            if (mSelectedLayout != v) {
                final String tag = (String) v.getTag();
                final String[] sa = tag.split(":");
                final int index = Integer.parseInt(sa[1]);
                updateRedText(index);
                mViewPager.setCurrentItem(index, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        registerReceiver();
        initTitle();
        initViewPager();
        MobclickAgent.onEvent(this, "choosecontent");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onUpdateActivity(int code, String model, Intent intent) {
        super.onUpdateActivity(code, model, intent);
        // Any of these three models starts the one-time load; other models, including the concert
        // fragment's, do not.
        if (model.equals(NewsFragment.TAG)
                || model.equals(ImagesFragment.TAG)
                || model.equals(TopicListFragment.TAG)) {
            if (!mInitData) {
                mInitData = true;
                updateFragment();
            }
        }
    }

    private void registerReceiver() {
        // The action is CollectManager's simple class name.
        final IntentFilter intentFilter = new IntentFilter(CollectManager.class.getSimpleName());
        registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    private void initTitle() {
        getTitleText().setText(R.string.filter_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButton().setVisibility(View.INVISIBLE);
    }

    private void initViewPager() {
        mTextLayout = (LinearLayout) findViewById(R.id.text_layout);
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // 布局
        final String[] sa = getResources().getStringArray(R.array.pager_filter);
        final int size = sa.length;
        final LayoutInflater li = getLayoutInflater();
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        // The "type" extra is 1-based, for example type 2 selects tab 1. With no extra the first
        // tab is selected.
        final int selectIndex = getIntent().getIntExtra("type", 1) - 1;
        // Each entry must read "tag:name". The "type" extra must lie between 1 and the number of
        // entries so that exactly one header is highlighted and mSelectedLayout gets set.
        for (int i = 0; i < size; i++) {
            // 标题
            final String[] tn = sa[i].split(":");
            final String tag = tn[0];
            final String name = tn[1];
            // 布局
            final LinearLayout redTextLayout = (LinearLayout) li.inflate(R.layout.layout_red_text, null);
            // Stores the array tag and position, for example "topic:1", for the click handler and
            // getFragment.
            redTextLayout.setTag(String.format("%1$s:%2$d", tag, i));
            redTextLayout.setOnClickListener(mButtonsClickListener);
            final TextView redText = (TextView) redTextLayout.findViewById(R.id.red_text);
            final ImageView redLine = (ImageView) redTextLayout.findViewById(R.id.red_line);
            redText.setText(name);
            if (i == selectIndex) {
                mSelectedLayout = redTextLayout;
                redText.setTextColor(Color.parseColor("#d02148"));
                redLine.setVisibility(View.VISIBLE);
            } else {
                redText.setTextColor(Color.parseColor("#3f3f3f"));
                redLine.setVisibility(View.GONE);
            }
            mTextLayout.addView(redTextLayout, lp);
            // fragment
            final BaseFragment fragment = getFragmentByTag(tag);
            mFragments.add(fragment);
        }
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        // The jump happens before the listener is attached, so onPageSelected does not run and no
        // refresh happens here; the first load waits for onUpdateActivity.
        mViewPager.setCurrentItem(selectIndex);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Clears the old header through mSelectedLayout before reassigning it to the child at index,
     * then marks the new one; index must be a valid child of mTextLayout.
     */
    private void updateRedText(int index) {
        TextView redText = (TextView) mSelectedLayout.findViewById(R.id.red_text);
        ImageView redLine = (ImageView) mSelectedLayout.findViewById(R.id.red_line);
        redText.setTextColor(Color.parseColor("#3f3f3f"));
        redLine.setVisibility(View.GONE);
        mSelectedLayout = (LinearLayout) mTextLayout.getChildAt(index);
        redText = (TextView) mSelectedLayout.findViewById(R.id.red_text);
        redLine = (ImageView) mSelectedLayout.findViewById(R.id.red_line);
        redText.setTextColor(Color.parseColor("#d02148"));
        redLine.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a tab tag to its fragment; any tag outside these four yields null.
     */
    private BaseFragment getFragmentByTag(String tag) {
        BaseFragment fragment = null;
        if (tag.equals("news")) {
            fragment = mNewsFragment;
        } else if (tag.equals("topic")) {
            fragment = mTopicFragment;
        } else if (tag.equals("image")) {
            fragment = mImageFragment;
        } else if (tag.equals("concert")) {
            fragment = mConcertFragment;
        }
        return fragment;
    }

    /**
     * Splits the highlighted header's tag, so "concert:3" gives "concert" and returns
     * mConcertFragment.
     */
    private BaseFragment getFragment() {
        final String tag = (String) mSelectedLayout.getTag();
        final String[] sa = tag.split(":");
        return getFragmentByTag(sa[0]);
    }

    /**
     * Called on every page change and on the first matching model update.
     */
    private void updateFragment() {
        getFragment().updateFragment();
    }
}
