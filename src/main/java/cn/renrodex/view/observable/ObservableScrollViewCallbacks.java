/*
 * Callbacks for scroll position changes, touch down, and touch up or cancel with a ScrollState.
 */
package cn.renrodex.view.observable;

public interface ObservableScrollViewCallbacks {
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    public void onDownMotionEvent();

    public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
