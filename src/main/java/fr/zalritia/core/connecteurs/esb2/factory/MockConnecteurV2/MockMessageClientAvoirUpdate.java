/*
 * Builds a credit note update payload under "client.update_avoir", attached to a randomly picked
 * client and sale. The shared static counter supplies the id, the label suffix and the amount. So
 * a message built when the counter is 5 has id 5, label "Avoir 5" and montant 5.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientAvoirUpdate extends MockMessage
{

	/**
	 * Seeded from the clients_avoirs count plus one when the class is initialised, and advanced
	 * after each message.
	 */
	public static long number = QueryExecutor.getCountOf("clients_avoirs", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {

		Long clientId = getRandomId(LMBClient.class);
		Long venteId = getRandomId(LMBVente.class);

		JSONObject avoir = new JSONObject();
		avoir.put("id_client_avoir", number);
		avoir.put("type_doc", LMDocument.DocTypes.tic);
		avoir.put("id_doc", venteId);
		avoir.put("statut", "created");
		avoir.put("lib_piece", "Avoir "+number);
		avoir.put("montant", number);
		avoir.put("date", getCurrentFormattedDate());
		avoir.put("id_client", clientId);
		avoir.put("code_barre_lmb", generateRandomAlphaNumeric(10, true));

		number++;
		return avoir;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.update_avoir";
	}
}
