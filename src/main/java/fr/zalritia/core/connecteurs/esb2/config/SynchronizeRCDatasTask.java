/*
 * Chains three steps: checking the server API version, running the init, then starting
 * RCSynchronisationTask on the safe thread pool. Each step is launched only from the previous
 * step's success callback, and failures and progress are forwarded to the OnSynchronizeToLMB
 * listener.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.app.Activity;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.profile.ProfileHolder;

import org.json.JSONObject;

public class SynchronizeRCDatasTask {

    private static final LMBVersionning.Version LMB_MIN_VERSION = new LMBVersionning.Version("7.636");

    private Activity activity;
    private NewAppData newAppData;
    protected OnSynchronizeToLMB listener;

    public SynchronizeRCDatasTask(Activity activity, NewAppData newAppData, OnSynchronizeToLMB listener) {
        this.activity = activity;
        this.newAppData = newAppData;
        this.listener = listener;
    }

    public void execute(){
        new ApiVersionTask(newAppData.getUrl(), new ApiVersionTask.OnApiVersionExecutedListener() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onFailed() {
                listener.onInitFailed();
            }

            @Override
            public void onFailed(String tpeResult) {
                listener.onInitFailed(tpeResult);
            }

            @Override
            public void onVersionReceived(LMBVersionning.Version currentLmbVersion) {
                // A version below LMBVersionning.LMB_MIN_VERSION_ALLOWED reports the
                // incompatibility and stops the chain, so the init never runs.
                if( currentLmbVersion.isLessThan(LMBVersionning.LMB_MIN_VERSION_ALLOWED, true)){
                    listener.onLMBVersionIncompatible(currentLmbVersion, LMBVersionning.LMB_MIN_VERSION_ALLOWED);
                }else{
                    launchInit();
                }
            }
        }).execute();
    }

    private void launchInit(){
        new ApiInitTask(activity, newAppData, true, ApiInitTask.ForceInitParam.NO_PARAM, new ApiInitTask.ApiInitListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onInitFailed(int noValidProfile, String result) {
                listener.onInitFailed(result);
            }

            @Override
            public void onSuccess(String name, String link, String login, int port, JSONObject response, JSONObject initObject, CatalogueMode catalogueMode) {
                // The active profile is converted and saved, and the catalogue mode is stored,
                // before synchronisation starts.
                ProfileHolder.getInstance().getActiveProfile().toLMBProfile(name, newAppData.getCodeActivation(), link, login, port);
                ProfileHolder.getInstance().getActiveProfile().saveDatas();

                RoverCashVariableInstance.CATALOGUE_MODE.set(catalogueMode);

                startSynchronisation();
            }
        }).execute();
    }

    /**
     * Overridable by subclasses. onStarting fires only after RCSynchronisationTask has queued all
     * tables and started the photo senders.
     */
    protected void startSynchronisation() {
        new RCSynchronisationTask(new RCSynchronisationTask.OnDataSendingTask() {
            @Override
            public void onSuccess() {
                listener.onStarting();
            }
        }).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }


    public interface OnSynchronizeToLMB {
        void onPreExecute();
        /**
         * The no-argument form is used for a version-step failure without detail; the String form
         * carries either the version step's result or the init failure result.
         */
        void onInitFailed();
        void onInitFailed(String result);
        void onLMBVersionIncompatible(LMBVersionning.Version currentLmbVersion, LMBVersionning.Version minVersion);
        void onStarting();
    }

}
