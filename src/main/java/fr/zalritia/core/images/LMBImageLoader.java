/*
 * Loads article photos into ImageViews, extending the universal image loader with its own
 * singleton and two display presets. Miniatures are decoded at half resolution on the calling
 * thread and set on the view straight away. Full-size images are decoded by FullImageLoaderTask on
 * a background thread and set on the view in onPostExecute. The path-based variants convert
 * between a full-size path and its "miniatures" sibling directory. Both routes end by notifying an
 * optional ImageLoaderListener.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import org.apache.commons.lang3.StringUtils;

public class LMBImageLoader extends ImageLoader {

    /*
     *
     *
     * LMBImageLoader
     *
     *
     */

    public static final String TAG = LMBImageLoader.class.getSimpleName();

    /**
     * Volatile is needed for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile LMBImageLoader instance = null;

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static LMBImageLoader getInstance() {
        if (instance == null) {
            synchronized (LMBImageLoader.class) {
                if (instance == null) {
                    instance = new LMBImageLoader();
                }
            }
        }
        return instance;
    }

    /*
     *
     *
     * LMBImageLoaderOptions
     *
     *
     */

    public static final DisplayImageOptions LMB_STD_IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * Same as the standard preset except for EXACTLY scaling instead of power-of-two subsampling.
     * Both presets post display work to a handler on the main looper.
     */
    public static final DisplayImageOptions LMB_ADVANCED_IMAGE_LOADER_OPTS = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .handler(new Handler(Looper.getMainLooper())).build();

    /*
     *
     *
     * API LMBImageLoader
     *
     *
     */

    private static final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);

    /**
     * The active profile is read at call time and handed to the task. AsyncTask.execute must be
     * called from the UI thread, so this method must be too.
     */
    public void loadFullSizeImg(LMBArticlePhoto articlePhoto, ImageView imageView, ImageLoaderListener callback) {
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        FullImageLoaderTask task = new FullImageLoaderTask(profile, articlePhoto, imageView, callback);
        task.execute();
    }

    /**
     * When the path points into a "miniatures" directory, the task rewrites it to the full-size
     * path before decoding.
     */
    public void loadFullSizeImgFromUri(String uri, ImageView imageView, ImageLoaderListener callback) {
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();

        FullImageLoaderTask task = new FullImageLoaderTask(profile, uri, imageView, callback);
        task.execute();
    }


    /**
     * Decoding happens synchronously on the caller's thread. inJustDecodeBounds ends up false, so
     * real pixels are decoded, and inSampleSize 2 halves each side, for example 800x600 becomes
     * 400x300. If the file cannot be read, decodeFile yields null, the view is set to null, and
     * the callback still fires.
     */
    public void loadMiniature(LMBArticlePhoto articlePhoto, ImageView imageView, ImageLoaderListener callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeFile(articlePhoto.getMiniSizeImgPath(), options);
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            callback.onImageLoaded();
        }
    }

    /**
     * Any path containing "miniatures" anywhere is used unchanged. Otherwise it is redirected into
     * the miniatures subdirectory.
     */
    public void loadMiniatureFromUri(String uri, ImageView imageView, ImageLoaderListener callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        if (!uri.contains("miniatures")) {
            // The path must contain a "/". Otherwise lastIndexOf returns -1 and substring(0, -1)
            // throws.
            int lastIndexof = uri.lastIndexOf("/");
            // The path is rewritten in place, for example "a/b/x.png" becomes
            // "a/b/miniatures/x.png". The second substring keeps its leading "/", and a "/" is
            // inserted before "miniatures".
            uri = uri.substring(0, lastIndexof) + "/miniatures" + uri.substring(lastIndexof, uri.length());
        }
        // Decoding and the callback behave as in loadMiniature: a null bitmap still clears the
        // view and notifies the listener.
        final Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            callback.onImageLoaded();
        }
    }


    public void loadFullSizeImg(LMBArticlePhoto articlePhoto, ImageView imageView) {
        loadFullSizeImg(articlePhoto, imageView, null);
    }

    public void loadMiniature(LMBArticlePhoto articlePhoto, final ImageView imageView) {
        loadMiniature(articlePhoto, imageView, new ImageLoaderListener() {
            @Override
            public void onImageLoaded() {
                // Every miniature loaded through this overload receives the same static
                // MATCH_PARENT/MATCH_PARENT params object, applied only after the bitmap is set.
                imageView.setLayoutParams(params);
            }
        });
    }

    public void loadImage(RoverCashProfile profile, LMBArticlePhoto articlePhoto, ImageView imageView, boolean miniature) {
        // Passes a null listener, so nothing is notified when loading completes.
        loadImage(profile, articlePhoto, imageView, null, miniature);
    }

    public void loadImage(RoverCashProfile profile, LMBArticlePhoto articlePhoto, ImageView imageView, ImageLoaderListener callback, boolean miniature) {
        // The flag picks synchronous miniature decoding or the asynchronous full-size task.
        if (miniature) {
            loadMiniature(articlePhoto, imageView, callback);
        } else {
            loadFullSizeImg(articlePhoto, imageView, callback);
        }
    }

    public void loadImageFromUri(RoverCashProfile profile, String uri, ImageView imageView, ImageLoaderListener callback, boolean miniature) {
        // Same routing as loadImage, but by file path instead of photo object.
        if (miniature) {
            loadMiniatureFromUri(uri, imageView, callback);
        } else {
            loadFullSizeImgFromUri(uri, imageView, callback);
        }
    }

    /*
     *
     *
     * LMBImageLoaderTask
     *
     *
     */

    public static class FullImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        private RoverCashProfile profile;
        /**
         * Each constructor sets only one of articlePhoto and uri. In doInBackground, articlePhoto
         * wins when both are present.
         */
        private LMBArticlePhoto articlePhoto;
        private String uri;
        private ImageView imageView;
        private ImageLoaderListener imageLoaderListener;

        public FullImageLoaderTask(RoverCashProfile profile, LMBArticlePhoto articlePhoto, ImageView imageView, ImageLoaderListener imageLoaderListener) {
            this.profile = profile;
            this.articlePhoto = articlePhoto;
            this.imageView = imageView;
            this.imageLoaderListener = imageLoaderListener;
        }

        public FullImageLoaderTask(RoverCashProfile profile, String uri, ImageView imageView, ImageLoaderListener imageLoaderListener) {
            this.profile = profile;
            this.uri = uri;
            this.imageView = imageView;
            this.imageLoaderListener = imageLoaderListener;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // This runs on a worker thread. It returns null when there is neither a photo nor a
            // non-blank path.
            Bitmap bitmap = null;
            if (articlePhoto != null) {
                bitmap = articlePhoto.getFullBitmap();
            } else if (StringUtils.isNotBlank(uri)) {
                // Full size images live one directory above the "miniatures" directory
                if (uri.contains("miniatures")) {
                    // Worked example: "a/b/miniatures/x.png" gives filename "/x.png", then uri
                    // "a/b/miniatures", then "a/b" + "/x.png" = "a/b/x.png". The last directory is
                    // dropped whatever its name, as long as "miniatures" appears somewhere in the
                    // path.
                    String filename = uri.substring(uri.lastIndexOf("/"), uri.length());
                    uri = uri.substring(0, uri.lastIndexOf("/"));
                    uri = uri.substring(0, uri.lastIndexOf("/")) + filename;
                }

                try {
                    // On OutOfMemoryError, a GC is requested and the auto-scaled loader is tried
                    // once. Any exception from that retry leaves bitmap null.
                    bitmap = BitmapFactory.decodeFile(uri);

                } catch (OutOfMemoryError error) {
                    System.gc();
                    try {
                        bitmap = BitmapUtils.loadAutoScaledBitmap(uri);

                    } catch (Exception e) {
                    }

                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs on the main thread. A null result leaves the view's current image in
            // place, but the listener is still notified.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (imageLoaderListener != null) {
                imageLoaderListener.onImageLoaded();
            }
        }
    }

    /*
     *
     *
     * Callback
     *
     *
     */

    public interface ImageLoaderListener {
        /**
         * Fired after a load attempt finishes, even when no bitmap could be decoded, so receivers
         * cannot treat it as proof of success.
         */
        void onImageLoaded();
    }
}
