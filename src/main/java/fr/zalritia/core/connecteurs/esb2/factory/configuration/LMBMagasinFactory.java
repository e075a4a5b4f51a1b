/*
 * Converts store messages into LMBMagasin results and keeps the store's characteristic rows in
 * step. Update copies the payload onto the store, saves each entry of its "caracs" array against
 * the store key, and returns an insert-or-update result. Delete returns a deleted result that
 * carries a callback. That callback removes the store's rows from magasins_caracs when the result
 * is treated, rather than during delete.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.MagasinCarac;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBMagasinFactory implements LMBFactory<LMBMagasin> {

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        Log_Dev.commande.i(getClass(), "update", variablesJson.toString());
        LMBMagasin magasin = new LMBMagasin();
        magasin.setDatas(FactoryUtils.jsonToMap(variablesJson));
        // The characteristics are saved here, before the insert-or-update result is even returned,
        // and they use the key that setDatas just set.
        manageCarac(GetterUtil.getJsonArray(variablesJson, "caracs"), magasin.getKeyValue());
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, magasin);
    }

    /**
     * Each array element is handled on its own: a JSONException or an unknown characteristic only
     * logs a warning and moves on. For example, [{"id_carac":3,"value":"x"},{"id_carac":99}] with
     * no row for 99 saves the first entry and logs the id 99 for the second.
     */
    private void manageCarac(JSONArray jsonCaracs, Long keyValue) {
        for (int i = 0; i < jsonCaracs.length(); i++) {
            try {
                JSONObject caracMagasinJson = jsonCaracs.getJSONObject(i);
                Long id_carac = GetterUtil.getLong(caracMagasinJson, "id_carac");
                String value = GetterUtil.getString(caracMagasinJson, "value");
                // The characteristic must already exist locally, because UIFront.getById looks it
                // up by id and a null result skips the save.
                LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, id_carac);
                if(carac != null){
                    MagasinCarac magasinCarac = new MagasinCarac(carac, value);
                    magasinCarac.saveCarac(keyValue);
                }else{
                    Log_Dev.edi.w(LMBMagasinFactory.class, "manageCarac", "Carac introuvable en bdd pour l'id "+id_carac);
                }
            } catch (JSONException e) {
                Log_Dev.edi.w(LMBMagasinFactory.class, "manageCarac", e.getMessage());
            }
        }
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBMagasin magasin = new LMBMagasin();
        magasin.setKeyValue(GetterUtil.getLong(variablesJson, "id_magasin"));
        LMBMessageResult result = new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, magasin);
        // The delete is attached to the result through setMessageTraited, so the characteristic
        // rows are not touched inside this method.
        result.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                DatabaseMaster.getInstance().execSQL("DELETE FROM magasins_caracs WHERE id_magasin = " + magasin.getKeyValue());
            }
        });
        return result;
    }
}
