/*
 * Builds the next batch of events to send to the server from rows of esb_emission_queue whose
 * date_envoi is null or empty, capped by the configured limit for pushMessages. Each row becomes
 * an object with type_message, id_message and contenu in a JSON array. The row ids are collected
 * in a parallel list in the same order. Both are returned as a pair, and an empty pair is returned
 * when nothing is pending.
 */
package fr.zalritia.core.connecteurs.esb2.process;

import android.util.Pair;

import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Récupère la liste des évènements à envoyer en base
 */
public class LMBLoadNewEventsProcess {

    public Pair<JSONArray, List<Long>> process() {
        String query = "SELECT id, message, ref_msg_type FROM esb_emission_queue" +
                " WHERE date_envoi IS NULL OR date_envoi = \"\"" +
                " LIMIT " + ConfigAPK.getLimitMessages(ConfigAPK.DaemonConfig.DaemonKey.pushMessages);
        List<HashMap<String, Object>> events = QueryExecutor.rawSelect(query);
        if (events != null && !events.isEmpty()) {
            // The id at index i matches the object at index i of the array, since both are
            // appended together only after the object is built.
            List<Long> id_messages = new ArrayList<>(events.size());
            JSONArray jsonArray = new JSONArrayParcelable();
            for (HashMap<String, Object> map : events) {
                try {
                    JSONObject message = GetterUtil.getJson(map, "message");
                    String typeMessage = GetterUtil.getString(map, "ref_msg_type");

                    Long idMessage = GetterUtil.getLong(map, "id");
                    // A JSONException skips this row only, and neither the object nor its id is
                    // added, which keeps the two lists aligned.
                    try {
                        JSONObject messageToSend = new JSONObject();
                        messageToSend.put("type_message", typeMessage);
                        messageToSend.put("id_message", idMessage);
                        messageToSend.put("contenu", message);

                        jsonArray.put(messageToSend);
                        id_messages.add(idMessage);
                    } catch (JSONException je) {
                        Log_Dev.edi.e(LMBLoadNewEventsProcess.class, "process", "Impossible de créer le message : " + message + " /// " + je.getMessage());
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    Log_Dev.edi.e(LMBLoadNewEventsProcess.class, "process", "OUT OF MEMORY, nbr de message : " + events.size() + " /// " + outOfMemoryError.getMessage());
                    break;
                }
            }
            // Clearing the row maps releases their data before the batch is handed back.
            events.clear();
            return new Pair<>(jsonArray, id_messages);
        }
        // Callers always get non-null, possibly empty, collections.
        return new Pair<>(new JSONArrayParcelable(), new ArrayList<Long>());
    }

}
