/*
 * Writes an article photo to disk as a full-size PNG and a miniature PNG, taken from either an
 * in-memory bitmap or a source file. It can run as an AsyncTask or synchronously on the caller's
 * thread through executeSync. Before writing, it gives an unsaved record a key, creates the photo
 * directories, and removes any old files at the target paths. On success the record's file name
 * and status "saved" are persisted, and an upload via LMBImageSender may follow. On an IOException
 * the status becomes "error" and the new files are deleted.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticlePhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LMBImageSaver extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LMBImageSaver.class.getSimpleName();

    private LMBArticlePhoto articlePhoto;
    private Bitmap bitmap;
    private File file;
    /**
     * Only the File constructor sets this, which makes doInBackground decode the file instead of
     * using the bitmap field.
     */
    private Boolean sourceIsFile = false;
    private Boolean takenFromRC = false;

    public LMBImageSaver(LMBArticlePhoto articlePhoto, Bitmap bitmap) {
        this.articlePhoto = articlePhoto;
        this.bitmap = bitmap;
    }

    /**
     * takenFromRC is unboxed at the upload check, so passing null here would throw there.
     */
    public LMBImageSaver(LMBArticlePhoto articlePhoto, Bitmap bitmap, Boolean takenFromRC) {
        this.articlePhoto = articlePhoto;
        this.bitmap = bitmap;
        this.takenFromRC = takenFromRC;
    }

    public LMBImageSaver(LMBArticlePhoto articlePhoto, File file) {
        this.articlePhoto = articlePhoto;
        this.file = file;
        sourceIsFile = true;
    }

///////////////////////
    ///SYNC PART///
///////////////////////

    public void executeSync() {
        // Runs the AsyncTask hooks in order on the calling thread. onPostExecute receives null
        // because the result type is Void.
        onPreExecute();
        doInBackground();
        onPostExecute(null);
    }

///////////////////////
    ///DO IN BACKGROUND///
///////////////////////

    @Override
    protected Void doInBackground(Void... params) {
        Log_Dev.general.i(LMBImageSaver.class, "doInBackground", "Executing LMBImageSaver task for LMBArticlePhoto " + articlePhoto.getKeyValue());

        // A full disk stops the task before the record or any file is touched, so the status stays
        // as it was.
        if (CommonsCore.diskIsFull(CommonsCore.getContext())) {
            return null;
        }

        // -1 marks a record not yet in the database. Inserting it first gives it a key before
        // paths and names are generated from the photo.
        if (articlePhoto.getKeyValue() == -1L) {
            Log_Dev.general.i(LMBImageSaver.class, "doInBackground", "Saving LMBArticlePhoto to get a right identifier value");
            QueryExecutor.insert(articlePhoto);
        }

        checkForPhotosDirectories();

        // Old files are removed first, and the returned File objects for the same paths are reused
        // as the new targets.
        File savedFileFull = deleteFullSizePhotoIfExist(this.articlePhoto);
        File savedFileMiniature = deleteMiniaturePhotoIfExist(this.articlePhoto);

        // Tablet mode passes quality 75 for the miniature and other modes pass 50. The full-size
        // file always gets 100.
        int quality = CommonsCore.isTabMode() ? 75 : 50;

        try {

            Log_Dev.general.i(LMBImageSaver.class, "doInBackground", "Creating new image file...");
            long timeStart = System.currentTimeMillis();
            // Both targets are created before any bytes are written, so the catch block always has
            // files to delete.
            savedFileFull.createNewFile();
            savedFileMiniature.createNewFile();

            FileOutputStream outFull = new FileOutputStream(savedFileFull);
            FileOutputStream outMin = new FileOutputStream(savedFileMiniature);

            if (sourceIsFile) {
                // decodeFile returns null for an unreadable file, which is reported as an
                // IOException so that the catch below handles it.
                Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (source == null)
                    throw new IOException("Unable to decode " + file.getAbsolutePath());
                // The decoded source is written twice: once at quality 100 and once at the
                // miniature quality.
                source.compress(Bitmap.CompressFormat.PNG, 100, outFull);
                source.compress(Bitmap.CompressFormat.PNG, quality, outMin);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outFull);
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outMin);
            }


            String fileName = LMBArticlePhoto.generateSimplePhotoName(articlePhoto);
            Log_Dev.general.i(LMBImageSaver.class, "doInBackground", "Create image file and update LMBArticlePhoto " + fileName + " took" + String.valueOf(System.currentTimeMillis() - timeStart) + "ms");


            outFull.flush();
            outMin.flush();
            outFull.close();
            outMin.close();

            // The record is changed only after both streams are flushed and closed, so a "saved"
            // status follows fully written files.
            articlePhoto.setData("fichier", fileName);
            articlePhoto.setData("statut", "saved");

            QueryExecutor.update(articlePhoto, false);

            if (takenFromRC) {
                // The upload runs on the images executor, so this task does not wait for it.
                new LMBImageSender(articlePhoto).executeAsync();
            }

            // The source file is removed only after a successful save. In bitmap mode, file is
            // null and this is skipped.
            if (file != null)
                file.delete();

        } catch (IOException e) {
            Log_Dev.general.e(LMBImageSaver.class, "doInBackground", e.getMessage(), e);

            // A failure persists status "error" and deletes both partial outputs, leaving no
            // half-written files under the photo's paths.
            articlePhoto.setData("statut", "error");

            QueryExecutor.update(articlePhoto, false);
            savedFileFull.delete();
            savedFileMiniature.delete();
        }

        return null;
    }

///////////////////////
    ///SAVED PATH///
///////////////////////

    public static File deleteFullSizePhotoIfExist(LMBArticlePhoto articlePhoto){
        // Returns a File for the computed path whether or not a file existed there. The file is
        // absent once this returns.
        String path_full = LMBArticlePhoto.generateFullSizePhotoPath(articlePhoto);
        File savedFileFull = new File(path_full);
        if (savedFileFull.exists()) {
            savedFileFull.delete();
        }
        return savedFileFull;
    }

    public static File deleteMiniaturePhotoIfExist(LMBArticlePhoto articlePhoto){
        String path_min = LMBArticlePhoto.generateMiniaturePhotoPath(articlePhoto);
        File savedFileMiniature = new File(path_min);
        if (savedFileMiniature.exists()) {
            savedFileMiniature.delete();
        }
        return savedFileMiniature;
    }

///////////////////////
    ///DIRECTORIES///
///////////////////////

    public static void checkForPhotosDirectories () {

        // The false argument gives the full-size directory and true gives the miniature one.
        // mkdirs also creates missing parents, and its result is only logged.
        File directory_full = new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(false));
        File directory_miniature = new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(true));

        if (!directory_full.exists()) {
            boolean result = directory_full.mkdirs();
            Log_Dev.general.i(LMBImageSaver.class, "checkForPhotosDirectories", "Image full size directory path created returned value : " + result);
        }

        if (!directory_miniature.exists()) {
            boolean result = directory_miniature.mkdirs();
            Log_Dev.general.i(LMBImageSaver.class, "checkForPhotosDirectories", "Image miniature directory path created returned value : " + result);
        }
    }

}
