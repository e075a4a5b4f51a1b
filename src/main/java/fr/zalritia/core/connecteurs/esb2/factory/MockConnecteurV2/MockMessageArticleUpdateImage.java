/*
 * Builds an article.update_image payload that pairs a random existing article with a random
 * existing photo id. The picture fields are fixed, and ref_erp gets a fresh random code.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.model.articles.LMBArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleUpdateImage extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_articles = getRandomId(LMBArticle.class);
        // The photo id comes from LMBMetaModelPhoto, independently of the chosen article, so the
        // two need not be related.
        Long id_articles_photos = getRandomId(LMBMetaModelPhoto.class);
        JSONObject data = new JSONObject();
        data.put("id_article", id_articles);
        data.put("id_image",id_articles_photos);
        data.put("type_mim", "image/png");
        data.put("url", "https://www.nautiljon.com/images/galerie/12/46/code_geass_1032864.jpg");
        data.put("ordre", "1");
        data.put("ref_erp", generateRandomAlphaNumeric());
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.update_image";
    }

}
