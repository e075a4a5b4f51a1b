/*
 * Builds a client purchase update payload under "client.update_achat", linking randomly picked
 * client, sale and article ids to a new purchase. The purchase id comes from the shared static
 * counter. All amounts are derived from that counter, which is incremented after each message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientAchatUpdate extends MockMessage
{

	/**
	 * Starts at the getCountOf result for clients_achats plus one and is shared across instances.
	 */
	public static long number = QueryExecutor.getCountOf("clients_achats", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {

		Long clientId = getRandomId(LMBClient.class);
		Long venteId = getRandomId(LMBVente.class);
		Long articleId = getRandomId(LMBArticle.class);

		JSONObject clientAchat = new JSONObject();
		clientAchat.put("id_client_achat", number);
		// The amount equals unit price times quantity: with number 3, pu is 30, qte is 3 and
		// montant is 90. The TTC and HT values are identical.
		clientAchat.put("montant_ttc", number*number*10);
		clientAchat.put("montant_ht", number*number*10);
		clientAchat.put("pu_ttc", number*10);
		clientAchat.put("pu_ht", number*10);
		clientAchat.put("qte", number);
		clientAchat.put("lib_article", "Article "+articleId);
		clientAchat.put("date", getCurrentFormattedDate());
		clientAchat.put("id_client", clientId);
		clientAchat.put("id_doc", venteId);
		clientAchat.put("ref_doc_erp", generateRandomAlphaNumeric());
		clientAchat.put("id_article", articleId);
		clientAchat.put("type_doc", LMDocument.DocTypes.tic);

		number++;
		return clientAchat;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.update_achat";
	}
}
