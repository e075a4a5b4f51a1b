/*
 * Maps tax messages onto LMBTaxe. Update copies every JSON field into an insert-or-update result.
 * Delete builds an object that holds only the key from "id_taxe" and returns it as a deleted
 * result, without any direct database work.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBTaxesFactory implements LMBFactory<LMBTaxe>{

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBTaxe taxe = new LMBTaxe();
        taxe.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE ,taxe);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBTaxe taxes = new LMBTaxe();
        // Only "id_taxe" is read; all other fields of the delete message are ignored.
        taxes.setKeyValue(GetterUtil.getLong(variablesJson, "id_taxe"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED ,taxes);
    }
}
