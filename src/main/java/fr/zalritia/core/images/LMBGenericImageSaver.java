package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * {@link LMBImageSaver} for any photo model of a given profile: writes the bitmap as a full-size
 * PNG and a miniature PNG in the profile photo folders, then records the file name and status on
 * the model; a photo taken in the app is then sent with {@link LMBGenericPhotoSender}.
 */
public class LMBGenericImageSaver extends AsyncTask<Void, Void, Void> {

    private final RoverCashProfile profile;
    private final LMBMetaModelPhoto objectPhoto;
    private final Bitmap bitmap;
    private final boolean takenFromRC;

    public LMBGenericImageSaver(RoverCashProfile profile, LMBMetaModelPhoto objectPhoto, Bitmap bitmap, boolean takenFromRC) {
        this.profile = profile;
        this.objectPhoto = objectPhoto;
        this.bitmap = bitmap;
        this.takenFromRC = takenFromRC;
    }

    public void executeAsync() {
        executeOnExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR);
    }

    /**
     * Runs the task on the calling thread (disk work: not from the main thread).
     */
    public void executeSync() {
        onPreExecute();
        doInBackground();
        onPostExecute(null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (bitmap == null || CommonsCore.diskIsFull(CommonsCore.getContext())) {
            return null;
        }
        // A model never stored has no identifier yet: it is inserted first so that the file name
        // uses its real one.
        if (objectPhoto.getKeyValue() == -1L) {
            QueryExecutor.insert(objectPhoto);
        }

        File full = new File(LMBMetaModelPhoto.generateFullSizePhotoPath(profile, objectPhoto));
        File miniature = new File(LMBMetaModelPhoto.generateMiniaturePhotoPath(profile, objectPhoto));
        if (full.exists()) full.delete();
        if (miniature.exists()) miniature.delete();

        int quality = CommonsCore.isTabMode() ? 75 : 50;
        try (FileOutputStream outFull = new FileOutputStream(full); FileOutputStream outMin = new FileOutputStream(miniature)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outFull);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, outMin);
            outFull.flush();
            outMin.flush();
        } catch (IOException e) {
            Log_Dev.general.e(LMBGenericImageSaver.class, "doInBackground", e.getMessage(), e);
            objectPhoto.setStatut(LMBMetaModelPhoto.Statut.ERROR);
            QueryExecutor.update(objectPhoto, false);
            full.delete();
            miniature.delete();
            return null;
        }

        objectPhoto.setNameFichier(objectPhoto.generateSimplePhotoName());
        objectPhoto.setStatut(LMBMetaModelPhoto.Statut.SAVED);
        QueryExecutor.update(objectPhoto, false);

        if (takenFromRC) {
            new LMBGenericPhotoSender(profile, objectPhoto).executeAsync();
        }
        return null;
    }
}
