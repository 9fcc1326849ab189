package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.PhotosFragment;

/**
 * 精品图册: the star's albums (发现 → 精品图册); an album opens PhotosListActivity.
 */
public class PhotosActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PhotosFragment.newInstance()).commit();
    }

    private void initTitle() {
        getTitleText().setText("精品图册");
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
