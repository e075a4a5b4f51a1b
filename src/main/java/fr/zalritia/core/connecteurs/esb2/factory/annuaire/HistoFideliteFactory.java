/*
 * Wraps a fidelity history message in a history model and returns it for insert-or-update. create
 * and update differ only in the converter they use: JsonUtils.jsonToMap for create and
 * FactoryUtils.jsonToMap for update.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.fidelity.LMBFideliteHisto;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class HistoFideliteFactory implements LMBFactory<LMBFideliteHisto> {
    @Override
    public LMBMessageResult create(JSONObject json) {
        LMBFideliteHisto hist = new LMBFideliteHisto();
        hist.setDatas(JsonUtils.jsonToMap(json));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, hist);
    }

    @Override
    public LMBMessageResult update(JSONObject json) {
        LMBFideliteHisto hist = new LMBFideliteHisto();
        hist.setDatas(FactoryUtils.jsonToMap(json));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, hist);
    }
}
