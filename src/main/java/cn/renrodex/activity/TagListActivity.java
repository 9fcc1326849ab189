package cn.renrodex.activity;

import android.os.Bundle;

import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.TagListFragment;

/**
 * 选择话题: started for a result by AddTopicActivity; TagListFragment sets the picked tag's tagId and
 * content as this screen's result and finishes it.
 */
public class TagListActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No result is set here, so backing out leaves AddTopicActivity a canceled result.
        showFragment("选择话题", TagListFragment.newInstance());
    }
}
