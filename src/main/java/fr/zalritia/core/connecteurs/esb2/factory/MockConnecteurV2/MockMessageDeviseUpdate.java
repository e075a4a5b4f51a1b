/*
 * Builds a currency update payload under "devise.update". Its id, code, symbol and labels all
 * derive from the shared static counter. The decimals are fixed, and the note and coin lists are
 * sent as strings.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageDeviseUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("devises", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {
    	JSONObject lmbDevise = new JSONObject();

		lmbDevise.put("id_devise", number);
		lmbDevise.put("active", 1);
		// This uses long integer division: number 25 gives 25/10 = 2, plus 1, for a rate of 3. Ids
		// 1 to 9 all get a rate of 1.
		lmbDevise.put("taux_change", number/10+1);
		lmbDevise.put("abrev", "D"+number);
		lmbDevise.put("symbole", "§"+number);
		lmbDevise.put("libs", "Devise "+number);
		lmbDevise.put("lib", "Devise "+number);
		lmbDevise.put("symbole_is_after_price", true);
		lmbDevise.put("nb_decimals", 2);
		lmbDevise.put("billets", "[100, 50, 25, 10, 5]");
		lmbDevise.put("pieces", "[2, 1, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01]");

		number++;
		return lmbDevise;
	}

	@Override
	public String getRefTypeMessage() {
		return "devise.update";
	}
}
