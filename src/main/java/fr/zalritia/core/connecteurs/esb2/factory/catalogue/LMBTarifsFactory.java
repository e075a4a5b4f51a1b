/*
 * Turns price messages into results. update copies the JSON fields into a price model tagged
 * INSERT_OR_UPDATE. delete builds one holding only the id_tarif key, tagged DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux Tarifs articles
 */

public class LMBTarifsFactory implements LMBFactory<LMBMetaModel> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        LMBTarifs tarifs = new LMBTarifs();
        tarifs.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, tarifs);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBTarifs tarifs = new LMBTarifs();
        // Only the key is set on the model; no other field of the message is copied.
        tarifs.setKeyValue(GetterUtil.getLong(jsonObject, "id_tarif"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, tarifs);
    }
}
