/*
 * Sends locally queued events to the server and marks them as sent. work loads a JSON array of
 * events together with the ids of their queue rows, and stops with zero when either is empty.
 * Otherwise it starts a send process with a listener. On success the rows get a send date and the
 * id count is reported. On refusal or error the app sync mode is set to blocking.
 */
package fr.zalritia.core.connecteurs.esb2.push;

import android.util.Pair;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBDaemon;
import fr.zalritia.core.connecteurs.esb2.process.LMBLoadNewEventsProcess;
import fr.zalritia.core.connecteurs.esb2.process.LMBSendEventsProcess;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class LMBPushMessagesDaemon extends LMBDaemon {

    public interface MessagesListener<Type>{
        public void onError();
        public void withResult(Type messages);
    }

    private final String NAME = this.getClass().getSimpleName();

    @Override
    synchronized protected void work(final RoverCashProfile profile, final WorkCallback workCallback) {

        final Pair<JSONArray, List<Long>> result = new LMBLoadNewEventsProcess().process();

        final JSONArray messages = result.first;
        final List<Long> clones_keys = result.second;

        // Both the payload and the row ids must be non-empty; otherwise zero is reported without
        // any network call.
        if (messages.length() == 0 || clones_keys.size() == 0){
            workCallback.worked(0);
            return;
        }

        MessagesListener<Boolean> messagesListener = new MessagesListener<Boolean>() {
            @Override
            public void onError() {
                Log_Dev.edi.d(LMBPushMessagesDaemon.class, "work.onError", "Erreur à l'envoit des messages");
                workCallback.echec();
                MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronising_blocking");
            }

            @Override
            public void withResult(Boolean status) {
                if(status){
                    Log_Dev.edi.d(LMBPushMessagesDaemon.class, "work.withResult", messages.length()+" messages envoyé à LMB");
                    flagMessages(clones_keys);
                    // The count reported is the number of row ids, which can differ from
                    // messages.length().
                    workCallback.worked(clones_keys.size());
                }else{
                    Log_Dev.edi.w(LMBPushMessagesDaemon.class, "work.withResult", "Messages non envoyés à LMB");
                    // A refusal leaves date_envoi untouched and reports zero, like an error, but
                    // does not call echec.
                    workCallback.worked(0);
                    MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronising_blocking");
                }
            }
        };
        new LMBSendEventsProcess(profile, messagesListener).process(messages);
        // Logs the full payload after the send process has been started.
        Log_Dev.edi.i(LMBPushMessagesDaemon.class, "work", messages.toString());
    }

    /**
     * Builds one UPDATE that sets date_envoi to the current time, formatted for requests, on every
     * listed id. For example, ids [4, 7] give "where id in (4,7)". The ids are Long values, so the
     * list holds numbers only.
     */
    private void flagMessages(List<Long> realKeys){
        QueryExecutor.rawQuery("update esb_emission_queue " +
                "set date_envoi = '"+ LMBDateFormatters.getFormatterForRequest().format(new Date())+"' " +
                "where id in ("+ StringUtils.join( realKeys, "," )+")");
    }



    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ConfigAPK.DaemonConfig.DaemonKey getKey() {
        return ConfigAPK.DaemonConfig.DaemonKey.pushMessages;
    }
}
