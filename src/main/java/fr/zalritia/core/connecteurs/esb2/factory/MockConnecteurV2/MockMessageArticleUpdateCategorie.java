/*
 * Builds an article.update_categorie payload that assigns a randomly chosen existing category to a
 * randomly chosen existing article. The two ids are drawn independently.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleUpdateCategorie extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_articles = getRandomId(LMBArticle.class);
        Long id_articles_categories = getRandomId(LMBCategArticle.class);

        JSONObject data = new JSONObject();
        data.put("id_article", id_articles);
        data.put("id_catalogue_categorie", id_articles_categories);
        // Marks the category as the article's main one.
        data.put("principal", 1);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.update_categorie";
    }

}
