/*
 * Shows the photo paths from the intent's "photos" string array in a grid fragment, with the title
 * taken from the "title" extra. A click on an item passes its position to startImagePagerActivity,
 * which is empty here, so any effect comes from an override. updatePhotos forwards a new list to
 * the fragment created in onCreate.
 */
package cn.renrodex.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import cn.renrodex.R;
import cn.renrodex.api.album.model.Photo;
import cn.renrodex.fragment.PhotosFragment;

import java.util.List;

public class GridActivity extends ModelActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in fillFragment; it is null until onCreate has run, so updatePhotos must not be called
     * earlier.
     */
    public PhotosFragment mPhotosFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        initTitle();
        fillFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startImagePagerActivity(position);
    }

    public void initTitle() {
        getTitleText().setText(getIntent().getStringExtra("title"));
        getLeftButtonText().setVisibility(View.GONE);
        getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        getRightButton().setVisibility(View.INVISIBLE);
    }

    public void updatePhotos(List<Photo> photos) {
        mPhotosFragment.updatePhotos(photos);
    }

    public void startImagePagerActivity(int position) {
    }

    private void fillFragment() {
        String[] photos = getIntent().getStringArrayExtra("photos");
        mPhotosFragment = PhotosFragment.newInstance(photos);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmnet_layout, mPhotosFragment);
        transaction.commit();
    }
}
