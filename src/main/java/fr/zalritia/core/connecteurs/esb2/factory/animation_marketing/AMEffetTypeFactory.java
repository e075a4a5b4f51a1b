/*
 * Handles effect-type messages, and the two handlers persist in different ways. Create inserts the
 * entity itself and returns null. Update only builds the entity and returns it as an
 * INSERT_OR_UPDATE result.
 */
package fr.zalritia.core.connecteurs.esb2.factory.animation_marketing;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class AMEffetTypeFactory implements LMBFactory<AMEffetType> {

    @Override
    public LMBMessageResult create(JSONObject message) {
        AMEffetType effectType = new AMEffetType();
        effectType.setDatas(JsonUtils.jsonToMap(message));
        // A plain insert, unlike the insert-or-replace used elsewhere, so nothing is returned for
        // the caller to persist again.
        QueryExecutor.insert(effectType);
        return null;
    }

    @Override
    public LMBMessageResult update(JSONObject message) {
        AMEffetType effectType = new AMEffetType();
        effectType.setDatas(FactoryUtils.jsonToMap(message));
        // The entity is handed back unsaved, leaving the write to whoever handles the result.
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, effectType);
    }

}
