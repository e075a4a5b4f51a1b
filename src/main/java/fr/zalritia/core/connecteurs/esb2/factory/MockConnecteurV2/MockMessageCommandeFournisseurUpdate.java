/*
 * Builds a supplier order update payload under "commande_fournisseur.update" with status
 * "preparee", a random reference and three dates from getCurrentFormattedDate. Its id comes from
 * the shared static counter, seeded from the achats_cdf_contenu count plus one and incremented
 * after each message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCommandeFournisseurUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("achats_cdf_contenu", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {
    	JSONObject lmbCommandeFournisseur = new JSONObject();
		lmbCommandeFournisseur.put("id_cdf", number);
		lmbCommandeFournisseur.put("ref_cdf", generateRandomAlphaNumeric());
		lmbCommandeFournisseur.put("cdf_statut", "preparee");
		lmbCommandeFournisseur.put("date_send_to_supplier", getCurrentFormattedDate());
		lmbCommandeFournisseur.put("date_last_maj", getCurrentFormattedDate());
		lmbCommandeFournisseur.put("date_reception_prev", getCurrentFormattedDate());

		number++;
		return lmbCommandeFournisseur;
	}

	@Override
	public String getRefTypeMessage() {
		return "commande_fournisseur.update";
	}
}
