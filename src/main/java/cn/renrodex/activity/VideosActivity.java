package cn.renrodex.activity;

import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.VideosFragment;

/**
 * 视频影音: the star's videos (发现 → 视频影音).
 */
public class VideosActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, VideosFragment.newInstance(0)).commit();
    }

    private void initTitle() {
        getTitleText().setText("视频影音");
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
