/*
 * Models a calendars row as a meta model that also owns content rows. Those rows are kept in
 * calendars_contents and are built from JSON as LMBCalendarContent objects. Its own persisted
 * columns are the reference, the label and the active flag.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModelWithContent;

import java.util.Map;

import org.json.JSONObject;

public class LMBCalendar extends LMBMetaModelWithContent<LMBCalendarContent> {

    /* Database */
    public static final String SQL_TABLE    = "calendars";
    public static final String PRIMARY      = "id_calendar";

    //les colones de la table
    public static final String REF_CALENDAR = "ref_calendar";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getContentTableName() {
        // Same table name as LMBCalendarContent.SQL_TABLE but written here as a literal, so both
        // must change together.
        return "calendars_contents";
    }

    @Override
    public LMBCalendarContent fromJsonObject(JSONObject jsonObject) {
        // Each JSON object becomes one content entry through the content class's JSON constructor.
        return new LMBCalendarContent(jsonObject);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{REF_CALENDAR, LIB, ACTIF};
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }
}
