/*
 * A received ESB message, kept as a row of esb_reception_queue. It is built either from the JSON
 * envelope received or from a stored row map, and getContentValues turns it back into columns to
 * save. The status is kept as 1 for handled and 0 otherwise. As an LMBCrud it uses the id column
 * as key, has no extra selects, inserts, updates or deletes, and leaves its save, delete and
 * update hooks empty.
 */
package fr.zalritia.core.connecteurs.esb2;

import android.content.ContentValues;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMBMessage implements LMBCrud {
    /**
     * The same table that getSqlTable names and ClearMessagesProcess purges by date_traitement.
     */
    public static final String SQL_TABLE = "esb_reception_queue";
    public static final String MSG = "message";
    public static final String TYPE = "ref_msg_type";
    public static final String PRIMARY = "id";
    public static final String REF = "id_objet_lmb";
    public static final String STATUT = "statut";
    public static final String DATE_TRAITEMENT = "date_traitement";
    public static final String DATE_CREATION = "date_creation";

    private JSONObject message;
    private String evt_name;
    private long id_message;
    private String ref_lmb;
    private int statut;


    /**
     * id_message is unboxed, so a null Long throws NullPointerException; ref_lmb stays null until
     * setRef_lmb is called.
     */
    public LMBMessage(JSONObject message, String evt_name, Long id_message, boolean statut){
        this.message = message;
        this.evt_name = evt_name;
        this.id_message = id_message;
        this.statut = statut ? 1 : 0;
    }

    /**
     * Reads the envelope fields contenu, id_message and type_message; the LMB reference comes from
     * id_objet_lmb inside contenu.
     */
    public LMBMessage(JSONObject recu, boolean statut) {
        id_message = -1;
        ref_lmb = "";
        evt_name = "";
        this.statut = statut ? 1 : 0;
        message = GetterUtil.getJson(recu, "contenu", null);
        // Read as an int and widened to long.
        id_message = GetterUtil.getInt(recu, "id_message");
        evt_name = GetterUtil.getString(recu, "type_message");
        ref_lmb = GetterUtil.getString(message, REF);
        // A missing contenu is only logged; getContentValues then stores an empty object.
        if(message == null){
            String txt = recu.toString();
            Log_Dev.edi.w(LMBMessage.class, "LMBMessage", "Message recu avec un contenu vide : "+txt);
        }
    }

    public long getId_message() {
        return id_message;
    }

    public String getRef_lmb() {
        return ref_lmb;
    }

    public void setRef_lmb(String ref_lmb) {
        this.ref_lmb = ref_lmb;
    }



    public JSONObject getMessage() {
        return message;
    }

    public void setMessage(JSONObject message) {
        this.message = message;
    }

    public String getEventName() {
        return evt_name;
    }

    public int getStatut() {
        return statut;
    }

    public void setTraited(boolean traited){
        statut = traited ? 1 : 0;
    }

    /**
     * Rebuilds a message from a stored row; a statut of 1 becomes handled and any other value
     * unhandled.
     */
    public static LMBMessage mapToMessage(Map<String, Object> map){
        JSONObject message = GetterUtil.getJson(map, MSG);
        String evt_nom = GetterUtil.getString(map, TYPE);
        Long id_message = GetterUtil.getLong(map, PRIMARY);
        int statut = GetterUtil.getInt(map, STATUT);

        LMBMessage lmbMessage = new LMBMessage(message, evt_nom, id_message, statut == 1);
        // The reference is not a constructor argument, so it is set afterwards.
        lmbMessage.setRef_lmb(GetterUtil.getString(map, REF));
        return lmbMessage;
    }

    public static String getSqlTable() {
        return "esb_reception_queue";
    }

    @Override
    public String getSQLTable() {
        return getSqlTable();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues(7);
        cv.put(PRIMARY, getId_message());
        // Stamped with the current time on every call, so each save records when the row was
        // written, not when the message was received.
        cv.put(DATE_CREATION,  LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        cv.put(REF, getRef_lmb());
        // A null message is written as an empty JSON object, never as a null column.
        cv.put(MSG, getMessage() != null ? getMessage().toString() : new JSONObject().toString());
        cv.put(TYPE, getEventName());
        // Stored as 1 or 0; mapToMessage reads it back with the same convention.
        cv.put(STATUT, getStatut());
        return cv;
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
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        return getId_message();
    }

    /**
     * The key is the message id, so a save that assigns a key replaces the id taken from the
     * envelope.
     */
    @Override
    public void setKeyValue(long id) {
        this.id_message = id;
    }

    @Override
    public String[] getDBModel() {
        return null;
    }

    @Override
    public void onSaved(long key) {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onUpdated(boolean bResult) {

    }

}
