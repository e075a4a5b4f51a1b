/*
 * Handles characteristic messages by building and saving the characteristic model here, so create,
 * update and delete all return null instead of a result. create and update both go through
 * getCaracteristiqueFromJson. It copies the raw fields, then reads the nested parametre object for
 * the value list, the display options and the type-specific limits chosen by the type field.
 * create first looks for stored characteristics with the same ref_carac and takes the update path
 * if any exist. delete removes the characteristic, then its links in articles_caracs and
 * clients_caracs.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import android.database.DatabaseUtils;

import com.google.gson.Gson;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux caracteristiques d'articles
 */

public class LMBCaracteristiqueFactory implements LMBFactory<LMBMetaModel> {

    @Override
    public LMBMessageResult create(JSONObject message) {
        String refCarac = GetterUtil.getString(message, "ref_carac");

        // A blank or missing ref_carac skips the lookup for existing rows, and the message is
        // saved as a new characteristic.
        if(StringUtils.isNotBlank(refCarac)) {
            // sqlEscapeString quotes the reference and doubles embedded quotes before it goes into
            // the where clause, e.g. O'Neil becomes 'O''Neil'.
            String escapedStr = DatabaseUtils.sqlEscapeString(refCarac);
            List<LMBCaracteristique> existantes = UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, "ref_carac = " + escapedStr));

            // When characteristics with this reference already exist, the incoming message is
            // applied as an update rather than saved as a new characteristic; the method returns null.
            if (!existantes.isEmpty()) {
                for (LMBCaracteristique existing : existantes) {
                    update(message);
                }
                return null;
            }
        }
        getCaracteristiqueFromJson(message).save();
        return null;
    }

    @Override
    public LMBMessageResult update(JSONObject message) {
        getCaracteristiqueFromJson(message).save();
        return null;
    }

    @Override
    public LMBMessageResult delete(JSONObject message) {
        LMBCaracteristique carac = new LMBCaracteristique();
        long id = GetterUtil.getLong(message, "id_carac");
        carac.setKeyValue(id);
        QueryExecutor.delete(carac);
        // Link rows are removed by id from the article and client characteristic tables, so no
        // article or client keeps a link to the deleted characteristic.
        QueryExecutor.rawQuery("DELETE FROM articles_caracs WHERE id_carac="+id);
        QueryExecutor.rawQuery("DELETE FROM clients_caracs WHERE id_carac="+id);
        return null;
    }

    private LMBCaracteristique getCaracteristiqueFromJson(JSONObject message){
        LMBCaracteristique carac = new LMBCaracteristique();
        carac.setDatas(FactoryUtils.jsonToMap(message));

        JSONObject params = GetterUtil.getJson(message, "parametre");

        List<LMBCaracteristique.Valeur> values = new ArrayList<>();
        JSONArray valeurs = GetterUtil.getJsonArray(params, "valeurs");
        // Each entry of valeurs is mapped to a Valeur with Gson. An entry that is not a JSON
        // object throws JSONException; it is logged and skipped, and the other values are kept.
        for(int i=0; i<valeurs.length(); i++){
            try {
                values.add(new Gson().fromJson(valeurs.getJSONObject(i).toString(), LMBCaracteristique.Valeur.class));
            } catch (JSONException e) {
                Log_Dev.general.e(getClass(), "getCaracteristiqueFromJson", "Error while handling new set of carac");
                e.printStackTrace();
            }
        }
        carac.setValues(values);
        carac.setMarqueurVisuel(LMBCaracteristique.MarqueurVisuel.from(GetterUtil.getString(params, "marqueur_visuel")));
        carac.setAfficherLibelle(GetterUtil.getBoolean(params, "afficher_libelle", false));
        carac.setDefaultValue(GetterUtil.getString(params, "default_value"));

        // The type string picks which helper reads the limits. A type not listed in the switch
        // keeps only the common settings above.
        carac.setTypeCarac(LMBCaracteristique.Type.findType(GetterUtil.getString(message, "type")));
        switch (carac.getTypeCarac()){
            case INPUT_NUMBER: getInputNumberFromJson(params, carac); break;
            case INPUT_SIMPLE: getInputSimpleFromJson(params, carac); break;
            case INPUT_LONG: getInputLongFromJson(params, carac); break;
            case DATE: getInputDateFromJson(params, carac); break;
            case PERIOD: getInputPeriodFromJson(params, carac); break;
        }

        return carac;
    }

    /**
     * Text input: when the keys are absent, the length bounds default to a minimum of 0 and a
     * maximum of -1.
     */
    public void getInputSimpleFromJson(JSONObject params, LMBCaracteristique carac){
        carac.setMinLength(GetterUtil.getInt(params, "minlength", 0));
        carac.setMaxLength(GetterUtil.getInt(params, "maxlength", -1));
    }

    /**
     * Long text input: maxlength defaults to -1, and nb_rows is read with GetterUtil's own
     * default.
     */
    public void getInputLongFromJson(JSONObject params, LMBCaracteristique carac){
        carac.setMaxLength(GetterUtil.getInt(params, "maxlength", -1));
        carac.setNbRows(GetterUtil.getInt(params, "nb_rows"));
    }

    /**
     * Number input: the decimal count comes from dec, and the range defaults to 0.0 for the
     * minimum and -1.0 for the maximum when min_value and max_value are missing.
     */
    public void getInputNumberFromJson(JSONObject params, LMBCaracteristique carac){
        carac.setDec(GetterUtil.getInt(params, "dec"));
        carac.setMinValue(GetterUtil.getDouble(params, "min_value", 0.0));
        carac.setMaxValue(GetterUtil.getDouble(params, "max_value", -1.0));
    }

    public void getInputDateFromJson(JSONObject params, LMBCaracteristique carac){
        carac.setMinDate(GetterUtil.getString(params, "min_date"));
        carac.setMaxDate(GetterUtil.getString(params, "max_date"));
    }

    /**
     * Period input: the start and end bounds come from the *_debut and *_fin keys, while date_min
     * and date_max become the default start and end.
     */
    public void getInputPeriodFromJson(JSONObject params, LMBCaracteristique carac){
        carac.setMinStart(GetterUtil.getString(params, "min_debut"));
        carac.setMaxStart(GetterUtil.getString(params, "max_debut"));
        carac.setMinEnd(GetterUtil.getString(params, "min_fin"));
        carac.setMaxEnd(GetterUtil.getString(params, "max_fin"));

        carac.setDefaultStart(GetterUtil.getString(params, "date_min"));
        carac.setDefaultEnd(GetterUtil.getString(params, "date_max"));
    }
}
