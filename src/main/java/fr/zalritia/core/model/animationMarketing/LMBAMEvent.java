/*
 * Sends and receives updates of marketing-animation conditions. notifyAmConditionUpdate posts a
 * condition uuid and its parameters to the web service named by an AMEvent. If that call fails, it
 * queues the same body as a custom event through ConnecteurManager under the AMEvent's event name.
 * manageAmConditionUpdate takes such parameters, resolves the uuid to a condition id and a
 * condition type in the local database, and hands them to the matching AMConditionsEnum handler.
 */
package fr.zalritia.core.model.animationMarketing;

import android.database.DatabaseUtils;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBAMEvent {

    private static final String UUID_AM_CONDITION = "uuid_am_condition";
    private static final String PARAMS = "params";

    public static void notifyAmConditionUpdate(AMEvent amEvent, String uuid_am_condition, JSONObject params) {

        // The failure callback rebuilds the queued event from this same body. If a put throws
        // JSONException, the stack trace is printed and no request is sent.
        final JSONObject body = new JSONObject();
        try {
            body.put(UUID_AM_CONDITION, uuid_am_condition);
            body.put(PARAMS, params);

            final LMBHttpRequestNew ar = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, amEvent.ws, new httpResponseListenerNew() {

                @Override
                public void onFailed(int code, String message) {
                    Log_Dev.client.d(LMBAMEvent.class, "notifyAmConditionUpdate.onFailed", "Echec de l'appel de l'api " + amEvent.ws + " code " + code + " message " + message);
                    // On failure the update is kept by queuing it as a CUSTOM event. Its params
                    // and EDI map are both the body converted to a map, with reference type 0 and
                    // no reference.
                    ConnecteurManager.queueIn(new LMBEventMaker() {
                        @Override
                        public String getEvtModelName() {
                            return amEvent.eventName;
                        }

                        @Override
                        public Map<String, Object> getParams() {
                            return JsonUtils.jsonToMap(body);
                        }

                        @Override
                        public Map<String, Object> getMapForEDI() {
                            return getParams();
                        }

                        @Override
                        public int getIdRefType() {
                            return 0;
                        }

                        @Override
                        public String getRefLmb() {
                            return null;
                        }

                    }, LMBEvent.Type.CUSTOM);
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    Log_Dev.client.d(LMBAMEvent.class, "notifyAmConditionUpdate.onSuccess", "Retour de l'appel de l'api " + amEvent.ws + " : " +  response.string);
                }
            });
            ar.executePost(body.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void manageAmConditionUpdate(JSONObject params) {
        String uuid_condition = GetterUtil.getString(params, UUID_AM_CONDITION);

        // sqlEscapeString quotes and escapes the uuid before it is inlined. The type reference and
        // the condition id come from two separate queries on the same uuid.
        String sqlConditionType = "SELECT amct.ref_am_condition_type" +
                " FROM am_conditions_types amct" +
                " JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type" +
                " AND amc.uuid = " + DatabaseUtils.sqlEscapeString(uuid_condition);
        String refConditionType = QueryExecutor.rawSelectValue(sqlConditionType);

        Long id_am_condition = QueryExecutor.rawSelectLong(
                "SELECT id_am_condition" +
                        " FROM am_conditions" +
                        " WHERE uuid = " + DatabaseUtils.sqlEscapeString(uuid_condition)
        );

        // A missing or unknown type reference makes valueOf throw. That exception, and any error
        // from the handler, is swallowed, so the update is silently dropped.
        try {
            AMConditionsEnum amConditionsEnum = AMConditionsEnum.valueOf(refConditionType);
            amConditionsEnum.conditionsCheck.manageConditionEvent(id_am_condition, params);
        } catch (Exception ignored) {}
    }

    /**
     * COMPTEUR_INDIVIDUEL and COMPTEUR call the same UPDATE_COMPTEUR service. They differ only in
     * the event name used when a failed call is queued.
     */
    public enum AMEvent {
        COMPTEUR_INDIVIDUEL(ApiUtil.APIs.UPDATE_COMPTEUR.toString(), "update_am_compteur_individuel"),
        COMPTEUR(ApiUtil.APIs.UPDATE_COMPTEUR.toString(), "update_am_compteur"),
        LISTE(ApiUtil.APIs.UPDATE_LISTE.toString(), "update_am_liste");

        String ws;
        String eventName;

        AMEvent(String ws, String eventName) {
            this.ws = ws;
            this.eventName = eventName;
        }
    }
}
