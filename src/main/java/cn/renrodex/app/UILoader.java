package cn.renrodex.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.renrodex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images into views through the image loader set up in BaseApplication.
 */
public class UILoader {

    /**
     * Shows a grey placeholder while loading and for an empty or failed url.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_error_gray)
            .showImageForEmptyUri(R.drawable.ic_error_gray)
            .showImageOnFail(R.drawable.ic_error_gray).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * No placeholder: the view keeps what it shows until the image arrives.
     */
    private final DisplayImageOptions mOptionsEmpty = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Uses the grey placeholder while loading, for an empty url and on failure.
     */
    public void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, mOptions);
    }

    /**
     * The view keeps its current image until the new one arrives.
     */
    public void displayImageEmpty(ImageView imageView, String url) {
        displayImage(imageView, url, mOptionsEmpty);
    }

    public void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        // ImageLoader must be initialised in BaseApplication before this runs. Both option sets
        // decode to RGB_565, two bytes a pixel with no transparency: a 1000 by 1000 image takes 2
        // MB rather than 4 MB.
        getImageLoader().displayImage(url, imageView, options);
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Returns the shared placeholder options, so callers can pass them on to displayImage.
     */
    public DisplayImageOptions getOptions() {
        return mOptions;
    }
}
