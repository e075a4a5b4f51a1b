/*
 * Builds a mock stock update message with fixed placeholder address fields and an id, label and
 * abbreviation taken from a static counter that is advanced after each call.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageStockUpdate extends MockMessage {

    /**
     * Stock row count plus one at class load; with 2 rows the message carries id 3, "Tarif 3" and
     * "T3".
     */
    public static long number = QueryExecutor.getCountOf("stocks", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_stock", number);
        obj.put("lib", "Tarif "+number);
        obj.put("actif", 1);
        obj.put("abrev", "T"+number);
        obj.put("adresse", "1 RUE DE L'EXEMPLE");
        obj.put("cp", "00000");
        obj.put("id_pays", 77);
        obj.put("id_etat", null);
        obj.put("ville", "EXEMPLEVILLE");
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "stock.update";
    }
}
