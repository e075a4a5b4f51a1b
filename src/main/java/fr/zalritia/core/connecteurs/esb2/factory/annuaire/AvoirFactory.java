/*
 * Turns an avoir message into an insert-or-update result, but only for an avoir already present
 * locally, matched by uuid.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import org.json.JSONObject;

public class AvoirFactory implements LMBFactory<LMBClientAvoir> {
    @Override
    public LMBMessageResult update(JSONObject json) {
        LMBClientAvoir modelAvoir = new LMBClientAvoir();
        modelAvoir.setDatas(FactoryUtils.jsonToMap(json));

        // Only known avoirs are saved
        long id = UIFront.getIdByUuid(modelAvoir);
        // A local id of 0 or below means no matching row, so the method returns null instead of a
        // result.
        if (id <= 0) {
            return null;
        } else {
            return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, modelAvoir);
        }
    }
}
