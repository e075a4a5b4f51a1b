/*
 * Builds mock update messages for sales return reasons, numbered from one past the
 * ventes_motifs_retour row count. Each call emits the current number as the id and in the label,
 * then increments.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVenteMotifRetourUpdate extends MockMessage {

    /**
     * Static, so the sequence is shared by every instance and is computed once at class load.
     */
    public static long number = QueryExecutor.getCountOf("ventes_motifs_retour", "")+1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject message = new JSONObject();
        message.put("id_vente_motif_retour", number);
        message.put("uuid_lm", generateRandomAlphaNumeric());
        message.put("lib", "Motif Retour " + number);
        message.put("systeme", 0);
        message.put("actif", 1);
        // The increment happens after the puts, so id_vente_motif_retour and "Motif Retour N"
        // agree.
        number++;
        return message;
    }

    @Override
    public String getRefTypeMessage() {
        return "ventes_motifs_retour.update";
    }
}
