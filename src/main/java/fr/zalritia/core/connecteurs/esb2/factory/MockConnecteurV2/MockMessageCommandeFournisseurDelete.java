/*
 * Builds a supplier order delete payload under "commande_fournisseur.delete", containing only
 * "id_cdf" set from getRandomId on LMBCommandeFournisseur.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.docFournisseur.LMBCommandeFournisseur;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCommandeFournisseurDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long cdfId = getRandomId(LMBCommandeFournisseur.class);

    	JSONObject deleteCommandeFournisseur = new JSONObject();
    	deleteCommandeFournisseur.put("id_cdf" , cdfId);

		return deleteCommandeFournisseur;
	}

	@Override
	public String getRefTypeMessage() {
		return "commande_fournisseur.delete";
	}
}
