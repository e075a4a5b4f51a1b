/*
 * Builds an article.update_stock payload with a single stocks entry. The entry pairs a random
 * existing article with a random existing stock, and adds a quantity and a serial-number map.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleUpdateStock extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_articles = getRandomId(LMBArticle.class);
        Long id_stock = getRandomId(LMBStock.class);
        JSONObject data = new JSONObject();
        JSONArray list_stocks_datas = new JSONArray();

            JSONObject stocks_datas = new JSONObject();
            stocks_datas.put("id_article", id_articles);
            stocks_datas.put("id_stock", id_stock);
            // The three serial entries of 5 below add up to this qte of 15.
            stocks_datas.put("qte", 15);

            JSONObject sn = new JSONObject();
            // Keys are random codes of up to 11 characters. Two identical codes would overwrite
            // each other in the object and leave fewer entries.
            sn.put(generateRandomAlphaNumeric(), 5);
            sn.put(generateRandomAlphaNumeric(), 5);
            sn.put(generateRandomAlphaNumeric(), 5);

            stocks_datas.put("sn", sn);

            list_stocks_datas.put(stocks_datas);
            data.put("stocks", list_stocks_datas);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "article.update_stock";
    }
}
