/*
 * Builds avoir.update payloads that create credit notes with sequential ids. Each one is tied to a
 * random existing sale and a random existing client, and carries the current date and a random
 * digit barcode.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageAvoirUpdate extends MockMessage {
    /**
     * Shared static counter, set once when the class loads to the clients_avoirs row count plus
     * one.
     */
    public static long number = QueryExecutor.getCountOf("clients_avoirs", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_ventes = getRandomId(LMBVente.class);
        Long id_clients = getRandomId(LMBClient.class);
        JSONObject rtn = new JSONObject();
        rtn.put("id_client_avoir", number);
        rtn.put("type_doc", "tic");
        rtn.put("id_doc", id_ventes);
        rtn.put("statut", "created");
        // The amount equals the id, so it grows with each message. For example, with 2 existing
        // rows the first credit note has id 3 and amount 3.
        rtn.put("montant", number);
        rtn.put("abreviation", "Avoir" + (number));
        rtn.put("date", getCurrentFormattedDate());
        rtn.put("id_client", id_clients);
        rtn.put("code_barre_lmb", generateRandomInt());

        number++;
        return rtn;
    }

    @Override
    public String getRefTypeMessage() {
        return "avoir.update";
    }
}
