/* Stand-in for SwipeMenuListView (com.baoyz), a small working replacement written from this app's calls. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows have a menu: swiping a row to the left shows its menu items at its right
 * end, swiping it back hides them. A tap on an item calls the OnMenuItemClickListener with the
 * row's adapter position and the item's index; unless it returns true the menu closes.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mOpenPosition = -1;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        // A new press on another row leaves an open menu open in this stub, while the library
        // closes the open row when a new touch lands outside it.
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // In the library the row's content slides with the finger during the swipe, but in
            // this stub nothing moves until the finger lifts.
            if (mSwiping || isHorizontalSwipe(ev)) {
                if (!mSwiping) {
                    mSwiping = true;
                    // The list stops its own scroll or click for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mSwiping) {
                mSwiping = false;
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                if (child instanceof MenuRow) {
                    MenuRow row = (MenuRow) child;
                    // Any release to the left of the press point opens the row and any other
                    // release closes it, with no animation, while the library opens only after a
                    // long enough drag or a fling and slides the menu in.
                    setOpenPosition(ev.getX() < mDownX && row.mMenu != null ? row.mPosition : -1);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - mDownY);
    }

    private void setOpenPosition(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                MenuRow row = (MenuRow) getChildAt(i);
                row.setOpen(row.mPosition == mOpenPosition);
            }
        }
    }

    /** Wraps each row of the app's adapter in a MenuRow. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpenPosition = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mOpenPosition = -1;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null || row.mContent != content) {
                row = new MenuRow(getContext(), content);
            }
            if (row.mMenu == null && mMenuCreator != null) {
                row.setMenu();
            }
            row.mPosition = position;
            row.setOpen(position == mOpenPosition);
            return row;
        }
    }

    /** A row: the app's view over its menu items, which show when the row is open. */
    private class MenuRow extends FrameLayout {

        final View mContent;
        final LinearLayout mMenuLayout;
        SwipeMenu mMenu;
        int mPosition;

        MenuRow(Context context, View content) {
            super(context);
            mMenuLayout = new LinearLayout(context);
            mMenuLayout.setVisibility(INVISIBLE);
            addView(mMenuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            mContent = content;
            addView(mContent);
        }

        void setMenu() {
            mMenu = new SwipeMenu();
            mMenuCreator.create(mMenu);
            for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = mMenu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackgroundDrawable(item.mBackground);
                if (item.mIcon != 0) {
                    button.setImageResource(item.mIcon);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            setOpenPosition(-1);
                        }
                    }
                });
                mMenuLayout.addView(button, new LinearLayout.LayoutParams(item.mWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        void setOpen(boolean open) {
            mMenuLayout.setVisibility(open ? VISIBLE : INVISIBLE);
            mContent.setTranslationX(open ? -mMenuLayout.getWidth() : 0);
            if (open && mMenuLayout.getWidth() == 0) {
                // Not laid out yet: move the content once the menu has its width.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMenuLayout.getVisibility() == VISIBLE) {
                            mContent.setTranslationX(-mMenuLayout.getWidth());
                        }
                    }
                });
            }
        }
    }
}
