/*
 * Builds an LMBInventaire from a JSON message in both create and update, using identical steps.
 * Each makes a partial inventory owned by VENDEUR_SYSTEM with an empty second argument, fills its
 * fields from the JSON map, then parses its lines with InventaireUtils.parseInvLines. Both return
 * INSERT_OR_UPDATE, so the result does not tell a create from an update.
 */
package fr.zalritia.core.connecteurs.esb2.factory.inventaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.inventaire.LMBInventaire;

import org.json.JSONObject;

public class InventaireFactory implements LMBFactory<LMBInventaire> {

    @Override
    public LMBMessageResult create(JSONObject data) {
        LMBInventaire inventaire = new LMBInventaire(VendeurHolder.VENDEUR_SYSTEM, "", LMBInventaire.Type.PARTIEL);
        inventaire.setDatas(FactoryUtils.jsonToMap(data));
        // setDatas runs first, so the inventory handed to parseInvLines already holds the message
        // fields.
        inventaire.setInvLines(FactoryUtils.InventaireUtils.parseInvLines(inventaire, data));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, inventaire);
    }

    @Override
    public LMBMessageResult update(JSONObject data) {
        LMBInventaire inventaire = new LMBInventaire(VendeurHolder.VENDEUR_SYSTEM, "", LMBInventaire.Type.PARTIEL);
        inventaire.setDatas(FactoryUtils.jsonToMap(data));
        inventaire.setInvLines(FactoryUtils.InventaireUtils.parseInvLines(inventaire, data));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, inventaire);
    }
}
