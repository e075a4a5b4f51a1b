/*
 * Maps a calendar_event_participants row onto the generic meta model. Each row is a participant in
 * a calendar event with its contact, coordinates, full name, phone and email. The StatutParticpant
 * enum lists participant statuses, but this class never converts the statut_participant column to
 * it.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalendarEventParticipant extends LMBMetaModel {
    public enum StatutParticpant{
        demande,
        proposition,
        valide,
        refuse,
        annule
    }

    /* Database */
    public static final String PRIMARY                      ="id_ce_invitation";
    /**
     * Declared next to the key, but getDBModel lists it as an ordinary persisted column.
     */
    public static final String PARTICIPANT_ID_CALENDAR_EVENT="participant_id_calendar_event";
    public static final String SQL_TABLE                    = "calendar_event_participants";

    // les colones de la table
    public static final String ID_CALENDAR_EVENT = "id_calendar_event";
    public static final String STATUT_PARTICIPANT = "statut_participant";
    public static final String ID_CONTACT = "id_contact";
    public static final String ID_COORD = "id_coord";
    public static final String TYPE_CONTACT = "type_contact";
    public static final String NOM_COMPLET = "nom_complet";
    public static final String TEL = "tel";
    public static final String EMAIL = "email";

    @Override
    public String[] getDBModel() {
        // Nine columns, ending with participant_id_calendar_event; the key named by PRIMARY is not
        // among them.
        String[] model = new String[]{ID_CALENDAR_EVENT, STATUT_PARTICIPANT, ID_CONTACT, ID_COORD,
                                        TYPE_CONTACT, NOM_COMPLET, TEL, EMAIL, PARTICIPANT_ID_CALENDAR_EVENT};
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
