/*
 * Builds a mock "tarif.delete" message carrying only a tariff id returned by getRandomId for
 * LMBTarifs.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBTarifs;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTarifDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idTarif = getRandomId(LMBTarifs.class);
        JSONObject obj = new JSONObject();
        obj.put("id_tarif", idTarif);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "tarif.delete";
    }
}
