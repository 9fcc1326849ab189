package cn.renrodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.renrodex.Constants;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks picked or camera pictures before they are uploaded.
 */
public class PictureUtil {
    private static final String TAG = PictureUtil.class.getSimpleName();
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * Decodes the picture at about 480x800 and saves it as a JPEG of the given quality (0-100)
     * under the app's image folder. Returns the new file's path, or the original path when the
     * picture cannot be read or written.
     */
    public static String generateSamllPicture(String filePath, int quality) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Halves while both halved sides stay at or above 480x800, so a sampled picture keeps both
        // sides at or above them: 3000x4000 gives 4 and decodes at 750x1000. An unreadable file
        // leaves the size at 1.
        while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH
                && options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Null covers files that are missing or not pictures; the original path is returned then.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        String smallPath = Constants.Path.MT_IMAGES_DIR + "small_" + System.currentTimeMillis() + ".jpg";
        FileOutputStream out = null;
        try {
            FileUtils.makeDirs(smallPath);
            out = new FileOutputStream(smallPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return smallPath;
        } catch (IOException e) {
            LogUtils.logE(TAG, "generateSamllPicture", e);
            return filePath;
        } finally {
            // Runs after the return value is chosen, on success and failure alike; the bitmap is
            // not used afterwards.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logE(TAG, "close", e);
                }
            }
        }
    }
}
