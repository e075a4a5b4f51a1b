/*
 * Builds an article_effet.delete payload whose only field is the id of a randomly chosen existing
 * article effect row.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleEffetDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_article_effet = getRandomId(LMBArticleEffet.class);

        JSONObject data = new JSONObject();
        data.put("id_article_effet", id_article_effet);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article_effet.delete";
    }

}
