/*
 * Builds a mock promotion-upsert message for one article obtained through getRandomElement, with a
 * "promotions" array of two entries. Each entry comes from managePromo, which prices the promotion
 * at half the article's HT and TTC unit prices and stamps its ids with the shared static counter,
 * then advances it. The two entries in one message therefore get consecutive ids.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePromoUpsert extends MockMessage {

    /**
     * Promo-tariff row count plus one, read once at class load and shared by every instance; with
     * 40 rows, one message's entries get ids 41 and 42.
     */
    public static long number = QueryExecutor.getCountOf("articles_tarifs_promo","") + 1;
    @Override
    public JSONObject getMessage() throws JSONException {
        LMBArticle article = (LMBArticle) getRandomElement(LMBArticle.class);
        JSONObject obj = new JSONObject();
        obj.put("id_article", article.getKeyValue());
        JSONArray arr = new JSONArray();
        // Two calls add two entries, each with its own tariff id and counter value.
        managePromo(article, arr);
        managePromo(article, arr);
        obj.put("promotions", arr);
        return obj;
    }

    private void managePromo(LMBArticle article, JSONArray arr) throws JSONException {
        Long tarif = getRandomId(LMBTarifs.class);
        JSONObject promo = new JSONObject();
        promo.put("id_article_promo", number);
        promo.put("id_article_tarif_promo", number);
        promo.put("id_tarif", tarif);
        promo.put("indice_qte", "2");
        promo.put("id_tarif_promotion", number);
        // Dividing a BigDecimal by 2 always gives a terminating result, so no rounding mode is
        // needed: 9.99 becomes 4.995.
        promo.put("pu_ht", article.getPuHT().divide(new BigDecimal("2")));
        promo.put("pu_ttc", article.getPuTTC().divide(new BigDecimal("2")));
        manageDetailsRemise(article, promo);
        promo.put("formule_tarif", "PU_HT=R1-REM_50%");
        promo.put("lib_etiquette", "Promo " + number);
        promo.put("date_creation", getCurrentFormattedDate());
        promo.put("date_debut", getCurrentFormattedDate());
        // org.json removes a key that is put with a null value, so date_fin and code_remise end up
        // absent from the entry.
        promo.put("date_fin", null);
        promo.put("code_remise", null);
        promo.put("changed", true);
        arr.put(promo);
        // The counter is advanced only after the entry is appended, so all three id fields of one
        // entry share a value.
        number++;
    }

    private void manageDetailsRemise(LMBArticle article, JSONObject promo) throws JSONException {
        JSONObject details = new JSONObject();
        details.put("codec_calcul", "HT_%_50");
        details.put("montant_ht", article.getPuHT().divide(new BigDecimal("2")));
        details.put("montant_ttc", article.getPuTTC().divide(new BigDecimal("2")));
        promo.put("detail_remises", details);
    }

    @Override
    public String getRefTypeMessage() {
        return "article_promotion.update";
    }
}
