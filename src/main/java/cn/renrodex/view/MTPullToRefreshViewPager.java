/*
 * The pull-to-refresh base asks the two readiness checks whether a sideways pull may start. Each
 * check compares the pager's current page with the first or the last adapter position.
 */
package cn.renrodex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import cn.renrodex.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a photo pager: pulling sideways past the first or the last page
 * refreshes.
 */
public class MTPullToRefreshViewPager extends PullToRefreshBase<MTViewPager> {

    public MTPullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected MTViewPager createRefreshableView(Context context, AttributeSet attrs) {
        MTViewPager viewPager = new MTViewPager(context, attrs);
        viewPager.setId(R.id.viewpager);
        return viewPager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // With no adapter neither end is ready, so no pull starts.
        return getRefreshableView().getAdapter() != null && getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        // With one page both checks hold, so a pull either way can refresh; with an empty adapter
        // count - 1 is -1, which the current item never equals.
        return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
    }
}
