package cn.renrodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.renrodex.widget.HackyViewPager;

/**
 * ViewPager for zoomable photos: the pointer-index IllegalArgumentException that ViewPager throws
 * when a pinch ends inside a PhotoView is swallowed in touch handling too.
 */
public class MTViewPager extends HackyViewPager {

    public MTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as unhandled instead of crashing the app.
            return false;
        }
    }
}
