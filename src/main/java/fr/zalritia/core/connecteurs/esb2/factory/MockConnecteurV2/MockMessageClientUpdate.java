/*
 * Builds a full client update payload under "client.update". The tariff and client category are
 * picked by getRandomId, and the other fields come from fixed sample values, random strings and
 * the shared static counter. The counter becomes the client id, the balance, the last name and
 * part of the mail address. It is then incremented so the next client differs.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.clients.LMBClientCategorie;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageClientUpdate extends MockMessage
{

	/**
	 * Read once at class initialisation from the clients count plus one; all instances share and
	 * advance it.
	 */
	public static long number = QueryExecutor.getCountOf("clients", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {

		Long tarifId = getRandomId(LMBTarifs.class);
		Long categId = getRandomId(LMBClientCategorie.class);

		JSONObject client = new JSONObject();
		client.put("id_client", number);
		client.put("id_tarif", tarifId);
		client.put("ref_erp", generateRandomAlphaNumeric());
		client.put("ref_interne", generateRandomAlphaNumeric());
		client.put("champs_externes", generateRandomAlphaNumeric());
		client.put("solde_comptable", number);
		client.put("note", "");
		client.put("date_modification", getCurrentFormattedDate());
		client.put("date_creation", getCurrentFormattedDate());
		client.put("encours_exigible", 1);
		client.put("encours_consomme", 1);
		client.put("encours_autorise", 1);
		client.put("numero_carte_fidelite", generateRandomAlphaNumeric(10, true));
		client.put("adresse", "12 RUE DES EXEMPLES");
		client.put("cp", "00000");
		client.put("id_pays", 77);
		client.put("id_etat", null);
		client.put("ville", "VILLE EXEMPLE");
		client.put("mail", "client"+number+"@mail.example");
		client.put("tel1", "06"+generateRandomAlphaNumeric(8, true));
		client.put("tel2", "04"+generateRandomAlphaNumeric(8, true));
		client.put("id_client_categorie", categId);
		client.put("siret", generateRandomAlphaNumeric());
		client.put("nom_organisation", "Societe Exemple");
		client.put("id_forme_juridique", "1");
		client.put("organisation_complet", "Societe Exemple");
		client.put("organisation_complet_ascii", "Societe Exemple");
		client.put("prenom", "Client");
		// The last name is stored as the numeric counter, not as a string.
		client.put("nom", number);
		client.put("id_civilite", "1");
		client.put("nom_complet_ascii", "Client "+number);
		client.put("actif", 1);
		client.put("type_client", "client");
		client.put("type_contact", "particulier");
		client.put("num_fidelite", generateRandomAlphaNumeric(10, true));
		client.put("optin_entreprise", "1");
		client.put("optin_partenaires", "1");
		client.put("optout", "1");

		number++;
		return client;
	}

	@Override
	public String getRefTypeMessage() {
		return "client.update";
	}
}
