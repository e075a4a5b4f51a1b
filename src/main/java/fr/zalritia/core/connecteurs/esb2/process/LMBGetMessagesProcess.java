/*
 * Fetches new messages from the server with an asynchronous GET on the GMESSV2 web service. A
 * caller builds it with a profile and a listener, then calls process. The request sends the
 * connector id, three last-id cursors read from MappingManager and the configured limit for the
 * getMessages key. The response listener keeps the CANAL_HAS_BEEN_RESETED flag up to date and
 * passes the listener either a parsed result, a null result when parsing fails, or onError when
 * the request fails.
 */
package fr.zalritia.core.connecteurs.esb2.process;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.pull.LMBGetMessagesDaemon;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.APIJsonResponseParser;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Récupère les messages sur LMB
 */

public class LMBGetMessagesProcess {

    /**
     * A failure with this HTTP code is the only case that marks the channel as reset.
     */
    public static final int SPECIAL_LMB_ERROR_CODE = 401;

    private RoverCashProfile profile;
    private LMBGetMessagesDaemon.MessagesListener listener;

    private httpResponseListenerNew mResponseListener = new httpResponseListenerNew() {

        @Override
        public void onFailed(int code, String errorMessage) {
            Log_Dev.edi.w(LMBGetMessagesProcess.class, "process.onFailed", "Echec de récupération des messages code : " + code + " message : " + errorMessage);
            // The flag is set to whether the code equals 401, so any other failure code, such as
            // 500, clears it.
            RoverCashVariableInstance.CANAL_HAS_BEEN_RESETED.set(code == SPECIAL_LMB_ERROR_CODE);
            listener.onError();
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            RoverCashVariable<Boolean> variable = RoverCashVariableInstance.CANAL_HAS_BEEN_RESETED;
            // Any successful response clears the reset flag before the body is parsed.
            variable.set(false);
            JSONObject body = response.body;
            try {
                // A parsing failure still calls withResult, but with null, so the listener must
                // tell a null result apart from onError.
                APIJsonResponseParser result = new APIJsonResponseParser(body);
                Log_Dev.edi.d(LMBGetMessagesProcess.class, "process.onSuccess", "Last id message récupéré : 1 => " + result.getLast_id_message_1()
                        + " 2 => " + result.getLast_id_message_2()
                        + " 3 => " + result.getLast_id_message_3());
                // The info log is written only when messages were received; empty polls just log
                // the cursors at debug level.
                if (result.getDatas().size() > 0) {
                    Log_Dev.edi.i(LMBGetMessagesProcess.class, "process.onSuccess", "Récupération de " + result.getDatas().size() + " messages."
                            + " Body.length : " + (body != null ? body.toString().length() : 0));
                }
                listener.withResult(result);
            } catch (Exception e) {
                Log_Dev.edi.w(LMBGetMessagesProcess.class, "process.onSuccess.Exception", "Echec de parsage des messages " + e.getMessage());
                Log_Dev.edi.d(LMBGetMessagesProcess.class, "process.onSuccess.Exception", "Message : " + (body != null ? body.toString() : ""));
                listener.withResult(null);
            }
        }
    };

    /**
     * Both fields are used only by the response listener, so they must be set before process is
     * called.
     */
    public LMBGetMessagesProcess(RoverCashProfile profile, LMBGetMessagesDaemon.MessagesListener listener) {
        this.profile = profile;
        this.listener = listener;
    }

    public void process() {

        // Every parameter goes through GetterUtil.getString before being sent. Redirects are not
        // followed, and the response is handled in the background, so the listener is not called
        // from this method directly.
        new LMBHttpRequestNew(profile, ApiUtil.PrefixApi.WS, ApiUtil.APIs.GMESSV2.toString(), mResponseListener)
                .addParams("id_connecteur", GetterUtil.getString(profile.getIdCanal()))
                .addParams("last_id_message_1", GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_1)))
                .addParams("last_id_message_2", GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_2)))
                .addParams("last_id_message_3", GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LAST_ID_MESSAGE_3)))
                .addParams("limit", GetterUtil.getString(ConfigAPK.getLimitMessages(ConfigAPK.DaemonConfig.DaemonKey.getMessages)))
                .responseInBackground(true)
                .followRedirects(false)
                .executeGet();
    }
}
