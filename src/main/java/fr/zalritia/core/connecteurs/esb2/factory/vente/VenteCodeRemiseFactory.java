/*
 * Turns a discount-code message into an insert-or-update result by copying every JSON field into
 * the discount's data, with no other processing or check.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.remise.VenteCodeRemise;

import org.json.JSONObject;

/**
 * Factory de création de VenteCodeRemise
 */

public class VenteCodeRemiseFactory implements LMBFactory<VenteCodeRemise> {
    @Override
    public LMBMessageResult update(JSONObject o) {
        VenteCodeRemise remise = new VenteCodeRemise();
        remise.setDatas(FactoryUtils.jsonToMap(o));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, remise);
    }
}
