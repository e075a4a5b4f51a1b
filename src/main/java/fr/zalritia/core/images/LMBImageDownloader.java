/*
 * Downloads article photos that are not yet fetched: rows of articles_photos whose statut is null
 * or empty, at most 100 per run, one request at a time. onPreExecute queries the rows and reports
 * the count; doInBackground starts the chain at index 0. Each response callback saves the
 * full-size file, builds a smaller PNG miniature, sets statut, and only then calls download for
 * the next index. The chain ends in end(), which hands the whole list to onTaskEnded. After a
 * success, the chain continues on the thread started for that response, so completion can arrive
 * after doInBackground has returned.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LMBImageDownloader extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "LMBImageDownloader";

    /**
     * Rows beyond this limit keep their empty statut and remain selectable by the same query on
     * another run.
     */
    private static final int MAX_IMAGES_BY_ITERATION = 100;
    private RoverCashProfile profile;
    private List<LMBArticlePhoto> articlePhotos;
    private onArticlePhotoTaskListener onArticlePhotoTaskListener;
    private long fullTime;

    public LMBImageDownloader(RoverCashProfile profile, LMBImageDownloader.onArticlePhotoTaskListener onArticlePhotoTaskListener) {
        this.profile = profile;
        this.onArticlePhotoTaskListener = onArticlePhotoTaskListener;
    }

    public interface onArticlePhotoTaskListener {
        void onTaskLaunched(int photosCount);

        void onPhotoTreated(RoverCashProfile profile, LMBArticlePhoto img);

        void onInexistingPhoto(RoverCashProfile profile, LMBArticlePhoto img);

        void onTaskEnded(List<LMBArticlePhoto> downloadedPhotos);
    }

    public void executeAsync() {
        executeOnExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR);
    }

    /**
     * Runs before doInBackground on the thread that started the task, so articlePhotos is always
     * set before doInBackground reads it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //On sélectionne les photos pas encore récupérées
        List<HashMap<String, Object>> lmUuidValues = QueryExecutor.rawSelect("select * from articles_photos where statut is null or statut = ''  limit " + MAX_IMAGES_BY_ITERATION + ";");
        if (lmUuidValues.size() > 0) {
            Log_Dev.article.i(getClass(), "onPreExecute", lmUuidValues.size() + " photos non téléchargées");
        }
        List<LMBArticlePhoto> lmAPhotos = LMBQueryPoolExecutor.setToList(LMBArticlePhoto.class, lmUuidValues);
        articlePhotos = lmAPhotos;
        if (onArticlePhotoTaskListener != null) {
            onArticlePhotoTaskListener.onTaskLaunched(lmAPhotos.size());
        }
        fullTime = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no rows, or no network, end() is called at once, so the listener still receives
        // onTaskEnded, even if the list is non-empty when offline.
        if (articlePhotos.isEmpty() || !CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
            end();
        } else {
            download(0);
        }
        return null;
    }

    /**
     * Handles one photo per call and starts the next one from its response callback; with 3 photos
     * the calls go download(0), (1), (2), then (3), which hits size and ends.
     */
    private void download(final int index) {
        if (index == articlePhotos.size()) {
            end();
            return;
        }
        String link = ApiUtil.APIs.ROVERCASH_ARTICLE_PHOTO.toString();
        final LMBArticlePhoto articlePhoto = articlePhotos.get(index);
        final LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, link, new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorContent) {
                Log_Dev.article.e(LMBImageDownloader.class, "download", "Warning " + errorCode + " catched : " + errorContent);
                // A 404 leaves statut unchanged and reports onInexistingPhoto; any other error
                // marks the photo "error". In both cases the chain moves on, so one failure does
                // not stop the rest.
                if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (onArticlePhotoTaskListener != null) {
                        onArticlePhotoTaskListener.onInexistingPhoto(profile, articlePhoto);
                    }
                } else {
                    articlePhoto.setData("statut", "error");
                    if (onArticlePhotoTaskListener != null) {
                        onArticlePhotoTaskListener.onPhotoTreated(profile, articlePhoto);
                    }
                }
                download(index + 1);
            }

            @Override
            public void onSuccess(final HttpResponseNew httpResponse) {
                // Writing the file and decoding run on a new thread, and the next download starts
                // from that thread only after this photo is finished.
                Utils.ThreadUtils.createAndStart(getClass(), "onSuccess", new Runnable() {
                    @Override
                    public void run() {
                        createPhotoFromStream(articlePhoto, httpResponse.stream);
                        download(index + 1);
                    }
                });
            }
        });
        // The body is delivered as a raw input stream, and 201 is accepted as a success in
        // addition to the request's default codes.
        request.setResponseType(HttpRequestNew.ResponseType.INPUT_STREAM);
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED);
        request.executeGet(articlePhoto.getLmUuid());
    }

    private void createPhotoFromStream(LMBArticlePhoto articlePhoto, InputStream is) {
        try {
            // The full-size file is written straight from the stream first; the miniature is then
            // decoded from that file.
            String path = LMBArticlePhoto.generateFullSizePhotoPath(profile, articlePhoto);
            OutputStream os = new FileOutputStream(path);
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            //path est le chemin absolu vers l'image téléchargée (full_size)
            os.close();
            Log_Dev.article.d(getClass(), "createPhotoFromStream", "Saving Image file " + articlePhoto.getKeyValue() + "...");

            long currentTimeMillis = System.currentTimeMillis();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, so a 2000x1500 image
            // becomes 1000x750.
            options.inSampleSize = 2;
            options.outHeight = 500;
            options.outWidth = 500;
            // The compression quality is 75 in tablet mode and 50 otherwise, and it is passed to
            // the miniature's compress call.
            int quality = CommonsCore.isTabMode() ? 75 : 50;
            // The existing miniature is deleted first, so it is always rebuilt from the new
            // download.
            File file_full = new File(path);
            // The helper returns the miniature File; createNewFile below then recreates it empty
            // before the decoded bitmap is written into it.
            File file_mini = LMBImageSaver.deleteMiniaturePhotoIfExist(articlePhoto);
            //On crée l'image local à partir du chemin
            file_full.createNewFile();
            file_mini.createNewFile();
            FileOutputStream fos = null;
            try {
                Log_Dev.article.d(getClass(), "createPhotoFromStream", "Creating new image file...");
                fos = new FileOutputStream(file_mini);
                Bitmap myBitmap = BitmapFactory.decodeFile(file_full.getAbsolutePath(), options);
                // decodeFile returns null when the file is not a decodable image; compress then
                // throws a NullPointerException, which the catch below handles by marking "error"
                // and deleting both files.
                myBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
                long sizeInKo = file_full.length() / 800;
                String new_name = LMBArticlePhoto.generateSimplePhotoName(articlePhoto);
                Log_Dev.article.i(getClass(), "createPhotoFromStream", "Create image file and update LMBArticlePhoto " + new_name + " took " + String.valueOf((System.currentTimeMillis() - currentTimeMillis)) + "ms");
                fos.flush();
                fos.close();
                // Setting statut to "saved" takes the row out of the selection query, so the photo
                // is not fetched again.
                articlePhoto.setData("fichier", new_name);
                articlePhoto.setData("statut", "saved");
                if (onArticlePhotoTaskListener != null) {
                    onArticlePhotoTaskListener.onPhotoTreated(profile, articlePhoto);
                }
                Log_Dev.article.d(getClass(), "createPhotoFromStream", "Downloading " + sizeInKo + "ko tooks " + String.valueOf(System.currentTimeMillis() - currentTimeMillis) + "ms");
            } catch (IOException | NullPointerException e) {
                Log_Dev.article.e(getClass(), "createPhotoFromStream", e);
                articlePhoto.setData("statut", "error");
                file_mini.delete();
                file_full.delete();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (onArticlePhotoTaskListener != null) {
                    onArticlePhotoTaskListener.onPhotoTreated(profile, articlePhoto);
                }
            }
        } catch (IOException | NullPointerException e) {
            Log_Dev.article.e(getClass(), "createPhotoFromStream", e);
            e.printStackTrace();
        }

    }

    /**
     * Reports the whole list handed to the task, including failed and missing photos; statut tells
     * them apart as "saved", "error", or unchanged after a 404.
     */
    private void end() {
        if (articlePhotos.size() > 0) {
            long difference = System.currentTimeMillis() - fullTime;
            Log_Dev.article.d(getClass(), "createPhotoFromStream", "Downloading ended: " + articlePhotos.size() + " photos has been traited in " + String.valueOf(TimeUnit.SECONDS.toSeconds(difference)) + "ms");
        }
        if (onArticlePhotoTaskListener != null) {
            onArticlePhotoTaskListener.onTaskEnded(articlePhotos);
        }
    }
}
