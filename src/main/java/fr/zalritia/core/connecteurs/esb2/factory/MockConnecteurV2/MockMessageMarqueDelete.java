/*
 * Builds a brand delete payload under "marque.delete", carrying only "id_marque" from getRandomId
 * on LMBConstructeur.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.MetaFilter.LMBConstructeur;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageMarqueDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long marqueId = getRandomId(LMBConstructeur.class);

    	JSONObject deleteMarque = new JSONObject();
    	deleteMarque.put("id_marque" , marqueId);

		return deleteMarque;
	}

	@Override
	public String getRefTypeMessage() {
		return "marque.delete";
	}
}
