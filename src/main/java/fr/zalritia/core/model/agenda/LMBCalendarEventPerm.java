/*
 * Describes per-user permissions on a calendar event through getDBModel. The fields are the view,
 * create and modify flags plus the user's id, email and access key. The event model name,
 * reference type and parameter map return null, 0 and null.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalendarEventPerm extends LMBMetaModel{
    /* Database */
    public static final String PRIMARY    = "id";
    public static final String SQL_TABLE = "calendars_event_perms";

    // les colones de la table
    public static final String ID_USER = "id_user";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_ACCESKEY = "user_accesskey";
    public static final String ID_CALENDAR_EVENT = "id_calendar_event";
    /**
     * The column holding the modify permission.
     */
    public static final String MODIFIER = "modifier";
    public static final String CREER = "creer";
    public static final String VOIR = "voir";

    @Override
    public String[] getDBModel() {
        // Seven columns, beginning with the event id and ending with the three permission flags;
        // the id column named by PRIMARY is not among them.
        String[] model = new String[]{ID_CALENDAR_EVENT, ID_USER, USER_EMAIL, USER_ACCESKEY,
                                                MODIFIER, CREER, VOIR};
        return model;
    }

    @Override
    public String getSQLTable() {
        return null;
    }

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
