/*
 * Binds characteristic values to calendar events. The parent ModelCarac does the work, while this
 * subclass supplies the calendar_events_caracs table and id_calendar_event as the linking column.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;

public class CalendarEventCarac extends ModelCarac {
    public static final String SQL_TABLE = "calendar_events_caracs";

    public static final String ID_CALENDAR_EVENT = "id_calendar_event";

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getModelKeyName() {
        return ID_CALENDAR_EVENT;
    }

    public CalendarEventCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public CalendarEventCarac(long caracKey, String caracLib, String valeur) {
        super(caracKey, caracLib, valeur);
    }
}
