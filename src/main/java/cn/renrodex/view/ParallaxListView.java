package cn.renrodex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose header image stretches when the list is pulled down past its top, up to a
 * maximum height, and springs back to its normal height when released.
 */
public class ParallaxListView extends ListView {

    private View mImageView;
    private int mDefaultHeight;
    private int mMaxHeight;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The normal and the largest height of the header image.
     */
    public void setHeight(int defaultHeight, int maxHeight) {
        mDefaultHeight = defaultHeight;
        mMaxHeight = maxHeight;
    }

    public void setParallaxImageView(View imageView) {
        mImageView = imageView;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY is a drag down past the top; half of it goes into the image height.
        if (isTouchEvent && deltaY < 0 && mImageView != null && mImageView.getParent() == this
                && mImageView.getHeight() < mMaxHeight) {
            // Integer halving: a deltaY of -1 adds nothing, -40 adds 20, and the result never
            // passes mMaxHeight. Returning true keeps the list itself from over-scrolling.
            setImageHeight(Math.min(mMaxHeight, mImageView.getHeight() - deltaY / 2));
            return true;
        }
        // Also reached before setHeight, while mMaxHeight is 0 and no image height is below it.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Each release above the default height starts a new 300 ms animation back down. super
        // still gets the event so the list finishes its own gesture.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mImageView != null
                && mImageView.getHeight() > mDefaultHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mDefaultHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setImageHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.setDuration(300);
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        // setLayoutParams requests a new layout, so the list re-measures with the new height.
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.height = height;
        mImageView.setLayoutParams(params);
    }
}
