package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.fragment.PhotoFragment;

/**
 * The image grid of one album, or with photoid -1 the user's collected images; a tapped image opens
 * PhotoActivity.
 */
public class PhotosListActivity extends ModelPaneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        final Intent intent = getIntent();
        // A missing or zero renrodexId keeps the current star, as the detail screens do.
        final long renrodexId = intent.getLongExtra("renrodexId", 0);
        if (renrodexId != 0) {
            mRenrodexId = renrodexId;
        }
        initTitle(intent.getStringExtra("photosName"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PhotoFragment.newInstance(intent.getLongExtra("photoid", -1))).commit();
    }

    private void initTitle(String photosName) {
        getTitleText().setText(photosName);
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
