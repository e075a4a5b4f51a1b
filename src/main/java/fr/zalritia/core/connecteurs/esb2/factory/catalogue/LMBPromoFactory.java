/*
 * Replaces an article's promotions from one message. update deletes the stored rows in
 * articles_tarifs_promo for the id_article, builds one promo model per entry of the promotions
 * array tagged with that article id, and bulk-inserts them into the same table. The method returns
 * null rather than a result.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import android.content.ContentValues;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux promo sur les articles
 */

public class LMBPromoFactory implements LMBFactory<LMBArticle> {
    public static final String PROMOTIONS = "promotions";
    private static final String ID_ARTICLE = "id_article";

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        List<LMBPromo> promos = new ArrayList<>();

        Long id_article = GetterUtil.getLong(jsonObject, ID_ARTICLE);
        // Old promotions are removed before the inserts, so the message fully replaces the
        // article's set; an empty array leaves the article with none.
        DatabaseMaster.getInstance().delete("articles_tarifs_promo", ID_ARTICLE+" = " + id_article.longValue());

        JSONArray jsonArrPromos = GetterUtil.getJsonArray(jsonObject, PROMOTIONS);
        for (int i=0; i<jsonArrPromos.length(); i++){
            // An entry that is not a JSON object is logged as a warning and skipped; the remaining
            // entries are still inserted.
            try {
                JSONObject jsonPromo = jsonArrPromos.getJSONObject(i);
                LMBPromo lmbPromo = new LMBPromo();
                lmbPromo.setDatas(FactoryUtils.jsonToMap(jsonPromo));
                // The article id is set after the field copy, so this id is the one stored on each
                // promotion.
                lmbPromo.setData(ID_ARTICLE, id_article);
                promos.add(lmbPromo);
            }
            catch (JSONException e) {
                Log_Dev.edi.w(LMBPromoFactory.class, "update", "Problème lors de la reception de la promotion : "+e.getMessage());
                e.printStackTrace();
            }
        }
        // Each promo is written to articles_tarifs_promo with its own content values. setKeyValue
        // does nothing, so generated keys are not copied back into the models.
        DatabaseMaster.getInstance().insert(promos, new DatabaseMaster.InsertAllInterface<LMBPromo>() {
            @Override
            public ContentValues getContentValues(LMBPromo object) {
                return object.getContentValues();
            }

            @Override
            public String getTable(LMBPromo object) {
                return "articles_tarifs_promo";
            }

            @Override
            public String getColumn(LMBPromo object) {
                return null;
            }

            @Override
            public void setKeyValue(LMBPromo object, Long value) {

            }
        }, 5);
        return null;
    }
}
