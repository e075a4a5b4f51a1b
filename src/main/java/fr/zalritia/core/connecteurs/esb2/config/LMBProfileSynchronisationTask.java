/*
 * Creates a new LMB profile from activation data and carries it through a chain of asynchronous
 * steps: a server version check, an init call, optional removal of the active profile, creation of
 * the new profile's database, and then synchronisation. Each step is started from the success
 * callback of the step before it. Progress and failures go to one ProfileSynchronisationListener.
 * The fields infos, infoInit and userPreference are set by earlier steps and read by later ones,
 * so the steps only work in this order. The synchronisation itself goes through the abstract
 * launchSynchronisationTask, which start implements by running an LMBSynchronisationTask.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.UserPreferences;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LMBProfileSynchronisationTask {

    private ApiInitTask.ForceInitParam param;
    private Activity activity;
    private NewAppData newAppData;
    private ProfileSynchronisationListener listener;
    private boolean removeCurrentProfile;
    protected JSONObject infoInit;
    protected JSONObject userPreference;
    /**
     * Filled only when the active profile is removed, and read before that profile is cleared. It
     * is restored into the new profile once its database is ready; when it stays null, nothing is
     * restored.
     */
    private HashMap<RoverCashVariable, String> infos;


    /**
     * Wraps the three activation values in a NewAppData and runs an anonymous subclass whose hook
     * starts an LMBSynchronisationTask through startSynchro(), which does not force licence
     * features.
     */
    public static void start(Activity activity, String url, String codeActivation, NewAppData.CODE_APPLICATION codeApplication, ApiInitTask.ForceInitParam param, boolean removeCurrentProfile, ProfileSynchronisationListener listener){
        (new LMBProfileSynchronisationTask(activity, new NewAppData(url, codeActivation, codeApplication), removeCurrentProfile, param, listener) {
            @Override
            protected void launchSynchronisationTask(RoverCashProfile profileCreated, JSONObject infoInit, LMBSynchronisationTask.SynchronisationListener listener) {
                new LMBSynchronisationTask(activity, profileCreated, infoInit, listener).startSynchro();
            }
        }).execute();
    }

    public LMBProfileSynchronisationTask(Activity activity, NewAppData newAppData, boolean removeCurrentProfile, ApiInitTask.ForceInitParam param, ProfileSynchronisationListener listener){
        this.activity = activity;
        this.newAppData = newAppData;
        this.removeCurrentProfile = removeCurrentProfile;
        this.param = param;
        this.listener = listener;
    }

    /**
     * First step: the version check. A server version below LMB_MIN_VERSION_ALLOWED (compareTo <
     * 0) reports incompatibility and stops the chain; an equal or higher version goes on to the
     * init call.
     */
    public void execute() {
        new ApiVersionTask(newAppData.getUrl(), new ApiVersionTask.OnApiVersionExecutedListener() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }

            // The error message is dropped, so the listener receives the same onFailed() as for a
            // failure without a message.
            @Override
            public void onFailed(String errorMessage) {
                listener.onFailed();
            }

            @Override
            public void onVersionReceived(LMBVersionning.Version version) {
                if(version.compareTo(LMBVersionning.LMB_MIN_VERSION_ALLOWED) < 0) {
                    listener.onLMBVersionIncompatible(version, LMBVersionning.LMB_MIN_VERSION_ALLOWED);
                } else {
                    launchApiInit();
                }
            }
        }).execute();
    }

    private void launchApiInit() {
        ApiInitTask.ApiInitListener infosListener = new ApiInitTask.ApiInitListener(){

            @Override
            public void onInitFailed(int errorCode, String message) {
                listener.onInitFailed(errorCode, message);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String urlLMBEntreprise, String codeSoft, String codeMotDePasse, int codeEntreprise, JSONObject infoInit, JSONObject userPreference, CatalogueMode mode) {
                String httpsUrlLMBEntreprise = urlLMBEntreprise.replace("http://", "https://");
                saveEntrepriseInfoBeforeCreate(httpsUrlLMBEntreprise, codeSoft, codeMotDePasse, codeEntreprise, infoInit, userPreference, mode);
            }
        };

        (new ApiInitTask(activity, newAppData, param, infosListener)).execute();
    }


    /**
     * variableToKeep holds values to write into the new profile once its database is ready; here
     * it holds only the catalogue mode received from init.
     */
    private void saveEntrepriseInfoBeforeCreate(final String urlBaseLMB, final String codeSoft, final String codeMotDePasse, final int codeEntreprise, final JSONObject infoInit, final JSONObject userPreference, final CatalogueMode mode) {
        RoverCashProfile actualProfile = ProfileHolder.getInstance().getActiveProfile();

        HashMap<RoverCashVariable, Object> variableToKeep = new HashMap<>();

        variableToKeep.put(RoverCashVariableInstance.CATALOGUE_MODE, mode);

        // Runs only when the caller asked for removal and a profile is active. The profile's infos
        // are read first, before its mapping, database, selection and current document are cleared
        // and the profile itself is removed.
        if(actualProfile != null && removeCurrentProfile){
            infos = actualProfile.getProfileMapInfos();
            //On supprime le profil courant
            MappingManager.getInstance().clearMap();
            LMBDatabase.getInstance().clear(activity, actualProfile);
            ProfileHolder.getInstance().unselectActiveProfile();

            DocHolder.getInstance().clearCurrentDoc();
            //Fin suppression profil courant

            RoverCashProfiles.removeProfile(actualProfile);

        }
        createLMBProfile(urlBaseLMB, codeSoft, codeMotDePasse, codeEntreprise, infoInit, userPreference, variableToKeep);
    }

    protected void removeCurrentDocument() {
        DocHolder.getInstance().clearCurrentDoc();
    }

    /**
     * infoInit is kept in a field because startProfileSynchronisation reads it later, from inside
     * the database callback.
     */
    private void createLMBProfile(final String urlBaseLMB, final String codeSoft, final String codeMotDePasse, final int codeEntreprise, JSONObject infoInit, final JSONObject userPreference, HashMap<RoverCashVariable, Object> variableToAdd){
        this.infoInit = infoInit;
        this.userPreference = userPreference;

        final RoverCashProfile createdProfile = RoverCashProfile.createNewProfile(RoverCashProfile.ProfileTypes.LMB_PROFILE);
        createdProfile.toLMBProfile(urlBaseLMB, newAppData.getCodeActivation(), codeSoft, codeMotDePasse, codeEntreprise);

        // The listener learns about the profile before its database exists.
        listener.onProfileCreated(createdProfile);
        listener.onLoadingDatabase();

        LMBDatabase.createNewEntreprise(activity, createdProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase db) {
                listener.onDatabaseLoaded();
                // Restoring infos, registering preferences and writing the kept variables all
                // happen after the new profile is made active with its database.
                ProfileHolder.getInstance().setProfileActive(activity, createdProfile, db);

                if (infos!=null){
                    createdProfile.restaureProfileInfos(infos);
                }

                if(userPreference != null){
                    UserPreferences.registerNewUserPreferences(userPreference);
                }

                // Each kept variable is erased and then set. For example, the catalogue mode
                // received from init replaces any value already stored for that variable.
                for (Map.Entry<RoverCashVariable, Object> el : variableToAdd.entrySet()) {
                    MappingManager.getInstance().eraseVariableValue(el.getKey());
                    MappingManager.getInstance().setVariableValue(el.getKey(), el.getValue());
                }

                startProfileSynchronisation(createdProfile);
            }

            // On either failure callback, no synchronisation is started; only the listener is
            // told.
            @Override
            public void onFailed(int failStep) {
                listener.onDatabaseOpenningFailed(failStep);
            }

            @Override
            public void fatalFail() {
                listener.onFatalOpenningFail();
            }
        });
    }

    private void startProfileSynchronisation(final RoverCashProfile profileCreated){
        // Refresh stays disabled for the whole synchronisation and is turned back on only in
        // onSyncFinished.
        SystemRefreshManager.getInstance().enable(false);

        final LMBSynchronisationTask.SynchronisationListener listSynchro =  new LMBSynchronisationTask.SynchronisationListener(){

            @Override
            public void onWrongProfile() {
                // A profile that cannot be synchronised is reported as an init failure with code 0
                // and a null message.
                listener.onInitFailed(0, null);
            }

            @Override
            public void manageSyncValues(int progress) {
                listener.manageSyncValues(progress);
            }

            @Override
            public void manageReceivedValues(int progress) {
                listener.manageReceivedValues(progress);
            }

            @Override
            public void onSyncFinished() {
                SystemRefreshManager.getInstance().enable(true);
                ListFavorisHolder.resetInstance();
                ArticleComposition.rewordCompoOnError();
                Log_Dev.general.i(LMBProfileSynchronisationTask.class, "startProfileSynchronisation#onSyncFinished",
                        "Fin de la synchro");
                listener.onSyncFinished();
            }

        };

        launchSynchronisationTask(profileCreated, infoInit, listSynchro);
    }

    /**
     * Must start the synchronisation of the created profile with the stored infoInit and relay its
     * events to the given listener.
     */
    protected abstract void launchSynchronisationTask(RoverCashProfile profileCreated, JSONObject infoInit, LMBSynchronisationTask.SynchronisationListener listener);

    public interface ProfileSynchronisationListener{
        void onFailed();

        void onPreExecute();

        void onInitFailed(int errorCode, String message);

        void onProfileCreated(RoverCashProfile createdProfile);

        void onLoadingDatabase();

        void onDatabaseLoaded();

        void onDatabaseOpenningFailed(int failStep);

        void onFatalOpenningFail();

        void manageSyncValues(int progress);

        void manageReceivedValues(int progress);

        void onSyncFinished();

        void onLMBVersionIncompatible(LMBVersionning.Version version, LMBVersionning.Version min_version_allowed);
    }

}
