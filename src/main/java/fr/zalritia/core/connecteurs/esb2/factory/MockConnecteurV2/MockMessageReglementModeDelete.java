/*
 * Builds a mock "reglement_mode.delete" message whose only field is a payment-mode id returned by
 * getRandomId for ReglementMode.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.payment.ReglementMode;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageReglementModeDelete extends MockMessage {

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idMode = getRandomId(ReglementMode.class);
        JSONObject obj = new JSONObject();
        obj.put("id_reglement_mode", idMode);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "reglement_mode.delete";
    }
}
