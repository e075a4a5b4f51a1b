/*
 * Builds a loyalty account update payload under "compte_fidelite.update", linking a random client
 * id and loyalty programme id to a new account. The account id comes from the shared static
 * counter, seeded from the achats_cdf_contenu count plus one and advanced after each message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCompteFideliteUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("achats_cdf_contenu", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {

		Long clientId = getRandomId(LMBClient.class);
		Long programmeId = getRandomId(LMBFideliteProgramme.class);

    	JSONObject lmbCompteFidelite = new JSONObject();

		lmbCompteFidelite.put("id_fid_compte", number);
		lmbCompteFidelite.put("id_client", clientId);
		lmbCompteFidelite.put("id_fid_programme", programmeId);
		// The balance is fixed at 100 while the cumulated figures follow the counter. With number
		// 4, gains are 104 and spending is 4, so gains minus spending always equals the balance.
		lmbCompteFidelite.put("solde_points", 100);
		lmbCompteFidelite.put("date_souscription", getCurrentFormattedDate());
		lmbCompteFidelite.put("date_last_maj", getCurrentFormattedDate());
		lmbCompteFidelite.put("cumul_gain_points", number+100);
		lmbCompteFidelite.put("cumul_depenses_points", number);

		number++;
		return lmbCompteFidelite;
	}

	@Override
	public String getRefTypeMessage() {
		return "compte_fidelite.update";
	}
}
