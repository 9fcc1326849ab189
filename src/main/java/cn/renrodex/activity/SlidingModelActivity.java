/*
 * Creates a SlidingMenu when the activity starts. setBehindContentView puts the menu layout into
 * it and, the first time, moves the window's content frame inside the menu, so the activity's own
 * layout slides over the menu.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.renrodex.activity.base.ModelActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * ModelActivity with a SlidingMenu: the window's content frame becomes the view above the menu,
 * so setContentView works before and after setBehindContentView.
 */
public class SlidingModelActivity extends ModelActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
        // Only the first call moves views. Before that the menu has no parent, and later calls
        // only swap the menu layout.
        if (mSlidingMenu.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The content frame must leave its parent before the menu can take it. The menu then
            // goes into the same index with the frame's old layout params.
            parent.removeViewAt(index);
            mSlidingMenu.setContent(content);
            parent.addView(mSlidingMenu, index, params);
        }
    }
}
