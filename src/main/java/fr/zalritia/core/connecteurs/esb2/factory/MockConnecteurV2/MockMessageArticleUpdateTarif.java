/*
 * Builds an article.update_tarif payload that sets a price of 1, with and without tax, for
 * quantity 1. The article and tariff ids are picked at random and independently.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleUpdateTarif extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_articles = getRandomId(LMBArticle.class);
        Long id_tarifs = getRandomId(LMBTarifs.class);


        JSONObject data = new JSONObject();
        data.put("id_article", id_articles);
        data.put("id_tarif", id_tarifs);
        data.put("qte", 1);
        data.put("pu_ht", BigDecimal.ONE);
        data.put("pu_ttc",BigDecimal.ONE);
        // Sent as the literal text "[]", not as a JSONArray.
        data.put("liste_taxes_vente", "[]");
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.update_tarif";
    }

}
