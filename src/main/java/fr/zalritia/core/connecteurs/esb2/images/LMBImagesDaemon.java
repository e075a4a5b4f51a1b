/*
 * Downloads article photos and then attached pieces in two chained asynchronous stages. The method
 * work checks disk space and network first, then starts the image downloader and returns at once.
 * The photo listener saves each treated photo, deletes photos reported as missing and, when the
 * image task ends, starts the piece downloader. The end of that second task reports the combined
 * photo and piece count to the callback. The profile and callback fields are written by work and
 * read later from those callbacks, so they hold the values of the latest run.
 */
package fr.zalritia.core.connecteurs.esb2.images;

import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.esb2.LMBDaemon;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.images.LMBImageDownloader;
import fr.zalritia.core.images.LMBPieceDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.List;

public class LMBImagesDaemon extends LMBDaemon {

    private final String NAME = getClass().getSimpleName();
    /**
     * These are kept so that the asynchronous listeners, which run after work has returned, can
     * reach the run's profile and callback.
     */
    private RoverCashProfile profile;
    private WorkCallback workCallback;

    @Override
    protected synchronized void work(RoverCashProfile profile, WorkCallback workCallback) {
        this.profile = profile;
        this.workCallback = workCallback;
        // A full disk reports zero and stops the daemon entirely. A missing network only reports
        // zero for this run and leaves the daemon scheduled.
        if (CommonsCore.diskIsFull(CommonsCore.getContext())) {
            Log_Dev.edi.w(LMBImagesDaemon.class, "work", "Plus de place sur la tablette");
            workCallback.worked(0);
            stop();
            return;
        } else if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
            Log_Dev.edi.w(LMBImagesDaemon.class, "work", "Pas de connection internet");
            workCallback.worked(0);
            return;
        }

        LMBImageDownloader lmbImageDownloader = new LMBImageDownloader(profile, onArticlePhotoTaskListener);
        // The callback is not called here; it is called from the piece downloader's end once both
        // stages finish.
        lmbImageDownloader.executeAsync();
    }

    private LMBImageDownloader.onArticlePhotoTaskListener onArticlePhotoTaskListener = new LMBImageDownloader.onArticlePhotoTaskListener() {
        @Override
        public void onTaskLaunched(int nbTask) {
        }

        @Override
        public void onPhotoTreated(RoverCashProfile profile, LMBArticlePhoto newPhoto) {
            QueryExecutor.update(newPhoto, false);

            // Propage le fichier aux autres photos de même uuid qui n'en ont pas encore
            final String uuidLM = newPhoto.getLmUuid();
            // The copy is skipped when either value is empty, so an empty file name is never
            // spread and photos without a uuid are not grouped together. Both values are quoted
            // and escaped with sqlEscapeString before being put into the SQL.
            if(!uuidLM.isEmpty() && !newPhoto.getFichier().isEmpty()) {
                QueryExecutor.rawQuery("UPDATE articles_photos SET fichier = " + DatabaseUtils.sqlEscapeString(newPhoto.getFichier()) + " WHERE uuid_lm = " + DatabaseUtils.sqlEscapeString(uuidLM) + " AND (fichier = '' OR fichier IS NULL)");
            }
        }

        @Override
        public void onInexistingPhoto(RoverCashProfile profile, LMBArticlePhoto oldPhoto) {
            // A photo the downloader reports as nonexistent is removed from local storage for this
            // profile.
            LMBArticlePhoto.localDelete(profile, oldPhoto);
        }

        @Override
        public void onTaskEnded(List<LMBArticlePhoto> treatedPhotos) {
            // Only the photo count is carried forward, so it can be added to the piece count at
            // the very end.
            launchPieceDownloader(treatedPhotos.size());
        }
    };

    void launchPieceDownloader(final int articlePhotosSize) {
        LMBPieceDownloader downloader = new LMBPieceDownloader(profile, new LMBPieceDownloader.OnPieceTaskListener() {
            @Override
            public void onTaskLaunched(int nbPieces) {

            }

            @Override
            public void onPieceCreated(RoverCashProfile profile, LMBPieces lmbPiece) {
                QueryExecutor.update(lmbPiece, false);
            }

            @Override
            public void onExistingPiece(RoverCashProfile profile, LMBPieces lmbPiece) {

            }

            @Override
            public void onTaskEnded(List<LMBPieces> lmbPiables) {
                // The reported work is photos plus pieces: 5 treated photos and 3 pieces give
                // worked(8).
                workCallback.worked(articlePhotosSize + lmbPiables.size());
            }
        });
        downloader.executeAsync();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
