/*
 * Sends a batch of events to the server with an asynchronous POST on the PUSHMESSV2 web service. A
 * caller builds it with a profile and a listener, then calls process with a JSON array of
 * messages. The body carries that array under messages, plus the connector id. Only an HTTP 201
 * response counts as success and reaches withResult(true); every other outcome calls onError.
 */
package fr.zalritia.core.connecteurs.esb2.process;

import fr.zalritia.core.connecteurs.esb2.push.LMBPushMessagesDaemon;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permet d'envoyer les évènements vers LMb
 */

public class LMBSendEventsProcess {


    private RoverCashProfile profile;
    private LMBPushMessagesDaemon.MessagesListener<Boolean> listener;

    private httpResponseListenerNew mResponseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int code, String errorMessage) {
            Log_Dev.edi.w(LMBSendEventsProcess.class, "onFailed", "Echec d'envoit des messages vers LMB code " + code + " message " + errorMessage);
            listener.onError();
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            // Registering 201 as an accepted code lets it reach onSuccess. Any other code arriving
            // here, such as 200, is still treated as an error.
            if (response.code == 201) {
                listener.withResult(true);
            } else {
                Log_Dev.edi.w(LMBSendEventsProcess.class, "onFailed", "Echec d'envoit des messages vers LMB code " + response.code);
                listener.onError();
            }
        }
    };

    public LMBSendEventsProcess(RoverCashProfile profile, LMBPushMessagesDaemon.MessagesListener<Boolean> listener) {
        this.profile = profile;
        this.listener = listener;
    }

    public void process(JSONArray jsonArray) {

        JSONObject params = new JSONObject();

        // If building the body fails, the error is only logged and the request is still sent with
        // whatever fields were added.
        try {
            params.put("messages", jsonArray);
            params.put("id_connecteur", profile.getIdCanal());
        } catch (JSONException je) {
            Log_Dev.edi.w(LMBSendEventsProcess.class, "process", "Impossible de générer le message à envoyer à LMB : " + je.getMessage());
            je.printStackTrace();
        }

        // The response is handled in the background and redirects are not followed, so the
        // listener is called later and not from within process.
        new LMBHttpRequestNew(profile, ApiUtil.PrefixApi.WS, ApiUtil.APIs.PUSHMESSV2.toString(), mResponseListener)
                .addAcceptedSuccessCode(201)
                .responseInBackground(true)
                .followRedirects(false)
                .executePost(params.toString(), false);
    }
}
