/*
 * Shows NewsListFragment, built with argument 0, under the title 新闻热点 in the swipe-to-close pane.
 */
package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.NewsListFragment;

/**
 * 新闻热点: the star's news list (发现 → 新闻热点).
 */
public class NewsListActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment("新闻热点", NewsListFragment.newInstance(0));
    }
}
