/*
 * Builds a mock tax update message in which one static counter sets the id, reference,
 * abbreviation, label and the rate inside the calculation code, and is then advanced.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTaxeUpdate extends MockMessage{
    public static long number = QueryExecutor.getCountOf("taxes", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_taxe", number);
        obj.put("ref_taxe", "TVA"+number);
        obj.put("ordre_calcul", 10);
        // With the counter at 7 this gives "=Cumule+7%", matching the label "TVA 7%".
        obj.put("codec_calcul", "=Cumule+"+number+"%");
        obj.put("famille", "TVA");
        obj.put("abreviation", "TVA"+number);
        obj.put("lib", "TVA "+number+"%");
        obj.put("active", 1);
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "taxe.update";
    }
}
