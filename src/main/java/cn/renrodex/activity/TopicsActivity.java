/*
 * Shows TopicsFragment, built with argument 0, under the title 精选帖子 in the swipe-to-close pane.
 */
package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.TopicsFragment;

/**
 * 精选帖子: the star's featured posts (发现 → 精选帖子).
 */
public class TopicsActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment("精选帖子", TopicsFragment.newInstance(0));
    }
}
