/*
 * Builds a mock incoming payment-type update message whose id, label and abbreviation all come
 * from one static counter, advanced after each call.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageReglementTypeUpdate extends MockMessage{
    /**
     * Payment-type row count plus one, read once at class load and shared by all instances; 3 rows
     * gives id 4 and "Type4".
     */
    public static long number = QueryExecutor.getCountOf("reglements_types", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_reglement_type", number);
        obj.put("ref_reglement_type", "ta_entrant");
        obj.put("lib", "Type de reglement "+ number);
        obj.put("abrev", "Type"+ number);
        obj.put("direction", "entrant");
        obj.put("actif", 1);
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "reglement_type.update";
    }
}
