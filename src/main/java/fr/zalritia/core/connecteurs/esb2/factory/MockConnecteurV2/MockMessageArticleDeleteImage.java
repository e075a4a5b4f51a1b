/*
 * Builds an article.delete_image payload holding the id of a randomly chosen existing article
 * photo, sent under the key id_article_article_image.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBArticlePhoto;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleDeleteImage extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_image = getRandomId(LMBArticlePhoto.class);

        JSONObject data = new JSONObject();
        data.put("id_article_article_image", id_image);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.delete_image";
    }

}
