/*
 * Turns incoming campaign messages into AMCampagnes entities wrapped in result objects, without
 * writing to the database itself. Create and update both yield INSERT_OR_UPDATE results, while
 * delete yields a DELETED result that carries only the key.
 */
package fr.zalritia.core.connecteurs.esb2.factory.animation_marketing;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.animationMarketing.AMCampagnes;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class AMCampagneFactory implements LMBFactory<AMCampagnes> {
    @Override
    public LMBMessageResult create(JSONObject message) {
        AMCampagnes campagne = new AMCampagnes();
        // Create converts the payload with JsonUtils.jsonToMap, while update uses
        // FactoryUtils.jsonToMap.
        campagne.setDatas(JsonUtils.jsonToMap(message));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, campagne);

    }

    @Override
    public LMBMessageResult update(JSONObject message) {
        AMCampagnes campagne = new AMCampagnes();
        campagne.setDatas(FactoryUtils.jsonToMap(message));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, campagne);
    }
    @Override
    public LMBMessageResult delete(JSONObject message) {
        AMCampagnes campagne = new AMCampagnes();

        // Only the key is set; the rest of the entity stays empty, because deletion needs just the
        // identifier taken from id_am_campagne.
        campagne.setKeyValue(GetterUtil.getLong(message, "id_am_campagne"));

        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, campagne);
    }
}
