/*
 * Fetches the home-screen advert in the background and stores it in MTApplication. onHandleIntent
 * only starts the request, and the shared response handler does the rest when the reply arrives.
 * For a valid advert with an image URL, the image is downloaded to a temporary file, checked
 * against the advert's MD5, moved into the cache directory and saved with its local path. An
 * empty, invalid or image-less response clears the saved advert, while a failed request leaves it
 * unchanged.
 */
package cn.renrodex.app;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.renrodex.Constants;
import cn.renrodex.api.advert.AdvertRequest;
import cn.renrodex.api.advert.model.Adv;
import cn.renrodex.api.advert.response.AdvResponse;
import cn.renrodex.util.FileUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.MD5Util;
import cn.renrodex.util.StringUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

import org.apache.http.Header;

public class MTService extends IntentService {

    static final String TAG = MTService.class.getSimpleName();

    public MTService() {
        super("MTService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String loginKey = intent.getStringExtra("loginkey");
        // Missing extras give a null login key and an id of 0, which are passed on unchecked.
        long renrodexID = intent.getLongExtra("maitianid", 0);
        this.mAdvertRequest.getHomeAdvert(this, loginKey, renrodexID, this.mResponseHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private final AdvertRequest mAdvertRequest = new AdvertRequest();

    /**
     * One handler instance serves every intent this service handles.
     */
    private final AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = StringUtils.byteArray2String(responseBody);
            LogUtils.logI("MT", result);
            if (!TextUtils.isEmpty(result)) {
                AdvResponse response = GsonUtils.fromJson(result, AdvResponse.class);
                if (response != null && response.valid()) {
                    final Adv adv = response.data;
                    if (adv != null && !TextUtils.isEmpty(adv.imgUrl)) {
                        HashCodeFileNameGenerator generator = new HashCodeFileNameGenerator();
                        String imgUrl = adv.imgUrl;
                        // The file name is a hash of the URL, so the same URL always maps to the
                        // same cache file. The download goes to a "_tmp" sibling, so the cached
                        // image is replaced only after the check passes.
                        final String imgPath = Constants.Path.MT_CACHES_DIR + generator.generate(imgUrl);
                        File file = new File(imgPath + "_tmp");
                        mAdvertRequest.download(MTService.this, imgUrl, new FileAsyncHttpResponseHandler(file) {
                            @Override
                            public void onSuccess(int i, Header[] headers, File file) {
                                String md5 = MD5Util.getMd5ByFile(file);
                                LogUtils.logI("MT", md5);
                                if (TextUtils.isEmpty(md5)) {
                                    return;
                                }
                                // Accepts the file when the advert carries no MD5 or its MD5 text
                                // contains the computed one. This is a substring test, not
                                // equality; on a mismatch the temp file stays and the saved advert
                                // is not touched.
                                if (TextUtils.isEmpty(adv.md5) || adv.md5.contains(md5)) {
                                    String tmpPath = file.getAbsolutePath();
                                    FileUtils.deleteFile(imgPath);
                                    FileUtils.copyFile(tmpPath, imgPath);
                                    FileUtils.deleteFile(tmpPath);
                                    // The local path is set before setAdv so the saved JSON
                                    // records where the image lives.
                                    adv.imgPath = imgPath;
                                    MTApplication.getInstance().setAdv(adv);
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {

                            }
                        });
                    } else {
                        MTApplication.getInstance().setAdv(null);
                    }
                } else {
                    MTApplication.getInstance().setAdv(null);
                }
            } else {
                MTApplication.getInstance().setAdv(null);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };

}
