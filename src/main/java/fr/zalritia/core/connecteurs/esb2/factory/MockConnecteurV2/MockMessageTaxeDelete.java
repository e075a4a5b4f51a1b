/*
 * Builds a mock "taxe.delete" message carrying only a tax id returned by getRandomId for LMBTaxe.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBTaxe;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTaxeDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idTaxe = getRandomId(LMBTaxe.class);
        JSONObject obj = new JSONObject();
        obj.put("id_taxe", idTaxe);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "taxe.delete";
    }
}
