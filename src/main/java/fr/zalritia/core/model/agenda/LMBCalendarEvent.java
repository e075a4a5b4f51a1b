/*
 * Models a calendar_events row on the generic meta model through fifteen columns: type, status,
 * start and end dates, address, geolocation, title and note. Typed getters convert values from the
 * inherited data map on each read. The status goes through the Statut enum and dates through
 * LMBDateDisplay. Date setters format with the request formatter before storing, so dates written
 * here are held in that format.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.Date;
import java.util.Map;

public class LMBCalendarEvent extends LMBMetaModel {
    /**
     * Constant names must equal the stored statut text exactly, because getStatut converts by
     * name.
     */
    public enum Statut{
        demande,
        valide,
        refus,
        annule
    }

    /* Database */
    public static final String SQL_TABLE    = "calendar_events";
    public static final String PRIMARY      = "id_calendar_event";

    //les colones de la table
    public static final String ID_CAL_EVENT_TYPE = "id_cal_event_type";
    public static final String STATUT = "statut";
    public static final String DATE_DEBUT = "date_debut";
    public static final String DATE_FIN = "date_fin";
    public static final String CODEC_DATES = "codec_dates";
    public static final String ADRESSE = "adresse";
    public static final String CP = "cp";
    public static final String VILLE = "ville";
    public static final String ID_PAYS = "id_pays";
    public static final String ID_ETAT = "id_etat"; //region, départements...
    public static final String GEOLOCALISATION = "geolocalisation";
    public static final String GEOLOC_STATUT = "geoloc_statut";
    public static final String GEOLOC_CODE = "geoloc_code";
    public static final String TITRE = "titre";
    public static final String NOTE = "note";

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /*****                          *****
     *           GETTEURS                 *
     *****                          *****/

    public Statut getStatut(){
        // Enum.valueOf throws IllegalArgumentException when the stored text matches no constant,
        // for example a different case such as "Valide". It throws NullPointerException when the
        // value is null.
        return Statut.valueOf(getDataAsString(STATUT));
    }

    public Date getDateDebut() {
        // Parsing goes through LMBDateDisplay.StringToDate, not the request formatter that
        // setDateDebut uses, so the two must agree on the format for a date to round-trip.
        return LMBDateDisplay.StringToDate(getDataAsString(DATE_DEBUT));
    }

    public void setDateDebut(Date date) {
        // Formats the date with the shared request formatter before storing it as the column
        // value.
        setData(DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public Date getDateFin() {
        return LMBDateDisplay.StringToDate(getDataAsString(DATE_FIN));
    }

    public void setDateFin(Date date) {
        setData(DATE_FIN, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public String getTitle() {
        return getDataAsString(TITRE);
    }

    public String getNote() {
        return getDataAsString(NOTE);
    }

    /*****                          *****
     *           Implements               *
     *****                          *****/

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // The primary key is not in this list; getKeyName supplies it.
        String[] model = new String[]{ID_CAL_EVENT_TYPE, STATUT, DATE_DEBUT, DATE_FIN, CODEC_DATES, ADRESSE,
                                        CP, VILLE, ID_PAYS, ID_ETAT, GEOLOCALISATION, GEOLOC_STATUT,
                                        GEOLOC_CODE, TITRE, NOTE};
        return model;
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
