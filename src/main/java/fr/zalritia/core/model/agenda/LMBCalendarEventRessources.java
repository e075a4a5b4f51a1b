/*
 * Maps a calendar_events_resources row onto the generic meta model. Each row is a resource
 * attached to a calendar event, with a label, a quantity and a quantity detail. The StatutResource
 * enum lists statuses, but this class never converts statut_resource to it.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalendarEventRessources extends LMBMetaModel {

    public enum StatutResource{
        besoin,
        valide,
        refus,
        annule
    }

    /* Database */
    public static final String PRIMARY              ="id_ce_resource";
    /**
     * Declared next to the key, yet persisted through getDBModel like the other columns.
     */
    public static final String RESOURCE_ID_CALENDAR_EVENT="resource_id_calendar_event";
    public static final String SQL_TABLE            ="calendar_events_resources";

    // les colones de la table
    public static final String ID_CALENDAR_EVENT = "id_calendar_event";
    public static final String STATUT_RESOURCE = "statut_resource";
    public static final String ID_CAL_RESOURCE = "id_cal_resoruce";
    public static final String LIB = "lib";
    public static final String QTE = "qte";
    public static final String DETAIL_QTE = "detail_qte";

    @Override
    public String[] getDBModel() {
        // Seven columns, ending with resource_id_calendar_event; the key named by PRIMARY is not
        // among them.
        String[] model = new String[]{ID_CALENDAR_EVENT, STATUT_RESOURCE, ID_CAL_RESOURCE, LIB,
                                        QTE, DETAIL_QTE, RESOURCE_ID_CALENDAR_EVENT};
        return model;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * No event model name, reference type or parameter map is supplied: these overrides return
     * null, 0 and null.
     */
    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
