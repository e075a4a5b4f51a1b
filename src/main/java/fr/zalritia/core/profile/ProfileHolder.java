/*
 * Holds the single active profile for the process and drives its activation. Activation marks the
 * profile active in the stored profile list, opens its database, runs common migrations and
 * replays pending catalogue updates. It then runs archive checks, loads modules and requests a
 * licence before reporting success through ProfileLoaderListener. The activeProfile field and
 * DatabaseMaster's active database are the shared state read by the static accessors. Because the
 * chain is asynchronous, listener.onSucced is the signal that the profile and its database are
 * usable. The two overloads that take an SQLiteDatabase skip that chain and install an already
 * opened database directly.
 */
package fr.zalritia.core.profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.R;
import fr.zalritia.core.account.LMBGetLicenceTask;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchiveNFManager;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.OpenDatabaseProcess;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.LogSendingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.GetAllModules;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.process.animationMarketing.SynchronisationLockResult;
import fr.zalritia.core.utils.Queuer;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ProfileHolder permet de gérer le profil actif
 */
public class ProfileHolder {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * share one holder.
     */
    private static ProfileHolder INSTANCE = null;

    /**
     * Null until a profile is loaded, and again after unselectActiveProfile. It is set before
     * loadDatabase runs because the open and migration callbacks read it.
     */
    private RoverCashProfile activeProfile;

    public synchronized static ProfileHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProfileHolder();
        }
        return INSTANCE;
    }

    public interface ProfileLoaderListener {
        /**
         * Lancé une fois que la db est ouverte et que l'execution by version a été executé
         */
        void onSucced();
        void onPreExecute();
        void onDatabaseOpeningFailed(int db_error);
        void message(String msg);
        void achivementPercent(int percent);
        void onUpdateStarting();
        void onFatalOpeningFail();
    }

    public static RoverCashProfile getActive() {
        return getInstance().getActiveProfile();
    }

    /**
     * Returns false when no profile is active, so callers need no null check; isActiveProfileDemo
     * behaves the same way.
     */
    public static boolean isActiveProfileLMB(){
        RoverCashProfile active = ProfileHolder.getActive();
        return !(null == active) && active.isLMBProfile();
    }

    public RoverCashProfile getActiveProfile() {
        return activeProfile;
    }

    public static boolean isActiveProfileDemo() {
        RoverCashProfile active = ProfileHolder.getActive();
        return !(null == active) && active.isDemo();
    }

    /**
     * Installs an already opened database without the open, migration and start-task chain. The
     * profile and the database are both set before onProfileLaunched, so initialisation sees both,
     * and the profile data is saved last.
     */
    public void setProfileActive(Context context, RoverCashProfile activeProfile, SQLiteDatabase bdd) {
        this.activeProfile = activeProfile;
        DatabaseMaster.getInstance().setActiveDatabase(bdd);
        ApplicationInitializer.getInstance().onProfileLaunched(context, this.activeProfile);
        this.activeProfile.saveDatas();
    }

    /**
     * Works like the database overload above, but first forces the stored version string before
     * onProfileLaunched runs; for example, 2.5f becomes "2.5".
     */
    public void setProfileActiveForTest(Context context, RoverCashProfile activeProfile, SQLiteDatabase bdd, float comparableVersion) {
        this.activeProfile = activeProfile;
        DatabaseMaster.getInstance().setActiveDatabase(bdd);
        LMBVersionning.setVersion(String.valueOf(comparableVersion));
        ApplicationInitializer.getInstance().onProfileLaunched(context, this.activeProfile);
        this.activeProfile.saveDatas();
    }

    /**
     * Activation is asynchronous and every outcome goes through listener. Success is reported only
     * after loadDatabase and the start tasks complete.
     */
    public void setProfileActive(Context context, RoverCashProfile activeProfile, final ProfileLoaderListener listener) {

        // Reactivating the profile already held, matched by its dbid, skips everything and reports
        // success at once.
        if (this.activeProfile != null && this.activeProfile.getDbid().matches(activeProfile.getDbid())) {
                listener.onSucced();
            return;
        }

        listener.onPreExecute();
        List<RoverCashProfile> all = RoverCashProfiles.getAllProfiles(true);
        for (RoverCashProfile roverCashProfile : all) {
            // Sets the active flag on the stored profiles that are isSameAs the requested one and
            // clears it on all the others.
            roverCashProfile.setActive(roverCashProfile.isSameAs(activeProfile));
        }
        try {
            // Mappings and the entreprise and user caches belong to the previous profile and are
            // dropped. A NullPointerException from any of them is swallowed so the switch
            // continues, but the invalidations after the one that threw are skipped.
            MappingManager.getInstance().clearMap();
            EntrepriseCache.invalidateForAllProfiles();
            UserCache.getCache().invalidate();
        }catch (NullPointerException e) {
            e.getMessage();
        }
        RoverCashProfiles.saveProfiles(all);

        // Set before loadDatabase because OpenDatabaseProcess and the later callbacks read
        // activeProfile.
        this.activeProfile = activeProfile;


        loadDatabase(context, listener);
    }

    private void loadDatabase(final Context c, final ProfileLoaderListener listener) {
        loadDatabase(c, null, listener);
    }
    /**
     * archiveProggressListener may be null, as when called from the two-argument overload; it is
     * only passed on to open.
     */
    private void loadDatabase(final Context c, final ArchiveGenerator.ProgressListener archiveProggressListener, final ProfileLoaderListener listener) {
        Log_Dev.start.d(ProfileHolder.class, "loadDatabase", "Appel de loadDatabase");
        new OpenDatabaseProcess(c, activeProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(final SQLiteDatabase openOrCreateDatabase) {
                // On success the listener is first told that an update is starting. Common
                // migrations run next, and only after they finish are profile data loaded and the
                // start tasks chained.
                listener.onUpdateStarting();
                listener.message("Mise à jours en cours, veuillez patientez");
                MigrationManager.executeCommons(new Runnable() {
                    @Override
                    public void run() {
                        activeProfile.loadProfileDatas(c);
                        executeStartingTasks(c, listener);
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                // Posting to the main looper lets the Toast show from whatever thread calls
                // onFailed. The listener itself is called directly on that thread.
                new Handler(Looper.getMainLooper()).post( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(c, R.string.fail_load_db, Toast.LENGTH_LONG).show();
                    }
                });
                listener.onDatabaseOpeningFailed(code);
            }

            @Override
            public void fatalFail() {
                listener.onFatalOpeningFail();
            }
        }).open(archiveProggressListener);
    }

    private void executeStartingTasks(final Context context, final ProfileLoaderListener listener) {

        // Pending catalogue updates are processed first; realstartingtask runs only after they
        // have finished.
        manageSynchroCatalogue(new Runnable() {
            @Override
            public void run() {
                realstartingtask(context, listener);
            }
        });
    }

    private void realstartingtask(final Context context, final ProfileLoaderListener listener) {
        ApplicationInitializer.getInstance().onProfileLaunched(context, activeProfile);
        // The legal archive check runs only when Legislation is active, and both archive checks
        // come before modules and the licence are fetched.
        if (Legislation.isActive()) {
            ArchiveNFManager.getInstance().checkArchive();
        }
        SaveManager.getInstance().checkArchive();
        new GetAllModules<>().execute(new Runnable() {
            @Override
            public void run() {
                new LMBGetLicenceTask(new LMBGetLicenceTask.GetLicenceListener() {
                    // retry starts at 5, but the replacement task's listener calls finish on both
                    // success and failure. So after a failed first request, one new task is built
                    // and success is then reported whatever its result.
                    private int retry = 5;

                    @Override
                    public void onSuccess() {
                        finish(listener);
                    }

                    @Override
                    public void onFailed() {
                        if(retry > 0){
                            retry--;
                            new LMBGetLicenceTask(new LMBGetLicenceTask.GetLicenceListener(){

                                @Override
                                public void onSuccess() {
                                    finish(listener);
                                }

                                @Override
                                public void onFailed() {
                                    finish(listener);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void manageSynchroCatalogue(Runnable runnable){
        // Rows with statut 0 are catalogue updates that were received but not yet applied; each
        // row is set to 1 once its synchro ends.
        final List<HashMap<String, Object>> result = QueryExecutor.rawSelect("SELECT * FROM esb_reception_queue WHERE ref_msg_type = 'catalogue_esclave.update_catalogue' AND statut = 0");
        // With nothing pending, the continuation runs straight away on the calling thread;
        // otherwise it runs later on the main thread.
        if(result.isEmpty()) runnable.run();
        else{
            // The replay runs on a worker thread because each message is waited for in turn. For
            // example, with three pending rows the loop posts three lock/unlock pairs to the UI
            // and only then posts the runnable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Map map : result) {
                        LMBMessage msg = LMBMessage.mapToMessage(map);
                        // While this message synchronises, a SYNCHRO_LOCK message carrying true is
                        // posted and log sending is stopped. The completion callback below undoes
                        // both.
                        Message activity_msg = Message.obtain(
                                new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK,
                                new SynchronisationLockResult(true)
                        );

                        RoverCashMessageService.getInstance().post(activity_msg);
                        LogSendingProcess.getInstance().stop();

                        // Traite chaque message en attendant la fin de sa synchro avant de passer au suivant
                        LockableObject.start(new LockableObject.ILocked() {

                            @Override
                            public void run(LockableObject lockTask) {
                                new LMBCatalogueEsclaveEvent().launchSynchro(msg.getMessage(), new Runnable() {
                                    @Override
                                    public void run() {
                                        Message activity_msg = Message.obtain(
                                                new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK,
                                                new SynchronisationLockResult(false)
                                        );

                                        RoverCashMessageService.getInstance().post(activity_msg);
                                        LogSendingProcess.getInstance().start();

                                        msg.setTraited(true);

                                        // Marking the row as processed keeps it out of the statut
                                        // 0 query above on later starts. The message id is
                                        // concatenated directly into the SQL.
                                        QueryExecutor.rawQuery("UPDATE esb_reception_queue SET statut = 1 WHERE id = " + msg.getId_message());
                                        Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + msg.getEventName());
                                        lockTask.release();
                                    }
                                });
                            }
                        });
                    }

                    // Posted to the main looper so the start tasks continue on the UI thread
                    // rather than on this worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Queuer is initialised before success is reported, so listeners can rely on it.
     */
    private void finish(final ProfileLoaderListener listener) {
        Queuer.init();
        listener.onSucced();
    }

    /**
     * Clears the active flag on every stored profile and stops the connectors. It then drops the
     * held profile and database, so getActive returns null afterwards.
     */
    public void unselectActiveProfile() {
        List<RoverCashProfile> profiles = RoverCashProfiles.getAllProfiles(true);
        for (RoverCashProfile profile : profiles) {
            profile.setActive(false);
        }
        RoverCashProfiles.saveProfiles(profiles);

        ConnecteurManager.getInstance().stop();
        activeProfile = null;
        DatabaseMaster.getInstance().setActiveDatabase(null);
    }


    /*
    Recup depuis le stockage si un profile était actif, s'il ne l'est pas, activer le premier profile disponible
         */
    public void loadActiveProfile(final Context context, final ProfileLoaderListener listener) {
        loadActiveProfile(context, null, listener);
    }
    /**
     * Handles three cases. If a profile is already held, it reports success at once and then
     * restarts the daemon manager. Otherwise it loads a stored profile flagged as active, or else
     * activates the first profile from getAllProfiles(false). With no profiles at all, the
     * listener gets no callback.
     */
    public void loadActiveProfile(final Context context, final ArchiveGenerator.ProgressListener archiveProggressListener, final ProfileLoaderListener listener) {
        if (activeProfile != null) {
            listener.onSucced();

            LMBDaemonManager.getInstance().restart();
        } else {
            List<RoverCashProfile> profiles = RoverCashProfiles.getAllProfiles(true);
            for (RoverCashProfile profile : profiles) {
                if(profile.isActive()){
                    // The stored flag is already set, so the setProfileActive bookkeeping is
                    // skipped. Only the database is opened, with the archive progress listener
                    // passed through.
                    this.activeProfile = profile;
                    loadDatabase(context, archiveProggressListener, listener);
                    return;
                }
            }

            profiles = RoverCashProfiles.getAllProfiles(false);
            if (profiles.size() > 0) {
                // Goes through setProfileActive, which flags and saves this profile so the next
                // start finds it marked as active.
                setProfileActive(context, profiles.get(0), listener);
            }

        }

    }
}
