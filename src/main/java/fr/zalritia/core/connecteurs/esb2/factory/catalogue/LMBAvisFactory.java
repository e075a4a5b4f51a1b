/*
 * Turns review messages into result objects. An update copies the JSON fields into a review model
 * and replaces the client reference with a local id looked up from the client uuid. A delete
 * builds a model holding only the review id, tagged DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBAvisFactory implements LMBFactory<LMBAvisArticle> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        LMBAvisArticle avis = new LMBAvisArticle();
        avis.setDatas(FactoryUtils.jsonToMap(jsonObject));
        // The message names the client by uuid, so its local id is resolved through
        // UIFront.getIdByUuid and stored under id_client.
        avis.setData("id_client", UIFront.getIdByUuid(LMBClient.class, GetterUtil.getString(jsonObject, "uuid_client")));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, avis);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBAvisArticle avis = new LMBAvisArticle();
        avis.setKeyValue(GetterUtil.getLong(jsonObject, "id_avis_article"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, avis);
    }
}
