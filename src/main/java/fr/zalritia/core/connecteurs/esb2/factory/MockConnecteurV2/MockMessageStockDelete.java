/*
 * Builds a mock "stock.delete" message carrying only a stock id returned by getRandomId for
 * LMBStock.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBStock;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageStockDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idStock = getRandomId(LMBStock.class);
        JSONObject obj = new JSONObject();
        obj.put("id_stock", idStock);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "stock.delete";
    }
}
