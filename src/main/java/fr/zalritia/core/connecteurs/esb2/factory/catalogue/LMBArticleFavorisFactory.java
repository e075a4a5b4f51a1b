/*
 * Replaces the whole favourites table with the list in a message. Each entry of "article_favoris"
 * becomes an LMBFavoris holding id_article and ordre, wrapped in an INSERT_OR_UPDATE result. The
 * table is emptied and bulk filled only after every entry has parsed, and the holder is then reset
 * and article listeners notified. Returns null.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBArticleFavorisFactory implements LMBFactory<LMBArticle> {

    @Override
    public LMBMessageResult update(JSONObject data) {
        try {
            JSONArray articleFavoris = data.getJSONArray("article_favoris");
            List<LMBMessageResult> listInsert = new ArrayList<>(articleFavoris.length());
            for (int i = 0; i < articleFavoris.length(); i++) {
                JSONObject favorisJson = articleFavoris.getJSONObject(i);
                LMBFavoris article = new LMBFavoris();
                article.setData("id_article", favorisJson.getString("id_article"));
                article.setData("ordre", favorisJson.getLong("ordre"));
                listInsert.add(new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, article));
            }
            // The delete comes after the parsing loop, so a JSON error aborts before any existing
            // favourite is removed.
            QueryExecutor.rawQuery("DELETE FROM articles_favoris");
            QueryExecutor.bulkInsert(listInsert);
            // The holder is reset after the rewrite so it does not keep the previous list.
            ListFavorisHolder.resetInstance();
            SystemRefreshManager.getInstance().notifyArticles();
        } catch (JSONException e) {
            Log_Dev.general.e(getClass(), "upsert", "Error while handling new set of favoris");
        }
        return null;
    }
}
