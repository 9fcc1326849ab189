package cn.renrodex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh list whose rows open a swipe menu.
 */
public class MTListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public MTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Final, so subclasses cannot change the pull direction.
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are passed on so the XML attributes apply to the inner list too.
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        // The menu's row positions are adapter positions, so no leading row is added here.
        listView.setId(android.R.id.list);
        return listView;
    }
}
