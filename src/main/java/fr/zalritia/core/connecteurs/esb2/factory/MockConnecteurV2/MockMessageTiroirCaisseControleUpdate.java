/*
 * Builds a mock cash-drawer control update message that ties a drawer id and a user id, both from
 * getRandomId, to a control id from a static counter. The same counter value fills both detail
 * fields, and the counter is advanced once per message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTiroirCaisseControleUpdate extends MockMessage {
    /**
     * Seeded once at class load from the row count QueryExecutor returns for
     * "ventes_codes_remises", plus one.
     */
    public static long number = QueryExecutor.getCountOf("ventes_codes_remises", "")+1;

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idTiroirCaisse = getRandomId(LMBTiroirCaisse.class);
        Long idUser = getRandomId(LMBVendeur.class);
        JSONObject obj = new JSONObject();
        obj.put("id_tiroir_caisse_controle", number);
        obj.put("id_tiroir_caisse", idTiroirCaisse);
        obj.put("id_user", idUser);
        obj.put("date_controle", getCurrentFormattedDate());
        obj.put("commentaire", "");
        obj.put("detail_theorique", number);
        obj.put("detail_controle", number);
        obj.put("type_controle", "controle");
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "tiroir_caisse_controle.update";
    }
}
