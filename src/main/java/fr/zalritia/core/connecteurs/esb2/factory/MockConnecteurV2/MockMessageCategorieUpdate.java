/*
 * Builds a random catalogue category update payload as a JSONObject, tagged with the
 * "art_categ.update" type. Each call takes the next value of the shared static counter as the
 * category id and label. It picks a parent with getRandomElement and derives the tree fields from
 * that parent.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCategorieUpdate extends MockMessage
{

	/**
	 * Shared by every instance and set once when the class is initialised. If getCountOf returns
	 * 40, the first message gets id 41, then 42, and so on, because getMessage increments the
	 * counter after each build.
	 */
	public static long number = QueryExecutor.getCountOf("catalogue_categories", "") + 1;
	@Override
    public JSONObject getMessage() throws JSONException {
		// When no parent is returned, the parent id, depth, general order and preparation order
		// are all set to -1 instead of being derived.
		LMBCategArticle parent = getRandomElement(LMBCategArticle.class);

		JSONObject lmbCategArticle = new JSONObject();

		lmbCategArticle.put("id_catalogue_categorie", number);
		lmbCategArticle.put("uuid_lm", generateRandomAlphaNumeric());
		lmbCategArticle.put("ref_erp", generateRandomAlphaNumeric());
		lmbCategArticle.put("ref_system", generateRandomAlphaNumeric());
		lmbCategArticle.put("ref_interne", generateRandomAlphaNumeric());
		lmbCategArticle.put("lib", "Catégorie "+number);
		lmbCategArticle.put("parent_id_catalogue_categorie", parent == null ? -1 : parent.getKeyValue());
		lmbCategArticle.put("arbre_gauche", 0);
		lmbCategArticle.put("arbre_droit", 0);
		// Depth is one level below the parent: a parent with profondeur 2 gives 3.
		lmbCategArticle.put("profondeur", parent == null ? -1 : parent.getProfondeur() + 1);
		lmbCategArticle.put("ordre_general", parent == null ? -1 : parent.getOrdreGeneral() + 1);
		lmbCategArticle.put("actif", 1);
		lmbCategArticle.put("color", generateRandomAlphaNumeric(6, true));
		lmbCategArticle.put("ref_icone", generateRandomAlphaNumeric());
		lmbCategArticle.put("ordre_preparation", parent == null ? -1 : parent.getOrdrePreparation());
		lmbCategArticle.put("ref_image", generateRandomAlphaNumeric());
		lmbCategArticle.put("url_image", "");
		lmbCategArticle.put("statut_image", "1");
		lmbCategArticle.put("type_mime_image", "image/png");
		lmbCategArticle.put("defaut_qte_nb_decimales", 0);
		lmbCategArticle.put("defaut_price_nb_decimales", 2);
		lmbCategArticle.put("id_valorisation", -1);

		number++;
		return lmbCategArticle;
	}

	@Override
	public String getRefTypeMessage() {
		return "art_categ.update";
	}
}
