/*
 * Drives picking, taking and cropping photos through activity results, keeping the paths it needs
 * in fields between calls. Callers create target files with setUpPhotoFile or setUpZoomFile, then
 * a start method launches the gallery, camera or crop activity, and the matching handle method
 * reads the result back. The same instance must handle the result, since the paths live only in
 * its fields.
 */
package cn.renrodex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoManager {

    private static final String TAG = PhotoManager.class.getSimpleName();

    /**
     * Request codes for onActivityResult; only ACTION_ZOOM_PHOTO is used inside, by
     * startPhotoZoom, while the others are for callers to pass as actionCode.
     */
    public static final int ACTION_TAKE_PHOTO = 10001;

    public static final int ACTION_GET_GALLERY = 10011;

    public static final int ACTION_ZOOM_PHOTO = 10021;

    /**
     * May be null when getAlbumDir fails, in which case File.createTempFile falls back to the
     * system temp directory.
     */
    private final File mAlbumFolder;

    /**
     * Set by setUpPhotoFile or handleGetImage, and read by startTakePicture, startPhotoZoom and
     * galleryAddPic, so a crop works on whichever image was shot or picked last.
     */
    private String mCurrentPhotoPath;

    private String mZoomPhotoPath;

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    public PhotoManager(File albumFolder) {
        // A null folder means the public Pictures/CameraSample directory, created if needed.
        if (albumFolder == null) {
            mAlbumFolder = getAlbumDir();
        } else {
            mAlbumFolder = albumFolder;
        }
    }

    public void startGetImage(Activity context, int actionCode) {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(getAlbum, actionCode);
    }

    public void startTakePicture(Activity context, int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Call setUpPhotoFile first: the camera writes the full-size image to mCurrentPhotoPath,
        // which handleBigCameraPhoto later returns.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
        context.startActivityForResult(takePictureIntent, actionCode);
    }

    public void startPhotoZoom(Activity context, int targetWidth, int targetHeight, int outputWidth, int outputHeight) {

        Uri uri = Uri.parse("file://" + mCurrentPhotoPath);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", targetWidth);
        intent.putExtra("aspectY", targetHeight);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);

        // return-data asks for the cropped bitmap in the result extras under data, which
        // handleZoom reads; the result always comes back with ACTION_ZOOM_PHOTO.
        intent.putExtra("return-data", true);
        context.startActivityForResult(intent, ACTION_ZOOM_PHOTO);
    }

    public String handleGetImage(Activity context, Intent intent) {
        Uri selectedImage = intent.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        String picturePath = null;

        // Resolves the gallery's content Uri to a file path through the DATA column; null is
        // returned when the query gives no row.
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            mCurrentPhotoPath = cursor.getString(columnIndex);
            cursor.close();

            picturePath = mCurrentPhotoPath;
        }

        return picturePath;
    }

    public String handleBigCameraPhoto(Activity context, Intent intent) {
        // Asks the media scanner to index the new file so it shows in the gallery.
        galleryAddPic(context);
        return mCurrentPhotoPath;
    }

    public String handleZoom(Activity context, Intent intent) {
        Bitmap zoomPhoto = intent.getParcelableExtra("data");
        // Without setUpZoomFile the bitmap is not saved and null is returned.
        if (!TextUtils.isEmpty(mZoomPhotoPath)) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(mZoomPhotoPath);
                zoomPhoto.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return mZoomPhotoPath;
    }

    private void galleryAddPic(Context context) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    private String getAlbumName() {
        return "CameraSample";
    }

    private File getAlbumDir() {
        File storageDir = null;
        // Only mounted external storage is used; otherwise null is returned.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            storageDir = getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so this counts as a
                // failure only if the folder still does not exist.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(TAG, "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    public File setUpPhotoFile() throws IOException {
        // Creates an empty file named IMG_big_ plus generated characters plus .jpg and remembers
        // its path for the camera intent.
        File f = File.createTempFile(JPEG_FILE_PREFIX + "big_", JPEG_FILE_SUFFIX, mAlbumFolder);
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    public File setUpZoomFile() throws IOException {
        // Same as setUpPhotoFile with the IMG_zoom_ prefix, giving handleZoom its output path.
        File f = File.createTempFile(JPEG_FILE_PREFIX + "zoom_", JPEG_FILE_SUFFIX, mAlbumFolder);
        mZoomPhotoPath = f.getAbsolutePath();
        return f;
    }
}
