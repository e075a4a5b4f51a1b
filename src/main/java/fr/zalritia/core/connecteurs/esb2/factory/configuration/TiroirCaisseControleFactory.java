/*
 * Builds a cash drawer control object from a JSON message's fields and returns it as an
 * INSERT_OR_UPDATE result; the method itself stores nothing and only update is overridden.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;

import org.json.JSONObject;

public class TiroirCaisseControleFactory implements LMBFactory<TiroirCaisseControle> {

    @Override
    public LMBMessageResult update(JSONObject data) {
        TiroirCaisseControle tiroir = new TiroirCaisseControle();
        tiroir.setDatas(FactoryUtils.jsonToMap(data));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, tiroir);
    }
}
