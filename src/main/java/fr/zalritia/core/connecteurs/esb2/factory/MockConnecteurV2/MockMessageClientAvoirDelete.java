/*
 * Builds a delete payload for a client credit note under "client.delete_avoir", holding only
 * "id_client_avoir" from getRandomId on LMBClientAvoir.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.clients.LMBClientAvoir;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientAvoirDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long avoirId = getRandomId(LMBClientAvoir.class);

    	JSONObject deleteClient = new JSONObject();
    	deleteClient.put("id_client_avoir" , avoirId);

		return deleteClient;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.delete_avoir";
	}
}
