/*
 * Builds a mock cash-drawer update message for a new drawer id taken from a static counter, which
 * also sets the label and the order. It nests a params object built by manageParams, and the
 * counter is advanced after each message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTiroirCaisseUpdate extends MockMessage {

    /**
     * Drawer row count plus one at class load; 4 rows gives id 5, "Tiroir Caisse 5" and order 5.
     */
    public static long number = QueryExecutor.getCountOf("tiroir_caisses", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_tiroir_caisse", number);
        obj.put("identification_rapide", 1);
        obj.put("lib", "Tiroir Caisse " + number);
        obj.put("type_caisse", "auxiliaire");
        obj.put("id_compte_tpe", 1);
        obj.put("caisse_ouverte", 0);
        manageParams(obj);
        obj.put("actif", 1);
        obj.put("ordre", number);
        number++;
        return obj;
    }

    /**
     * Attaches the opening and closing fund-control settings as a nested object under "params".
     */
    private void manageParams(JSONObject obj) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("caisse_ouverture_controle_fond", "obligatoire");
        params.put("caisse_fermeture_controle_fond", "optionnelle");
        params.put("caisse_ouverture_apport_fond", 1);
        obj.put("params", params);
    }

    @Override
    public String getRefTypeMessage() {
        return "caisse_terminal.update";
    }
}
