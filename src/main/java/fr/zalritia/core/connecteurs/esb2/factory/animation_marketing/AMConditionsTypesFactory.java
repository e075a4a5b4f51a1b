/*
 * Stores condition-type messages directly through QueryExecutor.insertOrReplace. It then resets
 * the shared AMAttributConfig singleton so its configuration is rebuilt from the new data. Both
 * handlers return null instead of a result object, since the write has already happened.
 */
package fr.zalritia.core.connecteurs.esb2.factory.animation_marketing;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMAttributConfig;
import fr.zalritia.core.model.animationMarketing.AMConditionType;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONObject;

public class AMConditionsTypesFactory implements LMBFactory<AMConditionType> {
    @Override
    public LMBMessageResult create(JSONObject message) {
        AMConditionType conditionType = new AMConditionType();
        conditionType.setDatas(JsonUtils.jsonToMap(message));
        // Insert-or-replace means a message for an existing id overwrites that row instead of
        // failing.
        QueryExecutor.insertOrReplace(conditionType);
        // Must come after the write, so a config rebuilt later sees the stored condition type.
        AMAttributConfig.getInstance().resetConfig();
        return null;
    }

    @Override
    public LMBMessageResult update(JSONObject message) {
        AMConditionType conditionType = new AMConditionType();
        conditionType.setDatas(FactoryUtils.jsonToMap(message));
        QueryExecutor.insertOrReplace(conditionType);
        AMAttributConfig.getInstance().resetConfig();
        return null;
    }
}
