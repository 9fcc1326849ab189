/*
 * Home-screen fragment on top of ModelFragment: it keeps its host activity as a MainActivity,
 * hides the more-layout in the title bar, and makes a tap on the title scroll the list back to its
 * top.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.view.View;

import cn.renrodex.activity.MainActivity;

/**
 * 首页fragment
 * 
 * 
 */
public class MainFragment extends ModelFragment
{
    protected static final String TAG = MainFragment.class.getSimpleName();

    /** 首页 */
    public MainActivity           mMainActivity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if any activity other than MainActivity hosts this
        // fragment.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void initTitle()
    {
        super.initTitle();
        mMoreLayout.setVisibility(View.GONE);
        // The listener field is set when the fragment is constructed, so it already exists here.
        mTitleText.setOnClickListener(mScroll2TopListener);
    }

    private View.OnClickListener mScroll2TopListener = new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        // Position 0 is the first list item, and the scroll
                                                        // is animated rather than a jump.
                                                        mActualListView.smoothScrollToPosition(0);
                                                    }
                                                };
}
