/*
 * Builds a mock tariff update message for a new id taken from a static counter. The reference and
 * uuid fields are each filled by a separate generateRandomAlphaNumeric call.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTarifUpdate extends MockMessage {

    public static long number = QueryExecutor.getCountOf("tarifs", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_tarif", number);
        obj.put("lib_tarif", "Tarif "+number);
        obj.put("actif", 1);
        obj.put("ref_tarif", generateRandomAlphaNumeric());
        obj.put("uuid_lm", generateRandomAlphaNumeric());
        // Advanced only after the object is built, so the id and the label number match.
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "tarif.update";
    }
}
