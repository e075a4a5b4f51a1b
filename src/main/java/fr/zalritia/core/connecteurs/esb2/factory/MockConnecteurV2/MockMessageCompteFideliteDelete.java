/*
 * Builds a loyalty account delete payload under "compte_fidelite.delete", whose single field
 * "id_fid_compte" is an id picked by getRandomId for LMBFideliteCompteClient.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCompteFideliteDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long compteId = getRandomId(LMBFideliteCompteClient.class);

    	JSONObject deleteCompteFidelite = new JSONObject();
    	deleteCompteFidelite.put("id_fid_compte" , compteId);

		return deleteCompteFidelite;
	}

	@Override
	public String getRefTypeMessage() {
		return "compte_fidelite.delete";
	}
}
