/*
 * setViewPager clears the tabs, puts an internal listener on the pager and builds one tab per
 * adapter page. From then on that listener moves the strip's indicator and the horizontal scroll,
 * and passes each event on to the listener given to setOnPageChangeListener. The tab layout and
 * even distribution are read only while tabs are built, so set them before setViewPager. Indicator
 * colours are read at draw time and can change later.
 */
package cn.renrodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled with the adapter's page title, a coloured
 * line under the current tab that follows the paging, and a tap on a tab opens its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child; it holds the tabs in pager order, so a child's index is its
     * page index.
     */
    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower, which
        // lets evenly weighted tabs fill it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept and indexed by tab position modulo its length, so with two colours the
        // tabs alternate.
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /** Tabs share the width equally instead of taking their own widths. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** The pager's own listener is taken by this strip, which passes every event on to this one. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs are rebuilt on each call, so calling it again after the adapter changes refreshes
        // them.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager; other listeners must go through
            // setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter, because tabs are built from its count and
        // titles now.
        final PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // With a custom layout the title TextView is looked up by id inside it, while the
                // whole inflated view takes the click and the selected state.
                titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks the tab of the current page as selected, so selector-based tab styles show it
            // from the start.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tabView, params);
        }
        // Puts the indicator under the current page with no offset, since no scroll event may
        // arrive before the first draw.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Keeps the current tab in the middle of the strip when the tabs are wider than it.
            int x = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(x, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the visible area and offset the fraction from 0
            // to 1 scrolled toward the next page.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the indicator and the scroll snap to the current page,
            // clearing any leftover offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
                scrollToTab(mViewPager.getCurrentItem(), 0f);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator line under the current tab, moved along with the page
     * offset and, with several colours, blended from the current tab's colour to the next one's.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mIndicatorThickness;
        /**
         * The colour used until setSelectedIndicatorColors is called.
         */
        private int[] mIndicatorColors = { 0xff33b5e5 };
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // Three density-independent pixels, e.g. 6 px at density 2.0.
            mIndicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            int color = mIndicatorColors[mPosition % mIndicatorColors.length];
            View next = getChildAt(mPosition + 1);
            // Between pages both edges are interpolated: current tab 0-100, next tab 100-250 and
            // offset 0.4 give left 40 and right 160.
            if (mOffset > 0f && next != null) {
                left = (int) (left + mOffset * (next.getLeft() - left));
                right = (int) (right + mOffset * (next.getRight() - right));
                color = blend(color, mIndicatorColors[(mPosition + 1) % mIndicatorColors.length], mOffset);
            }
            mPaint.setColor(color);
            // Drawn along the bottom edge in onDraw, which runs before the children are drawn.
            canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mPaint);
        }

        private static int blend(int from, int to, float ratio) {
            int result = 0;
            // Blends each 8-bit ARGB channel on its own; a channel going from 0x00 to 0xff at
            // ratio 0.5 gives 0x7f, because the cast truncates 127.5.
            for (int shift = 0; shift < 32; shift += 8) {
                int a = (from >>> shift) & 0xff;
                int b = (to >>> shift) & 0xff;
                result |= ((int) (a + (b - a) * ratio) & 0xff) << shift;
            }
            return result;
        }
    }
}
