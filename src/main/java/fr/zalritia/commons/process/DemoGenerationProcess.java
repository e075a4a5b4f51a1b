/*
 * Builds demo packages for a list of apps, one app at a time. Once storage permissions are
 * granted, the first LMBApp is removed from the list and its profile is force-synchronised from
 * its server. The local database is then polled until photos and the reception queue are drained.
 * After that, negative-id articles are deleted, the selected tables are dumped to SQL, photos are
 * written and zipped, and a .sql file is written under DEMO_PATH. The next app is taken only when
 * the background file step ends, so the apps list is consumed strictly in order. The listener gets
 * progress text, per-app failures and one final done call.
 */
package fr.zalritia.commons.process;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.connecteurs.esb2.config.ApiInitTask;
import fr.zalritia.core.connecteurs.esb2.config.LMBProfileSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDumpDB;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DemoGenerationProcess {

    /**
     * Root folder for every generated demo. It is computed once, when the class loads, from the
     * app's external folder.
     */
    public static final String DEMO_PATH = AppFileStorage.getAppExternalFolderPath() + "/demos";

    private Activity activity;
    private List<String> selectedTables;
    private List<String> selectedConfigs;
    private List<LMBApp> apps;
    private GenerationListener generationListener;
    private Handler handler;
    /**
     * Total reported by the last manageSyncValues call, used as the denominator in
     * manageReceivedValues progress text. It is overwritten on each app's sync.
     */
    int sum = 0;

    /**
     * Builds a new list on each call, so a process may consume it with remove(0) without changing
     * what later callers get.
     */
    public static List<LMBApp> getRCDemos(){
        List<LMBApp> list = new ArrayList<>();
        list.add(new LMBApp(NewAppData.CODE_APPLICATION.CODE_AK, "base-image-demo-sport-akv5-es","XXXXXX", "Buvette"));
        return list;
    }

    /**
     * updalodingDemo receives the app ref when its sync starts, display receives progress lines,
     * onFail receives the app whose sync failed, and done fires once the list is empty after the
     * last file generation.
     */
    public interface GenerationListener {
        void updalodingDemo(String text);
        void display(String text);
        void onFail(LMBApp app);
        void done();
    }

    public static class LMBApp{
        String code;
        NewAppData.CODE_APPLICATION codeApp;
        public String url;
        String ref;

        /**
         * The third argument, named color, is stored in code and passed as the profile code to the
         * synchronisation task.
         */
        public LMBApp(NewAppData.CODE_APPLICATION codeApp, String url, String color, String ref){
            this.codeApp = codeApp;
            this.url = url;
            this.code = color;
            this.ref = ref;
            if(!url.startsWith("https")){
                this.url = "https://" + this.url;
            }
            if(!this.url.endsWith(".demo-server.example")){
                this.url = this.url + ".demo-server.example";
            }
        }
    }
    
    /**
     * Only stores references; nothing runs until start. The apps list is shrunk with remove(0)
     * during the run, so the caller hands over that list.
     */
    public DemoGenerationProcess(Activity a, List<LMBApp> apps, List<String> selectedTables, List<String> selectedConfigs, GenerationListener listener){
        this.activity = a;
        this.apps = apps;
        this.selectedTables = selectedTables;
        this.selectedConfigs = selectedConfigs;
        this.generationListener = listener;
    }

    public void start(Context context){
        // The handler is created here on the main looper and used by waitForEndSynchro for its
        // delayed polls, so start must run before any polling.
        handler = new Handler(Looper.getMainLooper());
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                FileUtils.createDir(DEMO_PATH);
                // Precondition: apps must not be empty, or remove(0) throws
                // IndexOutOfBoundsException.
                synchronize(apps.remove(0));

            }

            @Override
            public void onPermissionsRefused() {}
        }, permissions);
    }

    /**
     * Runs a forced profile sync for one app and maps its callbacks onto the listener.
     * onSyncFinished is the only path that moves this app forward, to waitForEndSynchro. The
     * version, loading and profile-created callbacks do nothing.
     */
    private void synchronize(final LMBApp app){
        LMBProfileSynchronisationTask.start(activity, app.url, app.code, app.codeApp, ApiInitTask.ForceInitParam.FORCE_INIT, true, new LMBProfileSynchronisationTask.ProfileSynchronisationListener() {
            @Override
            public void onPreExecute() {
                generationListener.updalodingDemo(app.ref);
            }

            @Override
            public void onFailed() {
                generationListener.onFail(app);
            }

            @Override
            public void onInitFailed(int initStep, String messageToDisplay) {
                generationListener.onFail(app);
            }

            @Override
            public void onDatabaseOpenningFailed(int errorInt) {
                generationListener.display(app.ref+" onDatabaseOpeningFailed " + errorInt);
            }

            @Override
            public void onDatabaseLoaded() {
                generationListener.display(app.ref+" onDatabaseLoaded");
            }

            @Override
            public void onFatalOpenningFail() {
                generationListener.onFail(app);
            }

            @Override
            public void manageSyncValues(int n) {
                sum = n;
                generationListener.display(app.ref+" manageSyncValues : " + sum);
            }

            @Override
            public void manageReceivedValues(int currentTreated) {
                generationListener.display(app.ref+" manageReceivedValues " + currentTreated+"/"+sum);
            }

            @Override
            public void onSyncFinished() {
                generationListener.display(app.ref+" onSyncFinished " + app.url);
                waitForEndSynchro(app);
            }

            @Override
            public void onLMBVersionIncompatible(LMBVersionning.Version appVer, LMBVersionning.Version dbVer) {

            }

            @Override
            public void onLoadingDatabase() {

            }

            @Override
            public void onProfileCreated(RoverCashProfile rcProfile) {

            }
        });
    }

    private void waitForEndSynchro(LMBApp app){

        // The three counts are read on every poll: photos in error, unprocessed queue messages
        // (statut 0), and photos not yet saved.
        long nbErrorPhoto = QueryExecutor.getCountOf("articles_photos", "statut == 'error'");
        long nbMessageQueue = QueryExecutor.getCountOf("esb_reception_queue", "statut == 0");
        long nbPhotoLeft = QueryExecutor.getCountOf("articles_photos", "statut != 'saved'");

        // If any photo is in error, it is reset and the check runs again 2000 ms later. Otherwise
        // the process waits while unsaved photos plus pending messages exceed zero. For example, 3
        // unsaved photos and 0 messages means wait again, while 0 and 0 moves on to
        // generateDemoDatas.
        if(nbErrorPhoto > 0){
            generationListener.display(app.ref+" reste " + (nbPhotoLeft + nbErrorPhoto) + " images à traiter et "+nbMessageQueue+" messages");
            // Clearing the error status stops those photos counting as errors on the next poll.
            // They still count in the != 'saved' total, so the loop keeps waiting for them.
            DatabaseMaster.getInstance().execSQL("UPDATE articles_photos SET statut = '' WHERE statut = 'error'");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForEndSynchro(app);
                }
            }, 2000);
        }else{
            if(nbPhotoLeft+nbMessageQueue > 0){
                generationListener.display(app.ref+" reste " + nbPhotoLeft + " images à traiter et "+nbMessageQueue+" messages");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForEndSynchro(app);
                    }
                }, 2000);
            }else{
                generateDemoDatas(app);
            }
        }

    }

    private void generateDemoDatas(final LMBApp app){
        // Negative-id articles are removed before the dump so they are not part of it.
        QueryExecutor.rawQuery("DELETE FROM `articles` WHERE `id_article` < 0");
        generationListener.display(app.ref+" dump de la bdd");
        // Dumps only selectedTables. dumpingTable reposts to the main looper so display runs on
        // the UI thread, and onResult hands the SQL text to generateFiles.
        new LMBDumpDB(selectedTables, new LMBDumpDB.DumpDBListener() {
            @Override
            public void dumpingTable(final String nameOfTable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        generationListener.display(nameOfTable);
                    }
                });
            }

            @Override
            public void onResult(String res) {
                generateFiles(app, res);
            }

            @Override
            public void onProgress(int currentStep, int totalStep) {
                LMBLog.dj("onProgress");
            }
        }).execute();
    }

    /**
     * Writes one app's files on a background thread. The folder layout is DEMO_PATH/ref/ref.sql
     * plus a photo subfolder DEMO_PATH/ref/ref, which is zipped to DEMO_PATH/ref/ref.zip.
     */
    private void generateFiles(final LMBApp app, final String sql){
        generationListener.display("Génération des fichier " + app.ref);
        AsyncTask task = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                String dirPath = DEMO_PATH + File.separator + app.ref;
                File dirFile = openDirectory(dirPath);
                File dirFilePics = openDirectory(dirFile.getPath()+File.separator+app.ref);
                // The content is a version header line, then the dump, then an RCVARIABLES line
                // holding the selected config values as JSON, with each line ending in ";\n".
                String res = "DBVERSION43;\n";
                res += sql;
                res += "RCVARIABLES"+JsonUtils.mapToJSON(MappingManager.getValues(selectedConfigs)).toString()+";\n";

                // generatePhotos also clears statut and url on each copied photo row in the local
                // database. The dump text was already taken before this call.
                generatePhotos(dirFilePics);
                generateSqlFile(dirFile, app.ref, res);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // This runs on the main thread after the background work and is the only place the
                // chain advances to the next app or ends with done.
                if(apps.isEmpty()){
                    generationListener.done();
                } else{
                    synchronize(apps.remove(0));
                }
            }
        };
        task.execute();
    }

    /**
     * Lets code on the background thread send progress text to the listener on the UI thread.
     */
    private void postOnUI(final String message){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                generationListener.display(message);
            }
        });
    }

    /**
     * Copies every article photo row's full bitmap to a PNG named after its file field, then zips
     * the folder. The counter n is incremented before the try, so progress counts photos that fail
     * too.
     */
    private void generatePhotos(File parent){
        List<LMBArticlePhoto> articlePhotos = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticlePhoto.class));
        int total = articlePhotos.size();
        int n = 0;
        for(LMBArticlePhoto articlePhoto : articlePhotos){
            n++;
            try {
                Bitmap bitmap = articlePhoto.getFullBitmap();
                String fileName = articlePhoto.getFichier();
                postOnUI("Copie fichier image " + n + "/" + total);
                File f = new File(parent.getPath()+"/"+fileName);
                f.createNewFile();
                OutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // Reached only when the write succeeded. A photo that throws IOException or
                // NullPointerException is logged, its row is left unchanged and the loop goes on.
                articlePhoto.setData("statut", "");
                articlePhoto.setData("url", "");
                QueryExecutor.update(articlePhoto, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        postOnUI("Zippage du fichier");
        // The zip is named after the folder and placed beside it. The folder's files are added as
        // entries.
        File to = new File(parent.getPath()+".zip");
        ZipUtil.packEntries(parent.listFiles(), to);
    }

    /**
     * Writes the content as fileName.sql inside parent.
     */
    public void generateSqlFile(File parent, String fileName, String content){
        FileUtils.putContent(fileName+".sql", content, parent.getPath());
    }

    /**
     * Makes path an empty directory as far as File.delete allows. For an existing directory it
     * deletes each direct child, and a non-empty subdirectory stays. For anything else it deletes
     * what is at the path. mkdir's result is ignored, and the File is returned either way.
     */
    private static File openDirectory(String path) {
        final File folder = new File(path);
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                new File(folder, children[i]).delete();
            }
        } else {
            folder.delete(); //Delete the folder
        }
        folder.mkdir();
        return folder;
    }

}
