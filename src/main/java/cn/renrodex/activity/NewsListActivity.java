package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.NewsListFragment;

/**
 * 新闻热点: the star's news list (发现 → 新闻热点).
 */
public class NewsListActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, NewsListFragment.newInstance(0)).commit();
    }

    private void initTitle() {
        getTitleText().setText("新闻热点");
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
