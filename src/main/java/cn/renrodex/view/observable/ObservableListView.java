/*
 * Tracks the list's scroll offset in pixels and reports it to registered callbacks. Touch events
 * mark the start and end of a drag: a down event resets the direction and sets the drag flags.
 * Each scroll change then computes the offset from heights recorded per adapter position and tells
 * callbacks whether this is the drag's first report. An up or cancel clears the flags and reports
 * the last direction. scrollVerticallyTo runs the same height table the other way, turning an
 * offset into a row and a pixel offset within it.
 */
package cn.renrodex.view.observable;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that reports its vertical scroll position (in pixels from the top of the first row)
 * to its callbacks. Row heights are remembered as rows are laid out, so rows of different heights
 * give the right position.
 */
public class ObservableListView extends ListView implements Scrollable {

    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<ObservableScrollViewCallbacks>();
    /**
     * Last measured height for each adapter position; rows never laid out read as 0 in the offset
     * sum.
     */
    private final SparseIntArray mChildHeights = new SparseIntArray();
    private ViewGroup mTouchInterceptionViewGroup;
    /**
     * Offset last reported; callbacks hear of a change only when a new computation differs from
     * it.
     */
    private int mScrollY;
    private ScrollState mScrollState = ScrollState.STOP;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this after every scroll or layout of its rows.
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        final int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            mChildHeights.put(first + i, getChildAt(i).getHeight());
        }
        // Example: first is 2, rows 0 and 1 measured 100 and 80, divider 1, padding 0, first child
        // top -30, so the offset is 30 + 101 + 81 = 212.
        int scrollY = getPaddingTop() - getChildAt(0).getTop();
        for (int p = 0; p < first; p++) {
            scrollY += mChildHeights.get(p) + getDividerHeight();
        }
        if (scrollY == mScrollY) {
            return;
        }
        // UP means the offset grew, that is, the content moved up.
        mScrollState = scrollY > mScrollY ? ScrollState.UP : ScrollState.DOWN;
        mScrollY = scrollY;
        // Iterating over a copy lets callbacks add or remove listeners while they are being
        // called.
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
            callbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
        }
        // Only the first report after a down event carries firstScroll as true.
        if (mDragging) {
            mFirstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mScrollState = ScrollState.STOP;
            for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While the list is dragged, the given view group and its parents (a pager, say)
                // keep out of the gesture.
                if (mTouchInterceptionViewGroup != null) {
                    mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag ends here, and the direction last computed is handed to the callbacks.
                mFirstScroll = mDragging = false;
                for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
                    callbacks.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Replaces every registered callback with this one; a null listener leaves none
        // registered.
        mCallbacks.clear();
        addScrollViewCallbacks(listener);
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Null and repeated listeners are ignored, so each registered listener is called once per
        // event.
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        mCallbacks.clear();
    }

    /**
     * Walks the known row heights down to y and shows that row at the matching offset.
     */
    @Override
    public void scrollVerticallyTo(int y) {
        int position = 0;
        int offset = Math.max(0, y);
        // Stops at the last row or at a row whose height was never measured, leaving the remainder
        // as the offset inside that row. Example: heights 100 and 80, divider 1, y 150: 150 is at
        // least 101, so the offset becomes 49 at row 1; 49 is below 81, so the loop stops and row
        // 1 is shown 49 pixels above the top.
        while (position < getCount() - 1) {
            int height = mChildHeights.get(position, -1);
            if (height < 0 || offset < height + getDividerHeight()) {
                break;
            }
            offset -= height + getDividerHeight();
            position++;
        }
        setSelectionFromTop(position, -offset);
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }
}
