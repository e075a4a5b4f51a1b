/*
 * Maps messages about the peripherals of a pole onto LMBPolePeripherique. Update copies every JSON
 * field through FactoryUtils.jsonToMap into an insert-or-update result. Delete sets only the key
 * from "id_peripherique_pole" and returns a deleted result, with no database access in either
 * method.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBPeripheriquesPoleFactory implements LMBFactory<LMBPolePeripherique>{

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        LMBPolePeripherique peripherique = new LMBPolePeripherique();
        peripherique.setDatas(FactoryUtils.jsonToMap(variablesJson));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE ,peripherique);
    }

    @Override
    public LMBMessageResult delete(JSONObject variablesJson) {
        LMBPolePeripherique peripherique = new LMBPolePeripherique();
        // Any field other than "id_peripherique_pole" is ignored on delete.
        peripherique.setKeyValue(GetterUtil.getLong(variablesJson, "id_peripherique_pole"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED ,peripherique);
    }
}
