/*
 * String constants naming the calendar permission table and its columns, with PRIMARY reusing the
 * calendar id column. Instances carry no state, and the constructor does nothing.
 */
package fr.zalritia.core.model.agenda;

public class LMBCalendarPerms {

        public static final String ID_CALENDAR = "id_calendar";

        public static final String PRIMARY = ID_CALENDAR;
        public static final String SQL_TABLE = "calendars_perms";

        public static final String ID_USER = "id_user";
        public static final String VOIR = "voir";
        public static final String CREER = "creer";
        public static final String MODFIFIER = "modifier";

        public LMBCalendarPerms(){

        }

}
