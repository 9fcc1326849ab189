/*
 * Shows the user's collected items as swipeable tabs, one per entry of the pager_collect string
 * array, each backed by a fragment picked by the entry's tag. initViewPager builds the header row
 * and the fragment list in the same loop, so header i and page i always belong to the same
 * fragment. mSelectedLayout is the shared state: header clicks and page swipes both move it
 * through updateRedText. The receiver and the refresh calls find the current fragment from its
 * tag, so collect and album broadcasts reach only the selected tab.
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
import cn.renrodex.api.album.AlbumManager;
import cn.renrodex.api.collect.CollectManager;
import cn.renrodex.fragment.BaseFragment;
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
 * 我的收藏列表活动
 */
public class CollectActivity extends ModelActivity {
    /**
     * Each action carries its event under its own extra key, so the key read must match the
     * action. The event is passed unchanged to the selected tab's fragment only, not to every tab.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(CollectManager.TAG)) {
                final Serializable event = intent.getSerializableExtra("collectevent");
                getFragment().handleEvent(event);
            } else if (action.equals(AlbumManager.TAG)) {
                final Serializable event = intent.getSerializableExtra("albumevent");
                getFragment().handleEvent(event);
            }
        }
    };
    private HackyViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Filled in tab order by initViewPager and then handed to the pager adapter, so a list
     * position equals a tab index.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private LinearLayout mTextLayout;
    private LinearLayout mSelectedLayout;// 记录当前红色字体所在的布局对象
    /**
     * Each fragment is created once per activity and returned by getFragmentByTag, so a tag always
     * resolves to the same object the pager shows.
     */
    private final NewsFragment mNewsFragment = NewsFragment.newInstance(0);
    private final TopicListFragment mTopicFragment = TopicListFragment.newInstance(1);
    private final ImagesFragment mImageFragment = ImagesFragment.newInstance(0);
    /**
     * Makes onUpdateActivity refresh the selected tab only on the first NewsFragment notification;
     * later ones are ignored.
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
            // A click on the already highlighted header does nothing. Otherwise the index comes
            // from the "tag:index" view tag, so "topic:1" gives 1. setCurrentItem then changes the
            // page, and the page listener repeats the highlight and refreshes the fragment.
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
        setContentView(R.layout.activity_collect);
        registerReceiver();
        initTitle();
        initViewPager();
        MobclickAgent.onEvent(this, "mycollection");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onUpdateActivity(int code, String model, Intent intent) {
        super.onUpdateActivity(code, model, intent);
        if (model.equals(NewsFragment.TAG)) {
            if (!mInitData) {
                mInitData = true;
                updateFragment();
            }
        }
    }

    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter(CollectManager.TAG);
        intentFilter.addAction(AlbumManager.TAG);
        registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    private void initTitle() {
        getTitleText().setText(R.string.collect_title);
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        getRightButton().setVisibility(View.INVISIBLE);
    }

    private void initViewPager() {
        mTextLayout = (LinearLayout) findViewById(R.id.text_layout);
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // 布局
        final String[] sa = getResources().getStringArray(R.array.pager_collect);
        final int size = sa.length;
        final LayoutInflater li = getLayoutInflater();
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        // Each array entry must read "tag:name", with tag being news, topic or image. The name
        // becomes the header text and the tag picks the fragment; any other tag makes
        // getFragmentByTag return null, and that null is added as a page.
        for (int i = 0; i < size; i++) {
            // 标题
            final String[] tn = sa[i].split(":");
            final String tag = tn[0];
            final String name = tn[1];
            // 布局
            final LinearLayout redTextLayout = (LinearLayout) li.inflate(R.layout.layout_red_text, null);
            // Combines the array tag with the position, for example "news:0". The click handler
            // reads the position from it and getFragment reads the tag.
            redTextLayout.setTag(String.format("%1$s:%2$d", tag, i));
            redTextLayout.setOnClickListener(mButtonsClickListener);
            final TextView redText = (TextView) redTextLayout.findViewById(R.id.red_text);
            final ImageView redLine = (ImageView) redTextLayout.findViewById(R.id.red_line);
            redText.setText(name);
            // The first tab starts highlighted, which matches the pager's initial page 0.
            if (i == 0) {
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
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Uses the old mSelectedLayout to clear its red text and line before the field is overwritten
     * with the child at index. Then it marks the new header. Index must be a valid child position
     * of mTextLayout.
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
     * Maps a tab tag to its fragment; any other tag yields null.
     */
    private BaseFragment getFragmentByTag(String tag) {
        BaseFragment fragment = null;
        if (tag.equals("news")) {
            fragment = mNewsFragment;
        } else if (tag.equals("topic")) {
            fragment = mTopicFragment;
        } else if (tag.equals("image")) {
            fragment = mImageFragment;
        }
        return fragment;
    }

    /**
     * Splits the highlighted header's tag, so "image:2" gives "image" and returns mImageFragment.
     */
    private BaseFragment getFragment() {
        final String tag = (String) mSelectedLayout.getTag();
        final String[] sa = tag.split(":");
        return getFragmentByTag(sa[0]);
    }

    /**
     * Called on every page change and on the first NewsFragment update.
     */
    private void updateFragment() {
        getFragment().updateFragment();
    }
}
