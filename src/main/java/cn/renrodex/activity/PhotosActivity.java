package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.PhotosFragment;

/**
 * 精品图册: the star's albums (发现 → 精品图册); an album opens PhotosListActivity.
 */
public class PhotosActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFragment sets the layout and the title, and hides the right button.
        showFragment("精品图册", PhotosFragment.newInstance());
    }
}
