/*
 * Maps a cal_resource row, a resource tied to a calendar by id_calendar, onto the generic meta
 * model by giving its table, key and five columns.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalResource extends LMBMetaModel {
    /**
     * Kinds of resource; this class never converts the cal_resource_type column to or from these
     * constants.
     */
    public enum CalResourceType{
        Collaborateur,
        Matériel,
        Ressource
    }

    /* Database */
    public static final String SQL_TABLE    = "cal_resource";
    public static final String PRIMARY      = "id_cal_resource";

    //les colones de la table
    public static final String LIB = "lib";
    public static final String ID_CALENDAR = "id_calendar";
    public static final String CAL_RESOURCE_TYPE = "cal_resource_type";
    public static final String DETAILS_RESOURCE = "details_resource";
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
    public String[] getDBModel() {
        return new String[]{LIB, ID_CALENDAR, CAL_RESOURCE_TYPE, DETAILS_RESOURCE, ACTIF};
    }

    /**
     * No event model name, reference type or parameter map is supplied: these three overrides
     * return null, 0 and null.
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
