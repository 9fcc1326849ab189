/*
 * Full-screen photo pager whose image source is chosen from intent extras. With "photoid" at -1,
 * the default, pulling is turned off and the list is built once: from the serialized Photos extra
 * wrapped as Image objects, or else from the Images held on the application object. Any other id
 * makes AlbumManager load from the server, and each pull from the end loads again. The overridden
 * updateImagesList moves the pager to the "index" extra after every list update. initItent must
 * run before initManager because the manager reads the fields it fills.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.renrodex.activity.base.PhotoPagerActivity;
import cn.renrodex.api.album.AlbumManager;
import cn.renrodex.api.album.model.Image;
import cn.renrodex.api.album.model.Images;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.ListUtils;
import cn.renrodex.view.MTViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 图册界面
 */
public class PhotoActivity extends PhotoPagerActivity {

    private AlbumManager mAlbumManager;
    /**
     * Page shown after each list update, 0 when the extra is absent.
     */
    private int mIndex;
    private boolean mHasButton;
    private Images mImages;
    /**
     * -1 means local mode: no server loading and no pull.
     */
    private long mPhotoID;
    private Photos mPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initItent();
        initManager();
    }

    private void initItent() {
        Intent intent=getIntent();
        mIndex=intent.getIntExtra("index", 0);
        mPhotos=(Photos)intent.getSerializableExtra("photos");
        // Comes from shared application state rather than the intent.
        mImages=MTApplication.getInstance().mImages;
        mPhotoID=intent.getLongExtra("photoid",-1);
        mHasButton=intent.getBooleanExtra("has_buttons",false);
    }



    private void initManager() {
        mAlbumManager=new AlbumManager(this,mPullToRefreshViewPager,mViewPager){
            @Override
            public void updateImagesList(List<Image> imageList) {
                super.updateImagesList(imageList);
                // Runs after every update, including refresh loads, so the pager returns to mIndex
                // each time.
                mViewPager.setCurrentItem(mIndex);
            }
        };
        mAlbumManager.setHasButton(mHasButton);
        mAlbumManager.initRequest(mPhotoID);
        if (mPhotoID==-1){
            mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
            // Stays null when neither the Photos extra nor the application images exist, and null
            // is what gets passed on.
            List<Image> imageList= null;
            if (mPhotos!=null){
                int size= ListUtils.getSize(mPhotos.photos);
                imageList=new ArrayList<Image>();
                for (int i=0;i<size;i++){
                    imageList.add(new Image(mPhotos.photos.get(i)));
                }
            }else if (mImages!=null){
                int size=ListUtils.getSize(mImages.images);
                // This is the application's own list, not a copy, so the changeUrl calls below
                // alter the shared Image objects.
                imageList=mImages.images;
                for (int i=0;i<size;i++){
                    imageList.get(i).changeUrl(true);
                }
            }
            mAlbumManager.updateImagesList(imageList);
        } else{
            mPullToRefreshViewPager.setOnRefreshListener(mRefreshListener);
            mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            // The no-argument form loads from the server using the id given to initRequest.
            mAlbumManager.updateImagesList();
        }
    }

    /**
     * Registered only in server mode; every pull from the end asks the manager for more.
     */
    private final PullToRefreshBase.OnRefreshListener<MTViewPager> mRefreshListener=new PullToRefreshBase.OnRefreshListener<MTViewPager>() {
        @Override
        public void onRefresh(PullToRefreshBase<MTViewPager> refreshView) {
            mAlbumManager.updateImagesList();
        }
    };
}
