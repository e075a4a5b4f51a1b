/*
 * Builds an art_categ.delete payload whose only field is the id of a randomly chosen existing
 * article category.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCategorieDelete extends MockMessage{
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_catalogue_categories = getRandomId(LMBCategArticle.class);

        JSONObject data = new JSONObject();
        data.put("id_catalogue_categorie", id_catalogue_categories);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "art_categ.delete";
    }
}
