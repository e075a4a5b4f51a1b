/*
 * Builds a brand update payload under "marque.update" whose id and both labels come from the
 * shared static counter, seeded from the catalogue_marques count plus one. With number 8 the label
 * is "Marque 8".
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageMarqueUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("catalogue_marques", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {
    	JSONObject lmbMarque = new JSONObject();

		lmbMarque.put("id_marque", number);
		lmbMarque.put("lib_marque", "Marque "+number);
		lmbMarque.put("lib_marque_ascii", "Marque "+number);
		lmbMarque.put("actif", 1);
		lmbMarque.put("ref_erp", generateRandomAlphaNumeric());

		number++;
		return lmbMarque;
	}

	@Override
	public String getRefTypeMessage() {
		return "marque.update";
	}
}
