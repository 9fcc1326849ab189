package cn.renrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.renrodex.view.observable.ObservableListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh list that reports its scroll position (see ObservableListView).
 */
public class MTObservableListView extends PullToRefreshAdapterViewBase<ObservableListView> {

    public MTObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Final, so the pull is always vertical.
        return Orientation.VERTICAL;
    }

    @Override
    protected ObservableListView createRefreshableView(Context context, AttributeSet attrs) {
        ObservableListView listView = new ObservableListView(context, attrs);
        // The header is added here, before any adapter is set, as older Android versions require.
        // With isSelectable false it takes no item clicks.
        listView.setId(android.R.id.list);
        // One leading row, as in the library's list: item positions are one above the data index.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
