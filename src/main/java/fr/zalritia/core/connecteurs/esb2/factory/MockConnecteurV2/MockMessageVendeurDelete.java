/*
 * Builds a mock "user.delete" message with a single "id_vendeur" field, filled with an id returned
 * by getRandomId for LMBVendeur.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.LMBVendeur;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVendeurDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idUser = getRandomId(LMBVendeur.class);
        JSONObject obj = new JSONObject();
        obj.put("id_vendeur", idUser);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "user.delete";
    }
}
