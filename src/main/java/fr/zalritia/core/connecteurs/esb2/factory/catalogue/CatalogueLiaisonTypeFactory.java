/*
 * Turns catalogue link-type messages into LMBMessageResult objects. update copies every JSON field
 * into a new CatalogueLiaisonType marked INSERT_OR_UPDATE. delete builds one marked DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.CatalogueLiaisonType;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class CatalogueLiaisonTypeFactory implements LMBFactory<CatalogueLiaisonType> {

    @Override
    public LMBMessageResult update(JSONObject message) {
        CatalogueLiaisonType liaisonType = new CatalogueLiaisonType();
        liaisonType.setDatas(FactoryUtils.jsonToMap(message));

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, liaisonType);
    }

    @Override
    public LMBMessageResult delete(JSONObject message) {
        CatalogueLiaisonType liaisonType = new CatalogueLiaisonType();

        // Only the key is set, read from id_article_liaison_type, so the deleted object carries no
        // other field.
        liaisonType.setKeyValue(GetterUtil.getLong(message, "id_article_liaison_type"));

        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, liaisonType);
    }
}
