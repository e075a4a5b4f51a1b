/*
 * Builds a mock delete message for a sales return reason. It holds only an id picked by
 * getRandomId for the LMBVentesMotifsRetour entity.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.document.LMBVentesMotifsRetour;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVenteMotifRetourDelete extends MockMessage {

    @Override
    public JSONObject getMessage() throws JSONException {
        // Each call picks its id anew, so successive deletes can address different rows.
        Long id = getRandomId(LMBVentesMotifsRetour.class);
        JSONObject message = new JSONObject();
        message.put("id_vente_motif_retour", id);
        return message;
    }

    @Override
    public String getRefTypeMessage() {
        return "ventes_motifs_retour.delete";
    }
}
