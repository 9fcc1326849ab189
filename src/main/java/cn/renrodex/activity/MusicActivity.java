/*
 * Hosts one MusicFragment for a single album. The album id and title come from the launching
 * intent, the title goes into the shared title bar, and the fragment is placed into the container
 * during onCreate.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.fragment.MusicFragment;

public class MusicActivity extends ModelActivity {

    protected static final String TAG = MusicActivity.class.getSimpleName();

    private long mAlbumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        initIntent();
        initViews();
    }
    
    private void initIntent() {
        // A missing extra yields 0, which is passed on to the fragment unchanged.
        mAlbumId = getIntent().getLongExtra("album_id", 0l);
    }
    
    private void initViews() {
        final TextView titleText = CompactUtils.getTitleText(this);
        titleText.setText(getIntent().getStringExtra("title"));
        replaceFragment(MusicFragment.newInstance(mAlbumId));
    }

    /**
     * replace drops any fragment already in fragment_container, and commit schedules the change
     * rather than running it at once.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
