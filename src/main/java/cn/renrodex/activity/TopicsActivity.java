package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.TopicsFragment;

/**
 * 精选帖子: the star's featured posts (发现 → 精选帖子).
 */
public class TopicsActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, TopicsFragment.newInstance(0)).commit();
    }

    private void initTitle() {
        getTitleText().setText("精选帖子");
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
