/*
 * Maps cash-drawer messages onto LMBTiroirCaisse results. When an update concerns the drawer that
 * TerminalCaisseHolder currently holds, the holder is refreshed with the new object. This happens
 * before the insert-or-update result is returned. Delete only sets the key from
 * "id_tiroir_caisse".
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBTiroirCaisseFactory implements LMBFactory<LMBTiroirCaisse>{

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBTiroirCaisse tiroirCaisse = new LMBTiroirCaisse();
        tiroirCaisse.setDatas(FactoryUtils.jsonToMap(variablesJson));
        try {
            // The holder is refreshed only when the ids match: if the current drawer id is 12, a
            // payload for drawer 12 updates it and a payload for drawer 13 does not.
            if(tiroirCaisse.getKeyValue() == TerminalCaisseHolder.getInstance().getTiroirId().longValue()){
                TerminalCaisseHolder.getInstance().setTiroirCaisse(tiroirCaisse, "Update LMB", false);
                Log_Dev.caisse.i(LMBTiroirCaisseFactory.class, "update", "Update du tiroir caisse courant");
            }
        } catch (TerminalCaisseHolder.NoTiroirCaisseException ignored) {}
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE ,tiroirCaisse);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBTiroirCaisse tiroirCaisse = new LMBTiroirCaisse();
        tiroirCaisse.setKeyValue(GetterUtil.getLong(variablesJson, "id_tiroir_caisse"));
        // The deleted object carries only the "id_tiroir_caisse" key, and the holder is not
        // consulted on delete.
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED ,tiroirCaisse);
    }
}
