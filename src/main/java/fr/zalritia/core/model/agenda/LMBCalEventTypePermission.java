/*
 * Names the table and columns for per-user view, create and modify permissions on calendar event
 * types; it declares constants only and has no behaviour.
 */
package fr.zalritia.core.model.agenda;

public class LMBCalEventTypePermission {
    /* Database */
    public static final String SQL_TABLE    = "calendars_events_perms";
    public static final String PRIMARY      = "id";

    //les colones de la table
    public static final String ID_CAL_EVENT_TYPE = "id_cal_event_type";
    public static final String ID_USER = "id_user";
    public static final String MODFIFIER = "modifier";
    public static final String CREER = "creer";
    public static final String VOIR = "voir";
}
