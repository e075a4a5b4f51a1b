/*
 * Turns currency messages into LMBDevise objects wrapped in an LMBMessageResult. Update copies
 * every JSON field onto a new object, while delete sets only the key. The factory writes nothing
 * to the database itself; it only hands the object back inside the result.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class DeviseFactory implements LMBFactory<LMBDevise>{

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBDevise devise = new LMBDevise();
        // FactoryUtils.jsonToMap carries the whole payload onto the object, so the key and all
        // other columns come from the message.
        devise.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE ,devise);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBDevise devise = new LMBDevise();
        // Only "id_devise" is read, so the DELETED result carries a key and no other data.
        devise.setKeyValue(GetterUtil.getLong(variablesJson, "id_devise"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED ,devise);
    }

}
