/*
 * Starts catalogue synchronisation jobs from an EDI JSON message and reports when each one ends.
 * launchSynchroComplete first feeds progress totals to LMBSynchronisator from every file's "datas"
 * entries. It then starts one fresh instance per entry of "files", each wrapped in
 * LockableObject.start and releasing its lock from the end callback. Each instance reads the zip
 * URL and verification array, clears the SYNCHRO_ESCLAVE_FINISH variable and hands the work to
 * ProcessSynchroCatalogueNew. Its listener routes success and failure to end(), which sets the
 * variable back, records the sync time and runs the stored callback, with a main-thread
 * RCCore.checkLMBState posted after each flag change.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.RCCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBCatalogueEsclaveEvent {

    public static final String KEY_ZIP_FILE = "filename";
    private static final String KEY_DATAS = "datas";
    /**
     * Callback run by end(); it is set only in launchSynchro, so end() expects that entry point to
     * have been used first.
     */
    private Runnable onEnd;

    public void launchSynchro(JSONObject jsonData, Runnable onEnd) {
        this.onEnd = onEnd;
        processSynchroNew(jsonData);
    }

    public void launchSynchroComplete(JSONObject jsonData) {
        try {
            JSONArray fichiersGlobaux = jsonData.getJSONArray("files");
            // The first total passed is the number of files in the message.
            LMBSynchronisator.getInstance().injectMaxValues(fichiersGlobaux.length());
            try {
                int incrementMax = 0;
                for (int i = 0; i < fichiersGlobaux.length(); i++) {
                    JSONArray datasVerification = Utils.JSONUtils.getJSONArray(Utils.JSONUtils.getJSONObject(fichiersGlobaux, i), KEY_DATAS);
                    for(int j = 0; j < datasVerification.length(); j++){
                        JSONObject data = Utils.JSONUtils.getJSONObject(datasVerification, j);
                        String table = Utils.JSONUtils.getString(data, ProcessSynchroCatalogueNew.KEY_TABLE);
                        // Each table counts its element count minus one, with a missing count
                        // defaulting to 1 so it contributes zero; for nbr_elements 500 the table
                        // gets 499 and incrementMax grows by 499.
                        int incrementTable = Utils.JSONUtils.getInt(data, ProcessSynchroCatalogueNew.KEY_NBR_ELEMENT, 1) - 1;
                        LMBSynchronisator.getInstance().injectMaxValues(table, incrementTable);
                        incrementMax += incrementTable;
                    }
                }
                // The summed extra is passed only when positive, so a message whose tables hold at
                // most one element each skips this call.
                if(incrementMax > 0){
                    LMBSynchronisator.getInstance().injectMaxValues(incrementMax);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            for (int i = 0; i < fichiersGlobaux.length(); i++) {
                JSONObject json = fichiersGlobaux.getJSONObject(i);
                // Each file gets its own instance so its onEnd is not overwritten by another
                // file's; the lock handed in is released only once that file's job reaches end().
                LockableObject.start((lock) -> {
                    new LMBCatalogueEsclaveEvent().launchSynchro(json, new Runnable() {
                        @Override
                        public void run() {
                            lock.release();
                        }
                    });
                });
            }

        } catch (JSONException e) {
            Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "launchSynchroComplete", "Erreur dans le json : " + jsonData.toString());
            Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "launchSynchroComplete", "Erreur dans le json : " + e.getMessage());
        }
    }

    private void processSynchroNew(JSONObject jsonData) {
        try {
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.SYNCHRO_ESCLAVE_FINISH, false);
            // Posting to the main looper makes checkLMBState run on the UI thread whatever thread
            // called this.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(RCCore::checkLMBState);
            String zipFileURL = jsonData.getString(KEY_ZIP_FILE);
            JSONArray datasVerification = jsonData.getJSONArray(KEY_DATAS);
            if (zipFileURL != null && datasVerification != null) {
                ProcessSynchroCatalogueNew synchro = new ProcessSynchroCatalogueNew(zipFileURL, datasVerification, synchoCatalogueNewListener);
                synchro.downloadDb();
            } else {
                Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "processSynchroNew", "Erreur dans le json : " + jsonData.toString());
                Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "processSynchroNew", "Erreur dans le json : Il manque des donnees");
                // Calling end() on bad input still sets the finish flag and runs onEnd, so the
                // caller's lock is released.
                end();
            }
        } catch (JSONException e) {
            Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "processSynchroNew", "Erreur dans le json : " + jsonData.toString());
            Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "processSynchroNew", "Erreur dans le json : " + e.getMessage());
            end();
        }
    }

    private ProcessSynchroCatalogueNew.SynchoCatalogueNewListener synchoCatalogueNewListener = new ProcessSynchroCatalogueNew.SynchoCatalogueNewListener() {
        // Intermediate errors such as a download retry or a skipped table are ignored here; only
        // onFailed and onSuccess finish the job.
        @Override
        public void onError(String message) {}

        @Override
        public void onFailed(String message) {
            end();
            Log_Dev.edi.i(LMBCatalogueEsclaveEvent.class, "synchoCatalogueNewListener.onFailed", "Synchronisation/Update du catalogue en déploiement accéléré échouée, message : " + message);
        }

        @Override
        public void onSuccess() {
            end();
            Log_Dev.edi.i(LMBCatalogueEsclaveEvent.class, "synchoCatalogueNewListener.onSuccess", "Synchronisation/Update du catalogue en déploiement accéléré réussie");
        }
    };

    /**
     * The flag is set to true and the sync time updated before the state check is posted and
     * before onEnd releases the caller.
     */
    private void end(){
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.SYNCHRO_ESCLAVE_FINISH, true);
        LMBSynchronisator.getInstance().updateLastTimeSynchro();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(RCCore::checkLMBState);
        onEnd.run();
    }
}
