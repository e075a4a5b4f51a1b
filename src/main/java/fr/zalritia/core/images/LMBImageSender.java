/*
 * Prepares an article photo for upload and sends it. The full bitmap is shrunk, JPEG-encoded at
 * quality 100, Base64-encoded without line breaks, and stored in the photo's "image" field. A
 * CREATE event is then sent only when the active profile is an LMB profile. The task runs on the
 * shared images executor or synchronously through executeSync.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;

import java.io.ByteArrayOutputStream;

public class LMBImageSender extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LMBImageSender.class.getSimpleName();
    
    private LMBArticlePhoto articlePhoto;


    public LMBImageSender(LMBArticlePhoto articlePhoto) {
        this.articlePhoto = articlePhoto;
    }

///////////////////////
    ///ASYNC PART///
///////////////////////

    public void executeAsync() {
            // This uses the images thread pool instead of AsyncTask's default serial executor, the
            // same pool LMBPieceDownloader uses.
            executeOnExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR);
    }

///////////////////////
    ///SYNC PART///
///////////////////////

    public void executeSync() {
        // Runs the hooks on the caller's thread. onPostExecute gets null since the result type is
        // Void.
        onPreExecute();
        doInBackground();
        onPostExecute(null);
    }

///////////////////////
    ///DO IN BACKGROUND///
///////////////////////

    @Override
    protected Void doInBackground(Void... params) {
        Log_Dev.general.i(LMBImageSender.class, "doInBackground", "Executing LMBImageSender task for LMBArticlePhoto " + articlePhoto.getKeyValue());

        // If the resize step returns null, nothing is encoded or sent; the task only logs.
        Bitmap reducedImage = BitmapUtils.getResizedBitmap(articlePhoto.getFullBitmap());

        if (reducedImage != null) {

            Log_Dev.general.i(LMBImageSender.class, "doInBackground", "Reduced image binarisation...");
            long timeStart = System.currentTimeMillis();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            reducedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // NO_WRAP keeps the encoded image on one line with no newline characters.
            String image = Base64.encodeToString(data, Base64.NO_WRAP);
            articlePhoto.setData("image", image);

            Log_Dev.general.i(LMBImageSender.class, "doInBackground", "Reduced image binarisation took " + String.valueOf(System.currentTimeMillis() - timeStart) + "ms");

            // For other profiles, the image data is still stored on the photo object, but no event
            // is sent.
            if (ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
                articlePhoto.send(LMBEvent.Type.CREATE);
                Log_Dev.general.i(LMBImageSender.class, "doInBackground", "Image upload event sent to EDI");
            }

        } else {
            Log_Dev.general.i(LMBImageSender.class, "doInBackground", "Image reducing returned null, aborting task");
        }


        return null;

    }

}
