/*
 * Builds LMBTerminalModeOuverture objects for the opening-mode messages of a cash terminal and
 * wraps them as insert-or-update or delete results. Unlike most factories here, update passes the
 * raw JSONObject to the model's constructor instead of using setDatas.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.caisseControle.LMBTerminalModeOuverture;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBCaisseModeOuvertureFactory implements LMBFactory{

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        // Field mapping for update is left to the LMBTerminalModeOuverture(JSONObject)
        // constructor, not to FactoryUtils.jsonToMap.
        LMBTerminalModeOuverture terminalModeOuverture = new LMBTerminalModeOuverture(variablesJson);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, terminalModeOuverture);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBTerminalModeOuverture terminalModeOuverture = new LMBTerminalModeOuverture();
        // For delete, the key comes from "id_terminal_caisse_mode_ouverture" and the object
        // carries no other field.
        terminalModeOuverture.setKeyValue(GetterUtil.getLong(variablesJson, "id_terminal_caisse_mode_ouverture"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, terminalModeOuverture);
    }
}
