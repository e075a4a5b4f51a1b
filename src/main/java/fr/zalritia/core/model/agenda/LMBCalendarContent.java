/*
 * Represents one link between a calendar and an event. It is read from a JSON object and written
 * back as a map for persistence. The three ids live in plain long fields rather than a data map,
 * and getMapForPersistency adds the calendar and event ids to the parent's map. The event itself
 * is loaded by id on demand.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class LMBCalendarContent extends LMBMetaContent<LMBCalendar> {

    /* Database */
    public static final String SQL_TABLE    = "calendars_contents";
    public static final String PRIMARY      = "id_calendar_content";

    //les colones de la table
    public static final String ID_CALENDAR = "id_calendar";
    public static final String ID_CALENDAR_EVENT = "id_calendar_event";

    /**
     * Key read from the JSON; getMapForPersistency does not add it itself.
     */
    private long keyValue;
    private long idCaldendar;
    private long idCalendarEvent;

    public LMBCalendarContent(JSONObject object){
        keyValue = GetterUtil.getLong(object, PRIMARY);
        idCaldendar = GetterUtil.getLong(object, ID_CALENDAR);
        idCalendarEvent = GetterUtil.getLong(object, ID_CALENDAR_EVENT);
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = getMap();
        map.put(ID_CALENDAR, idCaldendar);
        map.put(ID_CALENDAR_EVENT, idCalendarEvent);
        return map;
    }

    /*****                          *****
     *           Méthodes Helpers         *
     *****                          *****/
    public LMBCalendarEvent getCalendarEvent(){
        // Runs a select by id on every call, with no caching, and casts the result to
        // LMBCalendarEvent.
        return (LMBCalendarEvent) UIFront.getById(new LMBSimpleSelectById(LMBCalendarEvent.class, idCalendarEvent));
    }
}
