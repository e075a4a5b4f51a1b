/*
 * Lists, downloads, restores and deletes remote backups through the SAVES API, signing each
 * request with the client email and MD5 password. A download streams the response into a zip on a
 * background pool. The zip is unzipped into a restore folder, any tmp_bdd.db is copied over the
 * live database and any tmp_globalPref.txt is loaded into shared preferences, and the temporary
 * files are deleted afterwards. Progress reaches the caller through RestoreSaveListener:
 * onDownloadedEnded after the write, then onFailed or onDatasRestored. A successful restore is
 * also recorded through Legislation.
 */
package fr.zalritia.core.sending;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBDeportedSave {

    public static final String APP_VERSION = "app_version";
    /**
     * Parameter name under which the terminal id is sent with list and download requests.
     */
    public static final String ID_TERMINAL = "id_terminal";
    public static final String SIGNATURE = "signature";

    /**
     * Used twice: with ".zip" appended as the downloaded archive, and as it stands as the folder
     * the archive is unzipped into.
     */
    private final static String restoreFolder = AppFileStorage.getAppExternalFolderPath() + File.separator + "restore";

    /**
     * Entry names looked for in the unzipped folder; they are matched as regular expressions,
     * where each dot matches any character.
     */
    private final static String tmp_bdd ="tmp_bdd.db";
    private final static String tmp_globalPref ="tmp_globalPref.txt";

    public interface ListSaveListener {
        public void onEndListed(List<Sauvegardes.LMBSave> listSaves);
        public void onFailed();
    }

    /**
     * Restore calls come in order: onDownloadedEnded once the stream is written, then onFailed if
     * no file came of it, or else onDatasRestored with the outcome.
     */
    public interface RestoreSaveListener {
        public void onDownloadedEnded();
        public void onDatasRestored(boolean status);
        public void onFailed();
    }


    public interface DeleteSaveListener {
        public void onSuccess();
        public void onError();
    }

    /**
     * With params, params[0] is the email and params[1] the plain password, hashed here, so both
     * must be present; without params, the stored email and already hashed password are used.
     */
    public static void listSaves(final ListSaveListener listener, String... params){

        MappingManager mm = MappingManager.getInstance();

        String email = ArrayUtils.isNotEmpty(params) ? params[0] : mm.getVariableValue(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT);
        String mdp = ArrayUtils.isNotEmpty(params) ? EncodeUtils.inMD5(params[1]) : mm.getVariableValue(RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT);

        httpResponseListenerNew callBack = new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                if ( listener != null ) {
                    // A success that carries no body string calls neither onEndListed nor
                    // onFailed, so the caller gets no answer.
                    if ( hrn != null ) {
                        if (hrn.string != null) {
                            listener.onEndListed(getSavesFromContent(hrn.string));
                        }
                    }
                }
            }
            @Override
            public void onFailed(int status, String error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        };

        RCHttpRequestNew request = new RCHttpRequestNew(ApiUtil.APIs.SAVES.toString(), email, mdp, callBack);
        request.addParams(ID_TERMINAL, GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)));
        // 201 Created and 204 No Content are also accepted as success, for listing, download and
        // deletion alike.
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT);
        // STRING puts the body in hrn.string, which getSavesFromContent reads as a JSON array.
        request.setResponseType(HttpRequestNew.ResponseType.STRING);
        request.executeGet();
    }

    /**
     * Builds one LMBSave per array element; a parse error keeps the saves already read, and
     * content that is not an array yields an empty list.
     */
    private static List<Sauvegardes.LMBSave> getSavesFromContent(String content){
        List<Sauvegardes.LMBSave> result = new ArrayList<>();
        try {
            JSONArray content_array = new JSONArray(content);
            for (int i = 0; i < content_array.length(); i++) {
                JSONObject o = content_array.getJSONObject(i);
                result.add(new Sauvegardes.LMBSave(o));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tri de la plus récente à la plus ancienne
        Collections.sort(result, new Comparator<Sauvegardes.LMBSave>() {
            @Override
            public int compare(Sauvegardes.LMBSave o1, Sauvegardes.LMBSave o2) {
                // The operands are swapped to sort in descending order: saves dated Monday and
                // Tuesday come out Tuesday first.
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        return result;
    }

    public static void downloadSave(final Sauvegardes.LMBSave save, final RestoreSaveListener listener ){
        String email = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT);
        String mdp = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT);

        httpResponseListenerNew callBack = new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                if ( listener != null ) {
                    if ( hrn != null ) {
                        // The caller's listener is wrapped so that a restore with status true is
                        // recorded through Legislation, with the downloaded save, before the
                        // caller hears of it.
                        LMBDeportedSave.restoreSavedDatas(new RestoreSaveListener() {
                            @Override
                            public void onDownloadedEnded() {
                                listener.onDownloadedEnded();
                            }

                            @Override
                            public void onDatasRestored(boolean status) {
                                if(status){
                                    Legislation.getInstance().enregistrerJetRestauration(save);
                                }
                                listener.onDatasRestored(status);
                            }

                            @Override
                            public void onFailed() {
                                listener.onFailed();
                            }
                        }, hrn.stream);
                    }
                }
            }
            @Override
            public void onFailed(int status, String error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        };

        RCHttpRequestNew request = new RCHttpRequestNew(ApiUtil.APIs.SAVES.toString(), email, mdp, callBack);
        // Selects the save to download by its id; deleteSave sends the same parameter name.
        request.addParams("id_sauvegarde", GetterUtil.getString(save.getId()));
        request.addParams(ID_TERMINAL, GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)));
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT);
        // INPUT_STREAM hands the body over as hrn.stream, which the restore writes to disk on a
        // background pool.
        request.setResponseType(HttpRequestNew.ResponseType.INPUT_STREAM);
        request.executeGet();
    }

    private static void restoreSavedDatas(final RestoreSaveListener listener, final InputStream content){
        new RCAsyncTask<Void, Void, File>("Restore depuis save"){
            @Override
            protected File doInBackground(Void... voids) {
                // Only this write runs in doInBackground; the unzip and the database copy run
                // later, in onPostExecute.
                return FileUtils.inputStreamToFile(content, restoreFolder+".zip");
            }

            @Override
            protected void onPostExecute(File file) {
                // Called as soon as the write step ends, before the null check, so
                // onDownloadedEnded fires even when it produced no file.
                if(listener != null){
                    listener.onDownloadedEnded();
                }
                // A download cut short leaves no file: the restore fails instead of unzipping it.
                if(file == null){
                    listener.onFailed();
                    return;
                }
                unZipSavedDatas(file, listener);
            }
        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    private static void unZipSavedDatas(File fileZip, final RestoreSaveListener listener){
        // Both paths come from restoreFolder: the zip is restoreFolder plus ".zip", and its
        // content lands in restoreFolder itself.
        File folder = FileUtils.unzipFile(fileZip, restoreFolder);
        // The zip is deleted once unzipped, whatever the restore then gives.
        FileUtils.removeFolderAndContent(fileZip.getAbsolutePath());
        listener.onDatasRestored(restoreSavedDatas(folder));
    }

    /**
     * A folder is scanned entry by entry, and a plain file is taken to be the database itself. The
     * result starts at true, so a folder holding neither entry reports success. When several
     * entries match the database name, the last one decides. Restoring preferences never changes
     * the result.
     */
    private static boolean restoreSavedDatas(File file){
        boolean result = true;

        if(file.isDirectory()){
            for(String path : file.list()){
                if(path.matches(tmp_bdd)){
                    try {
                        SQLiteDatabase bdd = restoreDBSave(new File(file+File.separator+path));

                        if(bdd != null){
                            // A later successful database entry overwrites an earlier failure,
                            // since the value is assigned rather than combined.
                            result = true;
                        }else{
                            result = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
                else if (path.matches(tmp_globalPref)){
                    restoreGlobalPref(new File(file+File.separator+path));
                }
            }
        }else{
            try {
                if (restoreDBSave(file) == null) {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        // The unzipped folder or file is removed whether or not the restore worked, so another
        // attempt needs a fresh download.
        FileUtils.removeFolderAndContent(file.getAbsolutePath());
        return result;
    }

    /**
     * Deletes the save with this id on the server; success and error go to the listener with no
     * detail, and the response body is ignored.
     */
    public static void deleteSave(long id, final DeleteSaveListener listener){
        String email = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT);
        String mdp = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT);

        httpResponseListenerNew callBack = new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                if(listener != null){
                    listener.onSuccess();
                }

            }
            @Override
            public void onFailed(int status, String error) {
                if(listener != null){
                    listener.onError();
                }
            }
        };

        RCHttpRequestNew request = new RCHttpRequestNew(ApiUtil.APIs.SAVES.toString(), email, mdp, callBack);
        request.addParams("id_sauvegarde", String.valueOf(id));
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT);
        request.executeDelete();
    }

    private static SQLiteDatabase restoreDBSave(File dbFile){
        // The path is read before the close below, and the same path is reopened afterwards,
        // whether the copy worked or failed.
        String localBddName = DatabaseMaster.getInstance().getPath();
        // Closed first, so that its write-ahead log is not read back over the restored file.
        DatabaseMaster.getInstance().getDatabase().close();
        File localString = FileUtils.createFile(dbFile.getPath(), false);
        // Copied beside the live file, which it replaces only once whole, so that a failed copy
        // leaves the live database as it was.
        File newLocalFile = FileUtils.createFile(localBddName + "-restore", true);
        try {
            InputStream myInput = new FileInputStream(localString);
            OutputStream myOutput = new FileOutputStream(newLocalFile);

            // Copies in 1 KB chunks; read returns -1 at the end of the stream, and the > 0 test
            // stops the loop there.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }

            myInput.close();
            myOutput.close();
            // If the rename fails, the IOException thrown here sends control past the catches to
            // the recovery steps.
            if (!newLocalFile.renameTo(new File(localBddName))) {
                throw new IOException("Cannot replace " + localBddName);
            }

            SQLiteDatabase bdd = SQLiteDatabase.openOrCreateDatabase(localBddName, null);
            // Backups still marked as archiving in the restored data are deleted, so they cannot
            // leave AutoSave24h skipping its daily save.
            String requete = "delete from sauvegardes WHERE statut = '"+ArchivesTables.ArchiveStatut.archivage+"'";
            // Made active before execSQL, so the delete runs on the restored database and not on
            // the one closed above.
            DatabaseMaster.getInstance().setActiveDatabase(bdd);
            DatabaseMaster.getInstance().execSQL(requete);
            return bdd;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The restore failed: the live database, closed above, is opened again and stays active.
        newLocalFile.delete();
        DatabaseMaster.getInstance().setActiveDatabase(SQLiteDatabase.openOrCreateDatabase(localBddName, null));
        return null;
    }

    /**
     * Each JSON key is written back to the shared preferences as a string, apart from
     * rovercash_profiles, which keeps its current local value. Keys absent from the file are left
     * untouched. Every value goes through putString, whatever type it had before. apply() saves
     * the changes in the background.
     */
    private static void restoreGlobalPref(File globalPrefTxt){
        JSONObject json = GetterUtil.getJson(FileUtils.getFileContent(globalPrefTxt));
        SharedPreferences.Editor editor = CommonsCore.getSharedPreferences().edit();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            if(key.matches("rovercash_profiles")){
                continue;
            }else{
                editor.putString(key, GetterUtil.getString(json, key));
            }
        }
        editor.apply();
    }
}
