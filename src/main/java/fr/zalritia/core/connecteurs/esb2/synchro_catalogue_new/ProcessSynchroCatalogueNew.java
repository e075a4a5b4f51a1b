/*
 * Downloads a catalogue zip, unpacks it and imports its CSV files one after another into tables
 * described by an EDI verification array. downloadDb starts the download; a failure retries once,
 * then reports onFailed. On success a background thread unzips into a temp folder, sorts the files
 * by name in descending order, passes per-table element counts to LMBSynchronisator and imports
 * the files by index. Each import runs through an ImportDataFromCSVProcess on a shared executor
 * whose listener advances to the next file. When the index passes the last file the listener's
 * onSuccess fires and the temp zip and folder are deleted.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.internet.utils.DataDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessSynchroCatalogueNew {

    //Clé datas verification
    public static final String KEY_METHOD = "method";
    public static final String KEY_NBR_ELEMENT = "nbr_elements";
    public static final String KEY_TABLE = "table";
    private static final String KEY_DELETE_ARTICLE_LIAISON = "delete_article_liaison";
    private static final String KEY_CSV_FILE = "csv_filename";
    /**
     * Fixed paths in the app's external folder, the same for every instance;
     * startRecuperationTableDataProcess resets them before each download.
     */
    private static final String tempZipPath = AppFileStorage.getAppExternalFolderPath()+"/temp_catalogue.zip";
    private static final String tempDirPath = AppFileStorage.getAppExternalFolderPath()+"/temp_catalogue";
    /**
     * Static, so every instance submits its imports to the same pool.
     */
    protected static final ThreadPoolExecutor DEPLOIEMENT_ACCELERE_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("DEPLOIEMENT_ACCELERE_EXECUTOR", 5, 20, 1);

    /**
     * Download attempts left: the first failure drops it to 1 and retries, the second drops it to
     * 0 and gives up, so at most two downloads are made.
     */
    private int nbrTry = 2;
    /**
     * Index into catalogueFiles of the file being imported; only finSynchroTable advances it.
     */
    private int fileSynchronised = 0;
    private String zipURL;
    private JSONArray datasVerification;
    private Long startRecuperation;
    /**
     * Kept as a field so onImportDataListener, which receives no list, can advance through it.
     */
    private List<File> catalogueFiles;
    private SynchoCatalogueNewListener synchoCatalogueNewListener;

    private DataDownloader.DownloaderListener downloaderListenerArticle = new DataDownloader.DownloaderListener() {
        @Override
        public void onFailed() {
            nbrTry--;
            if (nbrTry > 0) {
                startRecuperationTableDataProcess();
                // The retry starts before onError is reported; it resets the file index and the
                // temp folder.
                synchoCatalogueNewListener.onError("Echec du telechargement du fichier : " + zipURL);
            } else {
                synchoCatalogueNewListener.onFailed("Impossible de telecharger le fichier contenant le catalogue : " + zipURL);
            }
        }

        @Override
        public void onSuccess(File file) {
            // Unzipping runs on a new thread, off the downloader's callback thread.
            Utils.ThreadUtils.createAndStart(ProcessSynchroCatalogueNew.class, "onSuccess[" + zipURL + "]", new Runnable() {
                @Override
                public void run() {
                    catalogueFiles = FileUtils.unzipFiles(file, tempDirPath);
                    if(catalogueFiles != null && catalogueFiles.size() != 0) {
                        // Compares o2 to o1, so names sort descending: "b.csv" is imported before
                        // "a.csv".
                        Collections.sort(catalogueFiles, (o1, o2) -> StringUtils.compare(o2.getName(), o1.getName()));
                        preLaunchSynchro(catalogueFiles);
                    }
                    else {
                        // An archive that yields no files is a final failure, with no retry.
                        synchoCatalogueNewListener.onFailed("Fichier vide");
                    }
                }
            });
        }
    };

    ProcessSynchroCatalogueNew(String zipURL, JSONArray datasVerification, SynchoCatalogueNewListener synchoCatalogueNewListener) {
        Log_Dev.files.i(ProcessSynchroCatalogueNew.class,"new",zipURL);
        this.zipURL = zipURL;
        this.datasVerification = datasVerification;
        this.synchoCatalogueNewListener = synchoCatalogueNewListener;
    }

    void downloadDb(){
        startRecuperation = System.currentTimeMillis();
        startRecuperationTableDataProcess();
    }

    private void startRecuperationTableDataProcess(){
        // Reset so a retried download imports from the first file again.
        fileSynchronised = 0;
        FileUtils.createFile(tempZipPath, true);
        FileUtils.removeFolderAndContent(tempDirPath, false);
        DataDownloader dataDownloader = new DataDownloader(zipURL, tempZipPath, downloaderListenerArticle, 600000);
        dataDownloader.execute();
    }

    private void preLaunchSynchro(List<File> files){
        // Every entry must have a table; nbr_elements defaults to 0 here, which passes -1 for that
        // table.
        for(int i = 0; i < datasVerification.length(); i++){
            String table;
            int nbr;
            try {
                JSONObject data = datasVerification.getJSONObject(i);
                table = data.getString(KEY_TABLE);
                nbr = GetterUtil.getInt(data, KEY_NBR_ELEMENT, 0);
            } catch (JSONException e) {
                e.printStackTrace();
                synchoCatalogueNewListener.onError("JSON de l'edi malforme");
                // On malformed input the remaining entries are not counted and the index is
                // advanced as for a finished file.
                finSynchroTable(files);
                return;
            }
            LMBSynchronisator.getInstance().injectMaxValues(table, nbr - 1);
        }

        launchSynchro(files);
    }

    private void launchSynchro(List<File> files){
        // Picks the file at the current index; entries are matched to it by csv_filename rather
        // than by position.
        File file = files.get(fileSynchronised);
        Long sizeTable = null;
        String method = null;
        String table = null;
        boolean found = false;
        for(int i = 0; i < datasVerification.length(); i++){
            try {
                JSONObject data = datasVerification.getJSONObject(i);
                if(data.getString(KEY_CSV_FILE).equals(file.getName())){
                    table = data.getString(KEY_TABLE);
                    method = data.getString(KEY_METHOD);
                    sizeTable = data.getLong(KEY_NBR_ELEMENT);
                    found = true;
                    // Removing the matched entry keeps later lookups from matching it again and
                    // shortens the array scanned for the next file.
                    datasVerification.remove(i);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                synchoCatalogueNewListener.onError("JSON de l'edi malforme");
                finSynchroTable(files);
                return;
            }
        }
        ImportDataFromCSVProcess.InsertMethod insertMethod;
        if(found){
            try {
                insertMethod = ImportDataFromCSVProcess.InsertMethod.valueOf(method);
            } catch (Exception e){
                e.printStackTrace();
                synchoCatalogueNewListener.onError("JSON de l'edi malforme");
                finSynchroTable(files);
                return;
            }
        } else {
            synchoCatalogueNewListener.onError("JSON de l'edi malforme");
            finSynchroTable(files);
            return;
        }

        ImportDataFromCSVProcess importDataFromCSVProcess;

        importDataFromCSVProcess = new ImportDataFromCSVProcess(
                file,
                table,
                insertMethod,
                sizeTable,
                onImportDataListener);
        // The import runs asynchronously; onImportDataListener calls finSynchroTable when it ends,
        // which drives the next launchSynchro.
        importDataFromCSVProcess.executeOnExecutor(DEPLOIEMENT_ACCELERE_EXECUTOR);
    }

    /**
     * Called after each file whether it was imported, failed or skipped, so onSuccess fires once
     * the index reaches the list size even if some files were skipped.
     */
    private void finSynchroTable(List<File> files) {
        fileSynchronised++;
        if (fileSynchronised >= files.size()) {
            synchoCatalogueNewListener.onSuccess();
            Long endRecuperation = System.currentTimeMillis();
            long diff = (endRecuperation - startRecuperation);

            // Integer division, so 12345 ms logs as 12s.
            Log_Dev.edi.d(ProcessSynchroCatalogueNew.class,"finSynchroTable", "Temps de synchro : "+(diff / 1000) +"s");
            FileUtils.removeFolderAndContent(tempDirPath);
            FileUtils.removeFolderAndContent(tempZipPath);
        } else {
            launchSynchro(files);
        }
    }

    /**
     * Success and failure both advance to the next file; a verification error only reports and
     * does not advance.
     */
    private ImportDataFromCSVProcess.OnImportDataListener onImportDataListener = new ImportDataFromCSVProcess.OnImportDataListener() {
        @Override
        public void onSuccess() {
            finSynchroTable(catalogueFiles);
        }

        @Override
        public void onFailed(String errorMessage) {
            synchoCatalogueNewListener.onError(errorMessage);
            finSynchroTable(catalogueFiles);
        }

        @Override
        public void onFailedVerification(String errorMessage) {
            synchoCatalogueNewListener.onError("Verification Error Synchro Catalogue : " + errorMessage);
        }
    };

    /**
     * onError carries non-final problems, onFailed ends the job without any import, and onSuccess
     * follows the last file.
     */
    public interface SynchoCatalogueNewListener {
        void onSuccess();
        void onError(String errorMessage);
        void onFailed(String errorMessage);
    }
}
