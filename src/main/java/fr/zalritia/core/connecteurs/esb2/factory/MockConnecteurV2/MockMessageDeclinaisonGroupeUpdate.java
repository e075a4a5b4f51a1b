/*
 * Builds a variant group update payload under "declinaison_groupe.update", with the group id from
 * the shared static counter and an empty criteria string.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageDeclinaisonGroupeUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("articles_declinaisons_groupes", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {

		// The parent and the default child come from two separate getRandomId calls on LMBArticle,
		// so they may be the same id or unrelated.
		Long articleId = getRandomId(LMBArticle.class);
		Long defaultArtId = getRandomId(LMBArticle.class);

    	JSONObject lmbDeclinaison = new JSONObject();

		lmbDeclinaison.put("id_declinaison_groupe", number);
		lmbDeclinaison.put("id_article_parent", articleId);
		lmbDeclinaison.put("criteres_declinaison", "");
		lmbDeclinaison.put("defaut_id_article_enfant", defaultArtId);

		number++;
		return lmbDeclinaison;
	}

	@Override
	public String getRefTypeMessage() {
		return "declinaison_groupe.update";
	}
}
