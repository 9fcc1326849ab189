/*
 * Contract for a scrolling view: a ViewGroup for touch interception, methods to set, add, remove
 * and clear ObservableScrollViewCallbacks listeners, and getting and setting the vertical scroll
 * position.
 */
package cn.renrodex.view.observable;

import android.view.ViewGroup;

public interface Scrollable {

    public abstract void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    public abstract void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public abstract void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public abstract void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public abstract void clearScrollViewCallbacks();

    public abstract void scrollVerticallyTo(int y);

    public abstract int getCurrentScrollY();
}
