/*
 * Builds a mock delete message for a sales abandonment reason. The payload carries only the id
 * returned by getRandomId for the LMBVentesMotifsAbandon entity type.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVenteMotifAbandonDelete extends MockMessage {

    @Override
    public JSONObject getMessage() throws JSONException {
        // The id is drawn anew on each call, so repeated messages can target different rows.
        Long id = getRandomId(LMBVentesMotifsAbandon.class);
        JSONObject message = new JSONObject();
        message.put("id_vente_motif_abandon", id);
        return message;
    }

    @Override
    public String getRefTypeMessage() {
        return "ventes_motifs_abandon.delete";
    }
}
