/*
 * Builds a delete payload for a client purchase under the "client.delete_achat" type, carrying
 * only "id_client_achat" set to an id picked by getRandomId for LMBClientAchat.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.clients.LMBClientAchat;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientAchatDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long clientAchatId = getRandomId(LMBClientAchat.class);

    	JSONObject deleteClientAchat = new JSONObject();
    	deleteClientAchat.put("id_client_achat" , clientAchatId);

		return deleteClientAchat;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.delete_achat";
	}
}
