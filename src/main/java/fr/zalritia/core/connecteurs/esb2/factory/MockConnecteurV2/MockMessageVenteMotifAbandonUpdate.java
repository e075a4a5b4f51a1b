/*
 * Builds mock update messages for sales abandonment reasons. A static counter starts one past the
 * ventes_motifs_abandon row count, and each message gets that id, a matching numbered label and
 * random reference strings.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVenteMotifAbandonUpdate extends MockMessage {

    /**
     * Evaluated once at class load and shared across instances.
     */
    public static long number = QueryExecutor.getCountOf("ventes_motifs_abandon", "")+1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject message = new JSONObject();
        message.put("id_vente_motif_abandon", number);
        message.put("uuid_lm", generateRandomAlphaNumeric());
        message.put("lib", "Motif Abandon " + number);
        // systeme is 0 and actif is 1 in every generated reason.
        message.put("systeme", 0);
        message.put("actif", 1);
        message.put("ref_interne", generateRandomAlphaNumeric());
        // Advanced after the message is complete, so the id and the label in one message share the
        // same number.
        number++;
        return message;
    }

    @Override
    public String getRefTypeMessage() {
        return "ventes_motifs_abandon.update";
    }
}
