/*
 * Shows VideosFragment, built with argument 0, under the title 视频影音 in the swipe-to-close pane.
 */
package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.VideosFragment;

/**
 * 视频影音: the star's videos (发现 → 视频影音).
 */
public class VideosActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment("视频影音", VideosFragment.newInstance(0));
    }
}
