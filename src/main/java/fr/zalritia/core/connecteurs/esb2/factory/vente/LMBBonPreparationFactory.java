/*
 * Turns an incoming JSON message into a preparation document for insert or update: every JSON
 * field becomes document data, then the document lines are parsed from the same message, with the
 * new document passed to the parser.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.document.LMBBonPreparation;

import org.json.JSONObject;

/**
 * Factory de création de LMBBonPreparation
 */

public class LMBBonPreparationFactory implements LMBFactory<LMBBonPreparation> {

    @Override
    public LMBMessageResult update(JSONObject o) {
        LMBBonPreparation bon = new LMBBonPreparation();
        bon.setDatas(FactoryUtils.jsonToMap(o));
        bon.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(bon, o));

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, bon);
    }
}
