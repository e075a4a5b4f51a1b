/*
 * Converts a variation-group message into a LMBDeclinaisonGroupe, copying all JSON fields through
 * FactoryUtils.jsonToMap, and returns it as an INSERT_OR_UPDATE result; only update is overridden
 * here.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;

import org.json.JSONObject;

public class DeclinaisonGroupeFactory implements LMBFactory<LMBDeclinaisonGroupe> {

    @Override
    public LMBMessageResult update(JSONObject message) {
        LMBDeclinaisonGroupe groupe = new LMBDeclinaisonGroupe();

        groupe.setDatas(FactoryUtils.jsonToMap(message));

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, groupe);
    }
}
