package cn.renrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Pull-to-refresh timeline list whose section headers stay pinned at the top.
 */
public class TimeLineListView extends PullToRefreshAdapterViewBase<PinnedHeaderListView> {

    public TimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only vertical pulls refresh. The method is final, so a subclass cannot change the direction.
     */
    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        PinnedHeaderListView listView = new PinnedHeaderListView(context, attrs);
        // With the platform's list id, code that looks the list up by android.R.id.list finds this
        // inner list.
        listView.setId(android.R.id.list);
        // One leading row, as in the library's list: item positions are one above the data index.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
