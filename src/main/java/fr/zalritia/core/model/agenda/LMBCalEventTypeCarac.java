/*
 * Holds only the table and column names that link characteristics and a default value to calendar
 * event types; it has no behaviour.
 */
package fr.zalritia.core.model.agenda;

public class LMBCalEventTypeCarac {

    /* Database */
    public static final String SQL_TABLE    =   "cal_event_types_caracs";

    //les colones de la table
    public static final String ID_CARAC = "id_carac";
    public static final String ID_CAL_EVENT_TYPE = "id_cal_event_type";
    public static final String DEFAUT_VALUE = "defaut_value";
}
