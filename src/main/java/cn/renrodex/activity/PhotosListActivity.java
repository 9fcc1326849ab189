package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;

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
        final Intent intent = getIntent();
        // A missing or zero renrodexId keeps the current star, as the detail screens do.
        final long renrodexId = intent.getLongExtra("renrodexId", 0);
        if (renrodexId != 0) {
            mRenrodexId = renrodexId;
        }
        // A missing photoid falls back to -1, the collected images, rather than an album.
        showFragment(intent.getStringExtra("photosName"), PhotoFragment.newInstance(intent.getLongExtra("photoid", -1)));
    }
}
