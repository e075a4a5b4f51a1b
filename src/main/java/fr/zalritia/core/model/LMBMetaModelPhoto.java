/*
 * Base for models that own a photo file. Subclasses provide the file name, the full image path,
 * the image content, the status and the photo id. The static helpers build per-profile directories
 * under the application image directory, with a miniatures subdirectory for thumbnails, and create
 * them on disk as they go. Other helpers decode the full image into a bitmap and turn a file path
 * into a Uri.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.StrictMode;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public abstract class LMBMetaModelPhoto extends LMBMetaModel {

    public static final String MINIATURE_DIRECTORY = "miniatures";
    public static final String IMAGE = "image";
    public static final String photoFileName = "photo_";
    protected static final String PHOTO_FORMAT = ".png";
    public static final String photoEndName = PHOTO_FORMAT;
    public static final String APP_TAG = "RoverCash_tmp";
    /**
     * Resolved once when the class loads, so every path built here shares this root.
     */
    public static final String RC_IMG_DIR_PATH = AppFileStorage.getImageDirPath();
    protected static final String PHOTO_NAME_PREFIX = CommonsCore.getResourceString(R.string.PHOTO_NAME_PREFIX);

    public LMBMetaModelPhoto() {

    }

    public LMBMetaModelPhoto(HashMap<String, Object> params) {
        super(params);
    }

    protected LMBMetaModelPhoto(Parcel in) {
        super(in);
    }

    /*************************
     *                       *
     *    STOCKAGE ET URIs   *
     *                       *
     *************************/


    public abstract String generateSimplePhotoName();

    /**
     * Building the path also creates the directory through getPhotoDirectoryPathDisk.
     */
    public static String generateFullSizePhotoPath(RoverCashProfile profile, LMBMetaModelPhoto photo) {
        return getPhotoDirectoryPathDisk(profile, false) + File.separator + photo.generateSimplePhotoName();
    }

    public static String generateMiniaturePhotoPath(RoverCashProfile profile, LMBMetaModelPhoto photo) {
        return getPhotoDirectoryPathDisk(profile, true) + File.separator + photo.generateSimplePhotoName();
    }

    protected static File getMediaStorageDir(Context context) {
        // The temporary folder lives under the app's external pictures directory and is created
        // when missing.
        File mediaStorageDir = new File(context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RoverCash_tmp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    /**
     * Get the path to this image on the phone.
     */
    public abstract String getFullSizeImgPath();

    public Bitmap getFullBitmap(){
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getFullSizeImgPath());
    }

    public abstract void setImage(String encodedImage);

    public abstract void setStatut(String statut);

    /**
     * Status values passed to setStatut.
     */
    public static class Statut {
        public static final String SAVED = "saved";
        public static final String ERROR = "error";
    }

    // Creates the profile's photo directory (or its miniatures subdirectory) and returns its path
    public static String getPhotoDirectoryPathDisk(RoverCashProfile profile, Boolean miniature) {
        // For example, with miniature true the result is RC_IMG_DIR_PATH/<uniqueId>/miniatures/
        // with a trailing separator.
        String PhotoDirectoryPath;
        if (miniature) {
            PhotoDirectoryPath = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId() + File.separator + MINIATURE_DIRECTORY;
        } else {
            PhotoDirectoryPath = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId();
        }

        FileUtils.createDir(PhotoDirectoryPath);

        return PhotoDirectoryPath + File.separator;
    }
    /**
     * Installs a new VM policy built from a fresh builder, replacing the current one. A null path
     * makes the File constructor throw, and that case returns Uri.EMPTY.
     */
    public static Uri getPhotoFileUri(String imgFullPath) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        try {
            return Uri.fromFile(new File(imgFullPath));
        } catch (NullPointerException e) {
            return Uri.EMPTY;
        }
    }

    public abstract void setNameFichier(String mPhotoFileName);

    abstract public long getIdPhoto();


}
