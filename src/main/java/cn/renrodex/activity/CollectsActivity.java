/*
 * Shows the user's collected items in tabs, one fragment per category. It builds a row of
 * equal-weight tabs, four by default or five with the timeline tab when "has_timeline" is true,
 * and highlights the tab whose index equals mCategoryId. Clicking another tab updates mCategoryId,
 * restyles every tab and puts a new fragment for that index in the fragment container. A tab's
 * index serves as its view tag, its map key and its category id.
 */
package cn.renrodex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.fragment.NewsListFragment;
import cn.renrodex.fragment.PhotoFragment;
import cn.renrodex.fragment.TimeLinesFragment;
import cn.renrodex.fragment.TopicsFragment;
import cn.renrodex.fragment.VideosFragment;

import java.util.HashMap;

public class CollectsActivity extends ModelActivity {

    private LinearLayout mTabLayout;

    /**
     * Starts at 0, so the news tab is selected and the news list is shown first. Only a tab click
     * changes it.
     */
    private int mCategoryId;

    /**
     * Maps each tab index to its tab view. It is filled in updateRadioText, and a redraw
     * overwrites the same key.
     */
    private final HashMap<Integer, LinearLayout> mCategory=new HashMap<Integer, LinearLayout>();


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collects);
        initTabLayout();
        initTitle();
        // Runs after the tabs are built, using the initial index 0.
        replaceFragment(generateFragmentById(mCategoryId));
    }
    /**
     * 设置标题.
     */
    private void initTitle() {
        TextView title = (TextView)findViewById(R.id.title_text);
        title.setText(R.string.mt_collects_title);
        ((ViewGroup)findViewById(R.id.right_layout)).setVisibility(View.INVISIBLE);
    }
    /**
     * 初始化分类TAB.
     */
    private void initTabLayout() {
        boolean bTimeline = getIntent().getBooleanExtra("has_timeline", false);
        mTabLayout = (LinearLayout)findViewById(R.id.tab_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        final String[] category = new String[] {
                "新闻", "帖子", "图册", "视频","时光机"
        };
        // Without the extra, count is 4 and the last entry, the timeline tab, is left out. With
        // it, all five tabs are built.
        int count = bTimeline ? category.length: category.length-1;
        for (int i = 0; i < count; i++) {
            LinearLayout view = (LinearLayout)getLayoutInflater().inflate(
                    R.layout.layout_radio_text, null);
            // The loop index i becomes the tab's category id, so tab order must match the cases in
            // generateFragmentById.
            updateRadioText(view, i, category[i]);
            mTabLayout.addView(view, params);

        }

    }
    /**
     * update radio text.
     * 
     * @param view v
     * @param i i
     * @param category string
     */
    private void updateRadioText(LinearLayout view, int i, String category) {

        TextView mRadioText = (TextView)view.findViewById(R.id.radio_text);
        View mLineLayout = view.findViewById(R.id.line_layout);

        // Redraws pass an empty label so the existing text is kept.
        if (!TextUtils.isEmpty(category)) {
            mRadioText.setText(category);
        }

        // The selected tab gets a blue background with white text and a visible underline. The
        // other tabs get a white background with grey text and a hidden underline.
        mRadioText.setBackgroundColor(i ==mCategoryId ? Color
                .parseColor("#7bc4f9") : Color.parseColor("#ffffff"));
        mRadioText.setTextColor(i ==mCategoryId ? Color.parseColor("#ffffff")
                : Color.parseColor("#999999"));
        mLineLayout.setVisibility(i ==mCategoryId ? View.VISIBLE : View.INVISIBLE);
        mCategory.put(i, view);
        // The tag is read back by the click listener as the category id.
        view.setTag(i);
        view.setOnClickListener(mCategoryClickListener);
    }
    private final View.OnClickListener mCategoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = (Integer)v.getTag();
            // Clicking the tab that is already selected does nothing, so the fragment is not
            // rebuilt.
            if (mCategoryId != id) {
                int count = mTabLayout.getChildCount();
                mCategoryId = id;
                for (int i = 0; i < count; i++) {
                    LinearLayout tab = (LinearLayout)mTabLayout.getChildAt(i);
                    int tabIndex = (Integer)tab.getTag();
                    // Restyles every tab against the new mCategoryId before the fragment is
                    // replaced.
                    updateRadioText(tab, tabIndex, "");
                }
                replaceFragment(generateFragmentById(mCategoryId));
            }
        }
    };
    /**
     * generate fragment by tag.
     * 
     * @param category c
     * @return f
     */
    private Fragment generateFragmentById(int category) {
        // Indices outside 0 to 4 fall to default and return null. Only indices from the tabs built
        // above reach this method.
        Fragment fragment = null;
        switch (category) {
            // 新闻
            case 0:
                fragment = NewsListFragment.newInstance(1);
                break;
            // 帖子
            case 1:
                fragment = TopicsFragment.newInstance(1);
                break;
            // 图册
            case 2:
                fragment = PhotoFragment.newInstance(-1L);
                break;
            // 视频
            case 3:
                fragment = VideosFragment.newInstance(1);
                break;
            // 时光机
            case 4:
                fragment = TimeLinesFragment.newInstance();
                break;
            default:
                break;
        }

        return fragment;
    }
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // commit schedules the transaction; the replacement takes effect asynchronously.
        ft.commit();
    }
}
