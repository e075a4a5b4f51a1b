/*
 * Builds an outgoing event row for the esb_emission_queue table from an LMBEventMaker. The
 * constructor copies the maker's EDI map and reference, and it derives nom_fonction from the model
 * name plus the CRUD type. generateJSONMessage wraps those params with the active profile's canal
 * id, nom_fonction and a fresh id_message. getContentValues stores that JSON, nom_fonction and the
 * creation date as one row. The LMBCrud key, model and extra-query methods return empty or neutral
 * values, so the row carries no key or extra queries of its own.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe qui va défini le model d'un event
 */
public class LMBEvent implements LMBCrud {

	/* #####################################################
	 * ## Element liés à la base de donnees
     * ===================================================== */
    public static final String SQL_TABLE = "esb_emission_queue";

    /**
     * Column names of the queue table; getContentValues fills MESSAGE, REF_TYPE_MSG, DATE_CREATED
     * and DATE_SENT.
     */
    public static final String PRIMARY = "id";
    public static final String REF_TYPE_MSG = "ref_msg_type";
    public static final String ID_OBJET_RC = "id_objet_rc";
    public static final String DATE_SENT = "date_envoi";
    public static final String DATE_CREATED = "date_creation";
    public static final String MESSAGE = "message";

	/* ####################################################
     * ## Element liés Event JSON
     * ==================================================== */
    private static final String ID_MESSAGE = "id_message";
    private static final String NOM_FONCTION = "nom_fonction";
    private static final String EVT_CREATE = "create";
    private static final String EVT_UPDATE = "update";
    private static final String EVT_DELETE = "delete";
    private static final String ID_EDI_CANAL = "id_edi_canal";

    /**
     * Suffix for each event type; CUSTOM maps to null, so computeNomFonction leaves the model name
     * bare.
     */
    private static final Map<Type, String> TYPES = new HashMap<Type, String>() {{
        put(Type.CREATE, EVT_CREATE);
        put(Type.UPDATE, EVT_UPDATE);
        put(Type.DELETE, EVT_DELETE);
        put(Type.CUSTOM, null);
    }};

    //On prend le timestamp en ID ainsi on ne perds pas l'ordre
    private static long ID = System.currentTimeMillis();

    //Manipulation JSON
    private final static SimpleDateFormat dateFormat = LMBDateFormatters.getFormatterForRequest();
    /**
     * Read when the event is built, so id_edi_canal reflects the profile active at that moment,
     * not when the message is generated.
     */
    private RoverCashProfile profile = ProfileHolder.getActive();
    private String nom_fonction;

    private String idObjetRc;

    private Map<String, Object> params;

    /*Public methodes*/

    /**
     * @param type
     * @param params La map des element de l'objet a mettre au format JSON
     */
    public LMBEvent(Type type, LMBEventMaker params) {
        this.params = params.getMapForEDI();
        // The name comes from the maker's getEvtModelName, e.g. "fournisseur" with UPDATE gives
        // "fournisseur.update" and with CUSTOM just "fournisseur".
        this.nom_fonction = computeNomFonction(type, params);
        this.idObjetRc = params.getRefLmb();
    }

    public static String computeNomFonction(Type type, LMBEventMaker params) {
        String nomFonction = params.getEvtModelName();
        if (TYPES.get(type) != null) {
            nomFonction += "." + TYPES.get(type);
        }
        return nomFonction;
    }

    /**
     * Same rule as the maker overload, for callers holding only the model name; a null name with
     * CREATE concatenates to "null.create".
     */
    public static String computeNomFonction(Type type, String evtModelName) {
        String nomFonction = evtModelName;
        if (TYPES.get(type) != null) {
            nomFonction += "." + TYPES.get(type);
        }
        return nomFonction;
    }

    public enum Type {
        CREATE, UPDATE, DELETE, CUSTOM
    }

    public String generateJSONMessage() throws JSONException {
        JSONObject merge = new JSONObjectParcelable();
        // Header keys go in first and params are copied afterwards, so a param named id_edi_canal,
        // nom_fonction or id_message replaces the header value.
        merge.put(ID_EDI_CANAL, profile.getIdCanal());
        merge.put(NOM_FONCTION, nom_fonction);
        // Consumes one value of the shared static counter per call, so generating the message
        // twice for the same event yields two different id_message values.
        merge.put(ID_MESSAGE, ID++);
        if (params.isEmpty()) {
            return merge.toString();
        }
        for (String key : params.keySet()) {
            merge.put(key, params.get(key));
        }

        return merge.toString();
    }


    /*Getters setters*/

    public String getNom_fonction() {
        return nom_fonction;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    @Override
    public long getKeyValue() {
        return 0;
    }

    @Override
    public void setKeyValue(long keyValue) {

    }

    @Override
    public String getKeyName() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        // The creation date is taken when the row is built and formatted with the shared request
        // formatter.
        Date now = Calendar.getInstance().getTime();
        String dateString = dateFormat.format(now);

        ContentValues result = new ContentValues(5);
        try {
            // A JSONException while building the message makes the whole method return null
            // instead of a partial row, so callers must accept null.
            result.put(MESSAGE, generateJSONMessage());
            result.put(REF_TYPE_MSG, nom_fonction);
            result.put(DATE_CREATED, dateString);
            // date_envoi is stored as an empty string rather than left absent.
            result.put(DATE_SENT, "");
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return new ArrayList<>(0);
    }

    @Override
    public void onSaved(long newRowId) {
    }

    @Override
    public void onUpdated(boolean isSuccess) {
    }

    @Override
    public void onDeleted() {
    }

    /**
     * Error values with the numeric code set here and exposed through the public code field.
     */
    public enum Error {
        UNKNOWN(0),
        INVALID_JSON(2);

        public int code;

        Error(int code) {
            this.code = code;
        }
    }
}
