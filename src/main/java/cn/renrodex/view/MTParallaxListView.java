package cn.renrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh list with a stretching header image (see ParallaxListView).
 */
public class MTParallaxListView extends PullToRefreshAdapterViewBase<ParallaxListView> {

    public MTParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ParallaxListView createRefreshableView(Context context, AttributeSet attrs) {
        ParallaxListView listView = new ParallaxListView(context, attrs);
        // The header is added before any adapter is set, as older Android versions require. It is
        // not selectable, so position 0 never fires an item click.
        listView.setId(android.R.id.list);
        // One leading row, as in the library's list: item positions are one above the data index.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
