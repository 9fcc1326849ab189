package cn.renrodex.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.renrodex.R;

/**
 * A ModelActivity whose content sits in a sliding pane: swiping the screen to the right closes it.
 */
public class ModelPaneActivity extends ModelActivity implements SlidingPaneLayout.PanelSlideListener {

    public PaneLayout slidingPaneLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's own layout params are dropped. The pane gives
        // it MATCH_PARENT.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        slidingPaneLayout = new PaneLayout(this);
        slidingPaneLayout.setPanelSlideListener(this);
        // No fade color is drawn over the content as it slides.
        slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        // The empty left pane is what shows while the content slides away.
        View leftView = new View(this);
        leftView.setBackgroundColor(Color.TRANSPARENT);
        slidingPaneLayout.addView(leftView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The second child is the pane that slides. Its width makes the empty left view fully
        // hidden until a swipe.
        slidingPaneLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(slidingPaneLayout);
    }

    /**
     * Shows one fragment under the shared title bar, for the screens that only host a fragment.
     */
    protected void showFragment(CharSequence title, Fragment fragment) {
        // Replaces the whole content view, so any layout set earlier is lost.
        setContentView(R.layout.activity_fragment_host);
        getTitleText().setText(title);
        getRightButton().setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
        // The content was swiped fully aside to show the empty pane, so the screen closes.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    /**
     * A SlidingPaneLayout whose sliding can be switched off, e.g. while a pager is not on its
     * first page.
     */
    public class PaneLayout extends SlidingPaneLayout {
        private boolean mEnable = true;

        public PaneLayout(Context context) {
            super(context);
        }

        /**
         * With false, the pane neither intercepts nor handles touches, and children get every
         * swipe.
         */
        public void EnableSlidingPane(boolean enable) {
            mEnable = enable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mEnable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mEnable) {
                return false;
            }
            // The pane keeps every touch no child took; the activity still sees where it began,
            // as it would without the pane (e.g. to hide the keyboard).
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ModelPaneActivity.this.onTouchEvent(ev);
            }
            return super.onTouchEvent(ev);
        }
    }
}
