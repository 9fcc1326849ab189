/*
 * Shows album photos in a paged grid. onCreate loads the first page, and GridActivity's
 * onUpdateActivity either reloads from the start or fetches the next page. The shared handler
 * replaces or extends mPhotoList and then passes it to updatePhotos. mPullDownOrUp is set before
 * each query and read again when the response arrives, so it decides both the paging cursor and
 * whether the old photos are dropped.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.renrodex.activity.base.GridActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.AlbumRequest;
import cn.renrodex.api.album.model.Photo;
import cn.renrodex.api.album.response.PhotosResponse;
import cn.renrodex.util.GsonUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridActivity extends GridActivity {

    private static final int PAGE_SIZE = 10;
    private final AlbumRequest mAlbumRequest = new AlbumRequest();
    private AsyncHttpResponseHandler mGetAlbumHandler;

    private List<Photo> mPhotoList = new ArrayList<Photo>();
    /**
     * Starts true so the first query from onCreate uses cursor 0 and the first response replaces
     * the empty list.
     */
    private boolean mPullDownOrUp = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRequest();
        queryAlbumList();
        MobclickAgent.onEvent(this, "Boutiquepictures");
    }

    @Override
    public void startImagePagerActivity(int position) {
        Intent intent = new Intent(this, PhotoActivity.class);
        // position indexes mPhotoList, the same list that was last handed to updatePhotos.
        intent.putExtra("photoid", mPhotoList.get(position).photoID);
        intent.putExtra("index", position);
        intent.putExtra("has_buttons", true);
        startActivity(intent);
    }

    @Override
    public void onUpdateActivity(int type, String clazz, Intent intent) {
        super.onUpdateActivity(type, clazz, intent);
        // type 1 means reload from the start; any other type appends the next page after the last
        // loaded photo.
        mPullDownOrUp = type == 1;
        queryAlbumList();
    }

    private void initRequest() {
        mGetAlbumHandler = new BaseResponseHandler(this) {
            @Override
            public void onSuccess(String json) {
                PhotosResponse photosResult = GsonUtils.fromJson(json, PhotosResponse.class);
                if (mPullDownOrUp) {
                    // The old photos are cleared only after a successful response, so a failed
                    // refresh leaves the grid as it was.
                    mPhotoList.clear();
                }
                mPhotoList.addAll(photosResult.data);
                updatePhotos(mPhotoList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the fragment is updated
                // whatever the outcome.
                mPhotosFragment.updateFragment();
            }
        };
    }

    private void queryAlbumList() {
        int size = mPullDownOrUp ? 0 : mPhotoList.size();
        // This is the cursor. With 20 photos loaded and a load-more, size is 20 and id is the
        // photoID of the 20th photo. On a refresh, or with an empty list, size is 0 and id is 0.
        long id = size == 0 ? 0 : mPhotoList.get(size - 1).photoID;
        mAlbumRequest.queryAlbumList(this, mRenroDexId, mLoginKey, id, PAGE_SIZE, mGetAlbumHandler);
    }
}
