/*
 * Builds a "client.delete" payload whose only field, "id_client", is an id picked by getRandomId
 * for LMBClient.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.clients.LMBClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long clientId = getRandomId(LMBClient.class);

    	JSONObject deleteClient = new JSONObject();
    	deleteClient.put("id_client" , clientId);

		return deleteClient;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.delete";
	}
}
