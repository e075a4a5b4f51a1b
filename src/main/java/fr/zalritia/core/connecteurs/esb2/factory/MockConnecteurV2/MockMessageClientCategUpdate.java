/*
 * Builds a client category update payload under "client.update_categ". Its id comes from the
 * shared static counter and its tariff id from getRandomId on LMBTarifs.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBTarifs;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientCategUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("clients_categories", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {

		Long tarifId = getRandomId(LMBTarifs.class);

		JSONObject clientCateg = new JSONObject();
		clientCateg.put("id_client_categorie", number);
		// With number 7, the abbreviation is "Categ7" and the label is "Categorie de client 7".
		clientCateg.put("abrev", "Categ"+number);
		clientCateg.put("lib", "Categorie de client "+number);
		clientCateg.put("actif", 1);
		clientCateg.put("id_tarif", tarifId);

		number++;
		return clientCateg;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.update_categ";
	}
}
