/*
 * Downloads a cloud demo's SQL file and image pack, plus a presentation image when imgUrl is not
 * blank, into the demo's folder, then unzips the pack and passes the images to
 * ImageFileSavingTask. Every download reports to one shared listener that counts down cpt, and
 * only the last one to finish decides the outcome. After unzipping, a first ImageFileSavingTask
 * writes normal-size copies. When it finishes, the demo is registered in the config file, the
 * caller is told the task ended, and a second pass writes small copies.
 */
package fr.zalritia.core.demoManager;

import android.os.AsyncTask;

import fr.zalritia.core.internet.utils.DataDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class DemoDatasDownloader {
    private static final String TAG = "DemoDatasDownloader";

    private String sqlFileUrl;
    private String imgUrl;
    private String packUrl;

    /**
     * Built from the cloud descriptor's ref, lib, description and locale; it fixes every target
     * path through DemoConfigManager and is the object saved to the config file once the images
     * are processed.
     */
    private DemoSystem demoSystem;

    /**
     * cpt counts downloads still pending; failed counts finished downloads that reported failure.
     */
    private int cpt;
    private int failed;

    private DemoDataDownloaderListener downloaderListener;

    public DemoDatasDownloader(final DemoCloud demoCloud, DemoDataDownloaderListener downloaderListener) {
        this.demoSystem = new DemoSystem(demoCloud.getRef(),
                demoCloud.getLib(),
                demoCloud.getDescription(),
                demoCloud.getLocale());
        this.sqlFileUrl = demoCloud.getUrlBdd();
        this.packUrl = demoCloud.getUrlPack();

        Log_Dev.general.d(getClass(), "DemoDatasDownloader", " :: sql " + sqlFileUrl);
        Log_Dev.general.d(getClass(), "DemoDatasDownloader", " :: pack " + packUrl);

        this.downloaderListener = downloaderListener;

        // The SQL and pack downloads always start; download() raises this to 3 before starting the
        // optional presentation-image download.
        this.cpt = 2;
        this.failed = 0;
    }

    public void download() {
        String imgPath = DemoConfigManager.getImgsDirPath(demoSystem);
        Log_Dev.general.d(getClass(), "download", "img " + imgPath);

        String sqlPath = DemoConfigManager.getSqlFilePath(demoSystem);
        Log_Dev.general.d(getClass(), "download", "sql " + sqlPath);

        String packPath = DemoConfigManager.getImgPackPath(demoSystem);
        Log_Dev.general.d(getClass(), "download", packPath);

        FileUtils.createDir(imgPath);
        new DataDownloader(sqlFileUrl, sqlPath, listener).execute();
        new DataDownloader(packUrl, packPath, listener).execute();
        if (StringUtils.isNotBlank(imgUrl)) {
            String imgPresPath = DemoConfigManager.getImgPresPath(demoSystem);
            // Incremented before the third download starts, so the shared countdown includes it.
            cpt++;
            new DataDownloader(imgUrl, imgPresPath, listener).execute();
        }
    }

    /**
     * Example with cpt 2: the SQL download fails (cpt 1, failed 1), then the pack succeeds (cpt
     * 0); onSuccess sees failed > 0 and reports onFailed. The caller gets one final outcome, and
     * no unzip runs.
     */
    private DataDownloader.DownloaderListener listener = new DataDownloader.DownloaderListener() {
        @Override
        public void onFailed() {
            cpt--;
            failed ++;
            if (cpt == 0) {
                downloaderListener.onFailed();
            }
        }

        @Override
        public void onSuccess(File file) {
            cpt--;
            if (cpt == 0) {
                if (failed > 0) {
                    downloaderListener.onFailed();
                } else {
                    downloaderListener.onDownloadEnded();
                    new DemoUnzipper(demoSystem).execute();
                }
            }
        }
    };

    /**
     * Order on success: onDownloadEnded, onUnzippingEnded, onProgress during the normal-size pass
     * (called from that task's background thread), then onTaskEnded. onFailed takes the place of
     * the remaining calls when a download or the unzip fails.
     */
    public interface DemoDataDownloaderListener {
        void onTaskEnded(DemoSystem demo);

        void onDownloadEnded();

        void onFailed();

        void onUnzippingEnded();

        void onProgress(int cpt, int size);
    }

    /**
     * Extracts the downloaded pack into the demo's images directory on a background thread. Then,
     * on the main thread, it reports the result and starts saving the images.
     */
    private class DemoUnzipper extends AsyncTask<Void, Void, Void> {
        private final int BUFFER_SIZE = 1024;

        private DemoSystem demoSystem;
        private String imgsDir;
        /**
         * Set by either catch block; onPostExecute checks it to choose between onFailed and going
         * on to image saving.
         */
        private boolean unzipFailed;

        private DemoUnzipper(DemoSystem demoSystem) {
            this.demoSystem = demoSystem;
            this.imgsDir = DemoConfigManager.getImgsDirPath(demoSystem);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                byte[] buffer = new byte[BUFFER_SIZE];

                String filePath = DemoConfigManager.getImgPackPath(demoSystem);
                File file = new File(filePath);
                ZipInputStream zis = null;

                try {
                    zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE));

                    ZipEntry zipEntry = null;

                    while ((zipEntry = zis.getNextEntry()) != null) {
                        String fileName = zipEntry.getName();
                        // Entries whose canonical path falls outside imgsDir, such as names with
                        // ".." segments, are skipped, so extraction writes only inside the images
                        // folder.
                        if (!isInsideDirectory(new File(imgsDir), new File(imgsDir, fileName))) {
                            zis.closeEntry();
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            FileUtils.createDir(new File(imgsDir, fileName).getAbsolutePath());
                            zis.closeEntry();
                            continue;
                        }
                        // Missing parent folders are created next, for archives that list a file
                        // before its directory entry.
                        File targetFile = FileUtils.createFile(imgsDir + "/" + fileName, true);
                        final File parentDirectory = targetFile.getParentFile();

                        if (parentDirectory != null && !parentDirectory.isDirectory()) {
                            FileUtils.createDir(parentDirectory.getAbsolutePath());
                        }

                        // Opened in overwrite mode, so a file of the same name from an earlier
                        // extraction is replaced.
                        final FileOutputStream fos = new FileOutputStream(targetFile, false);
                        final BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);

                        try {
                            int len = 0;
                            // Copies in 1024-byte chunks; read returns -1 at the end of the
                            // current entry, not at the end of the archive.
                            while ((len = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                            zis.closeEntry();
                        } finally {
                            bos.flush();
                            bos.close();
                        }
                    }
                } catch (Exception e) {
                    unzipFailed = true;
                    e.printStackTrace();
                } finally {
                    if (zis != null) {
                        zis.close();
                    }
                }
            } catch (Exception e) {
                unzipFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
         * such as "imgs2" from counting as inside "imgs", and the directory itself does not count
         * as inside.
         */
        private boolean isInsideDirectory(File directory, File file) throws IOException {
            String directoryPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(directoryPath + File.separator);
        }

        @Override
        protected void onPostExecute(Void param) {
            if (unzipFailed) {
                downloaderListener.onFailed();
                return;
            }
            downloaderListener.onUnzippingEnded();
            prepareImageFileSaving();
        }

        /**
         * Runs when the NORMAL-size pass ends. It registers the demo, tells the caller the task
         * ended, and lists imgsDir again to start the SMALL pass.
         */
        private ImageFileSavingTask.OnImageFilesSaved onSmallImagesSaved = new ImageFileSavingTask.OnImageFilesSaved() {
            @Override
            public void onProgress(int cpt, int size) {
                downloaderListener.onProgress(cpt,size);
            }

            @Override
            public void onImagesSaved() {
                DemoConfigManager.addDemoConfigIntoFile(demoSystem);
                downloaderListener.onTaskEnded(demoSystem);

                File[] files = new File(imgsDir).listFiles();
                new ImageFileSavingTask(demoSystem, "imgs", files, onLargeImagesSaved, ImageFileSavingTask.SIZE.SMALL).execute();
            }
        };

        /**
         * Handles the end of the SMALL pass, which reports nothing more to the caller because
         * onTaskEnded has already been sent.
         */
        private ImageFileSavingTask.OnImageFilesSaved onLargeImagesSaved = new ImageFileSavingTask.OnImageFilesSaved() {
            @Override
            public void onProgress(int cpt, int size) {

            }

            @Override
            public void onImagesSaved() {

            }
        };

        private void prepareImageFileSaving() {
            // listFiles returns null for a missing directory, and ImageFileSavingTask then
            // processes no files.
            File[] files = new File(imgsDir).listFiles();
            new ImageFileSavingTask(demoSystem, "imgs", files, onSmallImagesSaved, ImageFileSavingTask.SIZE.NORMAL).execute();
        }
    }
}
