/*
 * Pulls incoming messages from the server when the device is online, stores them, and then updates
 * the sync bookmarks and the app sync mode. work first checks connectivity. When offline, it
 * records whether the gap since the last sync has reached the configured day limit and reports no
 * work. When online, it stamps the sync date and starts a fetch process whose listener handles the
 * reply. On a result, messages are inserted locally, the three last-message ids are saved, and
 * manageSyncState may switch the mode to synchronised. On error the callback fails and the mode is
 * set to blocking.
 */
package fr.zalritia.core.connecteurs.esb2.pull;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBDaemon;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.process.LMBGetMessagesProcess;
import fr.zalritia.core.connecteurs.esb2.push.LMBPushMessagesDaemon;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.json.APIJsonResponseParser;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBGetMessagesDaemon extends LMBDaemon{

    public interface MessagesListener{
        public void onError();
        public void withResult(APIJsonResponseParser parser);
    }

    /**
     * Computed per instance from the runtime class, so a subclass would report its own simple
     * name.
     */
    private final String NAME = this.getClass().getSimpleName();

    /**
     * Synchronized on the daemon instance, so two calls on the same daemon cannot run this setup
     * at the same time.
     */
    @Override
    synchronized protected void work(final RoverCashProfile profile, final WorkCallback workCallback) {
        //Check de la connectivité
        if(!HttpUtils.isConnected()) {
            // Offline: only the day-limit check runs, and zero tells the caller that nothing was
            // fetched.
            manageSynchroDate(false);
            workCallback.worked(0);
            return;
        }
        manageSynchroDate(true);
        LMBGetMessagesDaemon.MessagesListener messagesListener = new MessagesListener() {
            @Override
            public void onError() {
                Log_Dev.edi.d(LMBPushMessagesDaemon.class, "work.onError", "Erreur à la réception des messages");
                workCallback.echec();
                // A failed fetch forces the blocking sync mode, after the callback has been told
                // of the failure.
                MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronising_blocking");
            }

            @Override
            public void withResult(APIJsonResponseParser parser) {
                // A null parser is handled as an empty reply, so the sync state is still evaluated
                // with a count of zero.
                if(parser != null){
                    // Messages are stored before the last ids are saved, so an exception during
                    // insertion leaves the bookmarks unchanged.
                    insertNewMessages(parser.getDatas());
                    manageNewLastIdMessage(parser);
                    manageSyncState(profile, parser.getDatas().size());
                    workCallback.worked(parser.getDatas().size());
                }else{
                    manageSyncState(profile, 0);
                    workCallback.worked(0);
                }
            }
        };
        new LMBGetMessagesProcess(profile, messagesListener).process();
    }

    /**
     * Stores the three last-message ids exactly as the server returned them.
     */
    private void manageNewLastIdMessage(APIJsonResponseParser parser) {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_1, parser.getLast_id_message_1());
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_2, parser.getLast_id_message_2());
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_3, parser.getLast_id_message_3());
    }

    /**
     * Wraps each JSON object in an LMBMessage built with false. With SQLite CONFLICT_IGNORE, a row
     * that conflicts with an existing one is skipped rather than failing the batch.
     */
    private void insertNewMessages(List<JSONObject> datas) {
        List<LMBMessage> messages = new ArrayList<>();
        for(int i = 0 ; i < datas.size() ; i++){
            messages.add(new LMBMessage(datas.get(i), false));
        }
        QueryExecutor.insertList(new ArrayList<>(messages), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Online, it saves the current date using Date.toString. Offline, it parses that saved value
     * back and compares the whole days elapsed with the limit.
     */
    private void manageSynchroDate(boolean connected){
        MappingManager mappingManager = MappingManager.getInstance();
        Date current = Calendar.getInstance().getTime();
        if(connected){
            mappingManager.setVariableValue(RoverCashVariableInstance.SYNCHRO_LAST_DATE, current.toString());
        }else{
            int maxDelayDays = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.SYNCHRO_LIMITE_DAY).intValue();
            // Nombre de jours écoulés depuis la dernière synchro
            if(maxDelayDays > 0 && Math.abs(LMBDateDisplay.StringToDate(mappingManager.getVariableValue(RoverCashVariableInstance.SYNCHRO_LAST_DATE)).getTime() - current.getTime()) / (24L * 60 * 60 * 1000) >= maxDelayDays){
                mappingManager.setVariableValue(RoverCashVariableInstance.SYNCHRO_LIMITE_DAY_REACHED, true);
            }
        }
    }

    /**
     * Acts only while the given profile is still the active one. If messages arrived, the last
     * sync time is refreshed. Otherwise the mode may be promoted to synchronised.
     */
    private void manageSyncState(RoverCashProfile profile,  int messagesCount){
        ProfileHolder profileHolder = ProfileHolder.getInstance();
        RoverCashProfile activeProfile = profileHolder.getActiveProfile();
        if(activeProfile != null && activeProfile.isSameAs(profile)){
            MappingManager mappingManager = MappingManager.getInstance();
            String state = mappingManager.getVariableValue(RoverCashVariableInstance.APP_SYNC_MODE);
            if(messagesCount > 0){
                LMBSynchronisator.getInstance().updateLastTimeSynchro();
            }else{
                long currentTime = System.currentTimeMillis();

                // False when no database is active; otherwise true when no reception row has a
                // statut that is null or different from 1.
                boolean queue_loaded = !DatabaseMaster.getInstance().isActiveDatabaseNull() && (QueryExecutor.getCountOf("esb_reception_queue", "(statut IS NULL OR statut != 1)") <= 0L);
                boolean control_unlocked = LMBSynchronisator.getInstance().canBeUnblocked();

                // The stored state serves as the pattern that the not-blocking value must fully
                // match.
                boolean synchrone_for_receipt_or_closure = "app_sync_mode_synchronising_not_blocking".matches(state);
                // 300000 ms is five minutes; for example, a last update 301 seconds ago counts as
                // expired.
                boolean synchro_last_update_expired = currentTime - LMBSynchronisator.getInstance().getLastTimeSynchroUpdated() > 300000L;

                // Promotes the mode when unblocking is allowed and the mode is not-blocking, or
                // when the queue is drained and no update has happened for five minutes.
                if((control_unlocked && synchrone_for_receipt_or_closure) || (queue_loaded && synchro_last_update_expired)){
                    mappingManager.setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronised");
                }
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ConfigAPK.DaemonConfig.DaemonKey getKey() {
        // Key under which this daemon's configuration is looked up.
        return ConfigAPK.DaemonConfig.DaemonKey.getMessages;
    }

}
