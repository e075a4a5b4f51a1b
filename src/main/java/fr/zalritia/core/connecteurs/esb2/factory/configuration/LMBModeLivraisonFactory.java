/*
 * Maps delivery-mode messages onto LMBModeLivraison. Update logs the raw payload, copies every
 * field and returns an insert-or-update result. Delete builds an object that holds only the key
 * from "id_livraison_mode" and returns it as a deleted result. Nothing here touches the database
 * directly.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBModeLivraisonFactory implements LMBFactory<LMBModeLivraison> {

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        // The whole incoming JSON is logged on the commande channel before it is mapped.
        Log_Dev.commande.i(getClass(), "update", variablesJson.toString());
        LMBModeLivraison livraison = new LMBModeLivraison();
        livraison.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, livraison);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBModeLivraison livraison = new LMBModeLivraison();
        // The key comes only from "id_livraison_mode", and the deleted object carries no other
        // field.
        livraison.setKeyValue(GetterUtil.getLong(variablesJson, "id_livraison_mode"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, livraison);
    }
}
