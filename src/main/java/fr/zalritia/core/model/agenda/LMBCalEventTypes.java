/*
 * Maps a cal_event_types row onto the generic meta model, declaring its table, key and nine
 * non-key columns. The columns include a parent id, a depth and left and right tree bounds, but
 * this class only names them and computes nothing from them.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalEventTypes extends LMBMetaModel {
    /* Database */
    public static final String SQL_TABLE    = "cal_event_types";
    public static final String PRIMARY      = "id_cal_event_type";

    //les colones de la table
    public static final String REF_CAL_EVENT_TYPE = "ref_cal_event_type";
    public static final String LIB = "lib";
    public static final String DESCRIPTION = "description";
    public static final String PARENT_ID = "parent_id";
    public static final String ORDRE_GENERAL = "ordre_general";
    public static final String PROFONDEUR = "profondeur";
    public static final String ARBRE_GAUCHE = "arbre_gauche";
    public static final String ARBRE_DROIT = "arbre_droit";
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
        // Lists only the non-key columns; getKeyName supplies the key.
        String[] model = new String[]{REF_CAL_EVENT_TYPE, LIB, DESCRIPTION, PARENT_ID, ORDRE_GENERAL,
                PROFONDEUR, ARBRE_GAUCHE, ARBRE_DROIT, ACTIF};
        return model;
    }

    /**
     * The three remaining overrides return 0, null and null, so no reference type, parameter map
     * or event model name is supplied for this type.
     */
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
