/*
 * Builds a mock "reglement_type.delete" message whose only field is a payment-type id returned by
 * getRandomId for ReglementType.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.payment.ReglementType;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageReglementTypeDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idType = getRandomId(ReglementType.class);
        JSONObject obj = new JSONObject();
        obj.put("id_reglement_type", idType);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "reglement_type.delete";
    }
}
