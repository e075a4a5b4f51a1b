/*
 * Opens the profile's SQLite database file, brings its schema up to date, registers it as the
 * active database and tells the listener it is ready, possibly after generating an archive. A
 * failed open is retried for up to three attempts, ten seconds apart on the main looper. onFailed
 * reports the attempts left, and fatalFail comes after the last one. When an archive is due, the
 * database is closed, the archive file is built, and onArchiveGenerated reopens the file before
 * signalling ready. Corruption reported by SQLite triggers an automatic archive of the damaged
 * database, which is sent through SaveManager.
 */
package fr.zalritia.core.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.backup.SauvegardeGenerator;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;
import java.util.Date;

public class OpenDatabaseProcess {
    private Context context;
    private RoverCashProfile profile;
    private LMBDatabase.DatabaseOpenOrCreateListener listener;

    /**
     * Last handle opened by this process; the failure path and onArchiveGenerated read it.
     */
    private SQLiteDatabase database;
    /**
     * When false, a due archive generation is skipped and the database is reported ready directly.
     */
    private boolean manageArchive;

    public OpenDatabaseProcess(Context context, RoverCashProfile profile, LMBDatabase.DatabaseOpenOrCreateListener listener) {
        this(context, profile, true, listener);
    }
    public OpenDatabaseProcess(Context context, RoverCashProfile profile, boolean manageArchive, LMBDatabase.DatabaseOpenOrCreateListener listener) {
        this.context = context;
        this.profile = profile;
        this.manageArchive = manageArchive;
        this.listener = listener;
    }

    public void open(){
        open(null);
    }

    public void open(ArchiveGenerator.ProgressListener progressListener){
        // The file is named after the profile's dbid, so dbid 42 opens <dataDir>/databases/42.db.
        String filename = profile.getDbid() + ".db";
        String dbPath = context.getApplicationInfo().dataDir + "/databases/" + filename;
        Log_Dev.start.i(OpenDatabaseProcess.class, "open", "Debut du processus d'ouverture de la bdd path :" + dbPath + " thread + "+ Thread.currentThread().getName());
        // Starts with 3 attempts; each failure lowers the count before deciding whether to retry.
        openningDatabaseProcess(dbPath, 3, progressListener);
    }

    private void openningDatabaseProcess(final String dbPath, final int tryCount){
        openningDatabaseProcess(dbPath, tryCount, null);
    }
    private void openningDatabaseProcess(final String dbPath, final int tryCount, final ArchiveGenerator.ProgressListener progressListener){
        try {
            Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Ouverture de la base de donnée thread + "+ Thread.currentThread().getName());
            // OPEN_READWRITE without a create flag, so a missing file makes openDatabase throw and
            // enters the retry path.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    Log_Dev.sql.e(OpenDatabaseProcess.class, "openningDatabaseProcess", "BDD corrompue");
                    sendCorruptedDb(dbObj);
                }
            });
            // If the active database already has this path, schema updates and archive checks are
            // skipped; the newly opened handle is what the listener receives.
            if(DatabaseMaster.getInstance().getDatabase() != null && DatabaseMaster.getInstance().getPath().matches(database.getPath())){
                Log_Dev.start.i(getClass(), "openningDatabaseProcess", "MYTEST - La bdd est dèjà chargée");
                // Posted to the main looper so the listener and connector restart run on the UI
                // thread whatever thread opened the database.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Fin du processus d'ouverture de la bdd thread + "+ Thread.currentThread().getName());
                        listener.onDatabaseReady(database);
                        ConnecteurManager.getInstance().restart();
                    }
                });
                return;
            }
            // manageUpdates may hand back another handle, so its result replaces the field before
            // registration.
            database = LMBDatabase.manageUpdates(database);

            DatabaseMaster.getInstance().setActiveDatabase(database);
            AppArchiveManager.ArchiveActionToDo actionToDo = SaveManager.getInstance().checkArchiveActionToDo();
            // An INSERT_ROW action is handled first and the check is repeated once, so the same
            // pass can go on to GENERATE.
            if(actionToDo.getAction() == AppArchiveManager.Action.INSERT_ROW){
                SaveManager.getInstance().manageAction(actionToDo);
                actionToDo = SaveManager.getInstance().checkArchiveActionToDo();
            }

            // Archive generation closes and later reopens the database, so ready is signalled from
            // onArchiveGenerated instead of here.
            if (manageArchive && actionToDo.getAction() == AppArchiveManager.Action.GENERATE){
                Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Une archive doit être généré thread + "+ Thread.currentThread().getName());
                generateArchive((Sauvegardes) actionToDo.getArchive(),progressListener);
            }
            else{
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log_Dev.start.i(OpenDatabaseProcess.class, "openningDatabaseProcess", "Fin du processus d'ouverture de la bdd thread + "+ Thread.currentThread().getName());

                        listener.onDatabaseReady(database);
                        ConnecteurManager.getInstance().restart();
                    }
                });
            }
        } catch (Exception e) {
            // With the initial 3, failures report onFailed(2), then onFailed(1), and the third
            // failure reaches 0 and ends in fatalFail.
            final int finalCount = tryCount - 1;
            Log_Dev.init.e(getClass(), "openningDatabaseProcess", e.getMessage());
            if(finalCount > 0) {
                listener.onFailed(finalCount);
                // Retries run on the main thread after 10 seconds, whatever thread made the first
                // attempt.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The two-argument overload passes no progress listener, so retries report
                        // no archive progress.
                        openningDatabaseProcess(dbPath,finalCount);
                    }
                }, 10*1000);
            }
            else{
                CrashlyticsUtils.recordException(e);
                listener.fatalFail();
                // database holds whatever handle an earlier successful open left, so it is closed
                // only when some open got that far.
                if(database != null){
                    ConnecteurManager.getInstance().stop();
                    database.close();
                }
            }
        }
    }

    /**
     * Archives the handle SQLite flagged as corrupt; success records path and date and sends the
     * archive, and failure stores the error on the save record.
     */
    private void sendCorruptedDb(SQLiteDatabase database){
        final Sauvegardes save = new Sauvegardes(ArchivesTables.ArchiveStatut.archivage, Sauvegardes.SaveType.automatic);
        ArchiveGenerator.generateArchiveFile(save, new SauvegardeGenerator(database), new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public void onSuccess(File f) {
                Log_Dev.sql.i(OpenDatabaseProcess.class, "sendCorruptedDb:onArchiveError", "Succès de l'envoi de la base de donnée");
                save.setPath(f.getPath());
                save.setDate(new Date());

                SaveManager.getInstance().sendArchive(save);
            }

            @Override
            public void onArchiveError(UploadArchiveError e) {
                Log_Dev.sql.e(OpenDatabaseProcess.class, "sendCorruptedDb:onArchiveError", "Impossible d'envoyer la sauvegarde");
                save.setArchiveError(e);
                save.update();
            }

            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                return null;
            }
        });
    }

    /**
     * Connectors are stopped and the database closed before the archive is built from the file, so
     * nothing writes to it meanwhile.
     */
    private void generateArchive(final Sauvegardes save, ArchiveGenerator.ProgressListener progressListener){
        EntrepriseCache.load();
        ConnecteurManager.getInstance().stop();
        database.close();

        Log_Dev.start.d(OpenDatabaseProcess.class, "generateArchive", "Fermeture de la base de donnée");
        ArchiveGenerator.generateArchiveFile(save, new SauvegardeGenerator(), new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public void onSuccess(File f) {
                save.setPath(f.getPath());
                save.setDate(new Date());
                // Success and error both lead to reopening, so a failed archive does not stop the
                // database from opening.
                onArchiveGenerated(save);
            }

            @Override
            public void onArchiveError(UploadArchiveError e) {
                save.setArchiveError(e);
                onArchiveGenerated(save);
            }

            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                return progressListener;
            }
        });
    }

    private void onArchiveGenerated(final Sauvegardes sauvegarde){
        // Reuses the path of the handle closed in generateArchive.
        String dbPath = database.getPath();

        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Log_Dev.sql.e(OpenDatabaseProcess.class, "onArchiveGenerated", "BDD corrompue");
                sendCorruptedDb(dbObj);
            }
        });
        // The reopened handle is registered before sauvegarde.update() runs.
        DatabaseMaster.getInstance().setActiveDatabase(database);
        sauvegarde.update();

        Log_Dev.start.d(OpenDatabaseProcess.class, "onArchiveGenerated", "Fin du processus d'ouverture de la bdd");
        // Unlike the other ready paths, this is not posted to the main looper; it runs on whatever
        // thread the archive generator calls back on.
        listener.onDatabaseReady(database);

        ConnecteurManager.getInstance().restart();
    }

}
