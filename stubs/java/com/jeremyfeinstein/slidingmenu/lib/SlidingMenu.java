/* Stand-in for the jfeinstein10 SlidingMenu library (a small working replacement written from this app's calls). */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu view behind the content view. Opening slides the content to the right, leaving the
 * behind offset of it on screen; a tap on that part closes the menu again, and with touch mode
 * margin a swipe from the left edge opens it.
 */
public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_MARGIN = 0;

    /** Draws a view's canvas changed by how far the menu is open (0 closed, 1 open). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private View mBehind;
    private View mAbove;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private boolean mSlidingEnabled = true;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;
    private float mDownX;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = view;
        mBehind.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        addView(mBehind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (mAbove != null) {
            removeView(mAbove);
        }
        mAbove = view;
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * Jumps straight to the new state, unlike SlidingMenu, whose toggle animates the slide.
     */
    public void toggle() {
        slideTo(!mMenuShowing);
    }

    private void slideTo(boolean open) {
        mMenuShowing = open;
        if (mBehind != null) {
            mBehind.setVisibility(open ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    // The menu is either shut or fully open (no drag stops half way), so fading and the
    // menu's own scrolling, which act in between, have nothing to change here.
    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAboveTransformer = transformer;
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mBehind != null) {
            mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
        if (mAbove != null) {
            mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int behindWidth = getBehindWidth();
        int height = b - t;
        int aboveLeft = mMenuShowing ? behindWidth : 0;
        if (mBehind != null) {
            mBehind.layout(0, 0, behindWidth, height);
        }
        if (mAbove != null) {
            mAbove.layout(aboveLeft, 0, aboveLeft + (r - l), height);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == mBehind ? mBehindTransformer : mAboveTransformer;
        canvas.save();
        if (transformer != null) {
            canvas.translate(child.getLeft(), child.getTop());
            // Only 0 or 1 reaches the transformer here, unlike SlidingMenu, which passes the
            // fraction open at each frame of a slide or drag.
            transformer.transformCanvas(canvas, mMenuShowing ? 1f : 0f);
            canvas.translate(-child.getLeft(), -child.getTop());
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        }
        if (mMenuShowing) {
            // The visible edge of the content only closes the menu.
            return mAbove != null && mDownX >= mAbove.getLeft();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canSlideOpen()
                && ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            return mMenuShowing || canSlideOpen();
        case MotionEvent.ACTION_UP:
            if (mMenuShowing) {
                slideTo(false);
            } else if (mDragging || ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                slideTo(true);
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }

    /** A swipe may open the menu only when it starts at the left edge of the content. */
    private boolean canSlideOpen() {
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        // Any touch mode other than margin turns swipe opening off here, while SlidingMenu's full
        // screen mode lets a swipe start anywhere on the content.
        return mSlidingEnabled && mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= margin;
    }
}
