/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing a few items of its adapter, the current one in the middle between two lines.
 * Dragging turns it item by item; a tap on an item reports that item.
 */
public abstract class AbstractWheel extends View {

    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownY;
    private int mDownItem;
    private boolean mScrolling;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An animated change turns the wheel, so the scrolling listeners hear of it. */
    public void setCurrentItem(int index, boolean animated) {
        // Unlike the library, which scrolls the wheel to the new item over time when animated,
        // this stub jumps straight to it, so the started and finished notices arrive back to back
        // with the change between them.
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        if (animated) {
            notifyScrolling(true);
        }
        changeItem(index);
        if (animated) {
            notifyScrolling(false);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void notifyScrolling(boolean started) {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            if (started) {
                listener.onScrollingStarted(this);
            } else {
                listener.onScrollingFinished(this);
            }
        }
    }

    private float getItemHeight() {
        return getHeight() > 0 ? (float) getHeight() / mVisibleItems : mPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mPaint.getTextSize() * 2 * mVisibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        int half = mVisibleItems / 2;
        float centerTop = half * itemHeight;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mPaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mPaint);
        for (int row = 0; row < mVisibleItems; row++) {
            int index = mCurrentItem - half + row;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            mPaint.setColor(row == half ? Color.BLACK : Color.GRAY);
            float baseline = row * itemHeight + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            CharSequence text = mAdapter.getItemText(index);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mDownItem = mCurrentItem;
            mScrolling = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - mDownY;
            if (!mScrolling && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mScrolling = true;
                notifyScrolling(true);
            }
            // The middle item follows the finger one item per item height and stops as soon as the
            // finger lifts, while the library scrolls smoothly, keeps turning after a fling and
            // then settles on the nearest item.
            if (mScrolling) {
                // Dragging down brings the earlier items into the middle.
                int index = mDownItem - Math.round(dy / getItemHeight());
                index = Math.max(0, Math.min(index, getItemsCount() - 1));
                if (index != mCurrentItem) {
                    changeItem(index);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mScrolling) {
                mScrolling = false;
                notifyScrolling(false);
            } else {
                int index = mCurrentItem - mVisibleItems / 2 + (int) (event.getY() / getItemHeight());
                if (index >= 0 && index < getItemsCount()) {
                    for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
                        listener.onItemClicked(this, index);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mScrolling) {
                mScrolling = false;
                notifyScrolling(false);
            }
            break;
        default:
            break;
        }
        return true;
    }
}
