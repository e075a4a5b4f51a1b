/*
 * Builds an article.delete payload whose only field is the id of a randomly chosen existing
 * article, taken through getRandomId.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_article = getRandomId(LMBArticle.class);

        JSONObject data = new JSONObject();
        data.put("id_article", id_article);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.delete";
    }

}
