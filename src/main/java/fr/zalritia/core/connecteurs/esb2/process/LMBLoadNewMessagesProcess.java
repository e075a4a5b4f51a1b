/*
 * Loads received messages whose statut is null or '0' from esb_reception_queue. The number loaded
 * is capped by LMBSmartHandleLimit, and each row map is converted with LMBMessage.mapToMessage. An
 * empty list, never null, is returned when no rows match or the select returns null.
 */
package fr.zalritia.core.connecteurs.esb2.process;

import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.LMBSmartHandleLimit;
import fr.zalritia.core.database.QueryExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Charge les nouveaux messages reçu en base
 */

public class LMBLoadNewMessagesProcess {
    public List<LMBMessage> process() {

        final String selectMessages = "SELECT *" +
                " FROM esb_reception_queue" +
                " WHERE statut IS NULL OR statut = '0'" +
                " LIMIT " + LMBSmartHandleLimit.getInstance().getLimit();

        List<HashMap<String, Object>> events = QueryExecutor.rawSelect(selectMessages);


        if (events != null && !events.isEmpty()) {
            List<LMBMessage> messages = new ArrayList<>(events.size());
            for (Map<String, Object> message : events) {
                messages.add(LMBMessage.mapToMessage(message));
            }
            return messages;
        }
        return new ArrayList<>();
    }
}
