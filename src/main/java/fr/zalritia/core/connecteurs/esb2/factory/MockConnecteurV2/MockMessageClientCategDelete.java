/*
 * Builds a delete payload for a client category under the "client.delete_categ" type, with only
 * "id_client_categorie" chosen by getRandomId on LMBClientCategorie.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.clients.LMBClientCategorie;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientCategDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long categorieId = getRandomId(LMBClientCategorie.class);

    	JSONObject deleteClient = new JSONObject();
    	deleteClient.put("id_client_categorie" , categorieId);

		return deleteClient;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.delete_categ";
	}
}
