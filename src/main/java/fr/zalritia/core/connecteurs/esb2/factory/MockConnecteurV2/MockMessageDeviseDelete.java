/*
 * Builds a "devise.delete" payload holding only "id_devise", taken from getRandomId on LMBDevise.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.LMBDevise;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageDeviseDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long deviseId = getRandomId(LMBDevise.class);

    	JSONObject deleteDevise = new JSONObject();
    	deleteDevise.put("id_devise" , deviseId);

		return deleteDevise;
	}

	@Override
	public String getRefTypeMessage() {
		return "devise.delete";
	}
}
