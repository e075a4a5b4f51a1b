/*
 * Maps stock-exit reason messages onto LMBSortieStockRaison. Create and update both return
 * insert-or-update results, but create fills the object through JsonUtils.jsonToMap while update
 * uses FactoryUtils.jsonToMap. Delete takes a replacement reason and first repoints every
 * stocks_sorties row from the removed reason to that replacement. Only after that does it return
 * the deleted result.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.sortieStock.LMBSortieStockRaison;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBRaisonSortieStockFactory implements LMBFactory<LMBSortieStockRaison> {

    @Override
    public LMBMessageResult create(JSONObject variablesJson) {
        LMBSortieStockRaison raison = new LMBSortieStockRaison();
        raison.setDatas(JsonUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, raison);
    }

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBSortieStockRaison raison = new LMBSortieStockRaison();
        raison.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, raison);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        long refExterne;
        long refRemplacement;
        // Both ids are required; org.json's getLong throws if a key is absent or not numeric, and
        // then the method returns null with no row changed.
        try {
            refExterne = variablesJson.getLong("ref_externe");
            refRemplacement = variablesJson.getLong("ref_remplacement");
        } catch (JSONException e) {
            return null;
        }
        LMBSortieStockRaison raison = new LMBSortieStockRaison();
        raison.setKeyValue(refExterne);
        // With ref_externe 4 and ref_remplacement 7, every stock exit using reason 4 is switched
        // to 7 here, and the DELETED result then carries key 4.
        DatabaseMaster.getInstance().execSQL("UPDATE stocks_sorties SET id_stk_sortie_raison = "+refRemplacement+" WHERE id_stk_sortie_raison = "+ refExterne);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, raison);
    }
}
