/*
 * Sets up process-wide services when the app starts: the Universal Image Loader, three shared
 * AsyncHttpClient instances, the response cache and two directories from Constants.Path. onCreate
 * runs the image loader setup, then the HTTP setup, then directory creation. The clients are
 * static, so every instance and subclass gets the same objects. Only the general client gets the
 * device and version headers; the upload and download clients are returned without them.
 */
package cn.renrodex.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import cn.renrodex.Constants;
import cn.renrodex.api.response.model.ResponseCache;
import cn.renrodex.util.FileUtils;
import cn.renrodex.util.LogUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Static clients live for the whole process, so headers added in initHttpClient stay on
     * sHttpClient for every later request.
     */
    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();
    private static AsyncHttpClient sUploadHttpClient = new AsyncHttpClient();
    private static AsyncHttpClient sDownloadHttpClient = new AsyncHttpClient();

    public ResponseCache mResponseCache;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        initHttpClient();
        initDirs();
    }

    public void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3, below normal. LIFO order loads the
        // newest queued image first. 52428800 bytes is 50 × 1024 × 1024, i.e. a 50 MiB disk cache
        // with MD5-hashed file names.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(52428800).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs();
        try {
            // Swaps in an LRU disk cache in the cache directory with the same 50 MiB cap. If
            // creating it throws, the error is only logged and the builder keeps its earlier disk
            // settings.
            builder.discCache(new LruDiscCache(new File(Constants.Path.MT_CACHES_DIR), new Md5FileNameGenerator(), 52428800));
        } catch (IOException e) {
            LogUtils.logE(TAG, "discCache", e);
        }
        ImageLoaderConfiguration config = builder.build();
        imageLoader.init(config);
    }

    public void clearMemoryCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public AsyncHttpClient getHttpClient() {
        return BaseApplication.sHttpClient;
    }

    public AsyncHttpClient getUploadClient() {
        return BaseApplication.sUploadHttpClient;
    }

    public AsyncHttpClient getDownloadClient() {
        return BaseApplication.sDownloadHttpClient;
    }

    private void initDirs() {
        FileUtils.makeDirs(Constants.Path.MT_CACHES_DIR);
        FileUtils.makeDirs(Constants.Path.MT_IMAGES_DIR);
    }

    private void initHttpClient() {
        // Holds ANDROID_ID (not the IMEI); it is sent as the uuid header.
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);// 返回设备 ANDROID_ID
        // These fallbacks apply if the package lookup fails, so the version headers are still sent
        // as "0" and an empty string.
        int versioncode = 0;
        String versionName = "";
        try {
            versioncode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logE(TAG, "versionName", e);
        }
        // 构造标识字段
        sHttpClient.addHeader("os", "android");
        sHttpClient.addHeader("uuid", androidId);// 设备唯一标识
        // Joins model, SDK level and release with commas; for example, a device on API 30 running
        // Android 11 sends "Model,30,11".
        sHttpClient.addHeader("phone", Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        sHttpClient.addHeader("version", versionName);// 客户端版本号
        sHttpClient.addHeader("version_code", String.valueOf(versioncode));// 客户端版本号
        // The response cache is built here, so it already exists when a subclass continues after
        // super.onCreate.
        this.mResponseCache = new ResponseCache(this);
        this.mResponseCache.init(this, Constants.Path.MT_CACHES_DIR);
    }

}
