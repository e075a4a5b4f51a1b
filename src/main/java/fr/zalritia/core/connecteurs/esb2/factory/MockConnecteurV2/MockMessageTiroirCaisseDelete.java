/*
 * Builds a mock message of type "caisse_terminal.delete" carrying only a drawer id returned by
 * getRandomId for LMBTiroirCaisse.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTiroirCaisseDelete extends MockMessage{

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idTiroir = getRandomId(LMBTiroirCaisse.class);
        JSONObject obj = new JSONObject();
        obj.put("id_tiroir_caisse", idTiroir);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "caisse_terminal.delete";
    }
}
