/*
 * Builds a mock "valorisation.delete" message carrying only a valuation id returned by getRandomId
 * for LMBArticlesValorisations.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBArticlesValorisations;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageValorisationDelete extends MockMessage{

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idValo = getRandomId(LMBArticlesValorisations.class);
        JSONObject obj = new JSONObject();
        obj.put("id_valorisation", idValo);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "valorisation.delete";
    }
}
