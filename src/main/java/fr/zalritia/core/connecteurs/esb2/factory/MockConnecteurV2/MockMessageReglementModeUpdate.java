/*
 * Builds a mock payment-mode update message for a new mode id, linked to a payment-type id from
 * getRandomId. A static counter supplies the id, the label and abbreviation suffixes, and the
 * order. It is advanced after each message, so consecutive calls describe distinct modes.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.payment.ReglementType;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageReglementModeUpdate extends MockMessage{

    /**
     * Payment-mode row count plus one, read once at class load; with 5 rows the first message has
     * id 6 and label "Mode de reglement 6".
     */
    public static long number = QueryExecutor.getCountOf("reglements_modes", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idType = getRandomId(ReglementType.class);
        JSONObject obj = new JSONObject();
        obj.put("id_reglement_mode", number);
        obj.put("ref_reglement_mode", "non_rendu_monnaie");
        obj.put("lib", "Mode de reglement "+ number);
        obj.put("abrev", "Mode"+ number);
        obj.put("id_reglement_type", idType);
        obj.put("params", "");
        obj.put("actif", 1);
        obj.put("systeme", 1);
        obj.put("ordre", number);
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "reglement_mode.update";
    }
}
