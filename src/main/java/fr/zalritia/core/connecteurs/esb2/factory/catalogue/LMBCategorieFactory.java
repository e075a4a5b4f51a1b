/*
 * Handles category messages. An update returns the category model filled from the JSON. A delete
 * first removes from the articles table every article linked to the category, then returns a model
 * keyed by id_catalogue_categorie. Both results carry a callback, registered through
 * setMessageTraited, that calls SystemRefreshManager.notifyCategs(false).
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux catégories d'articles
 */

public class LMBCategorieFactory implements LMBFactory<LMBArticle> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        LMBCategArticle articleCategorie = new LMBCategArticle();
        articleCategorie.setDatas(FactoryUtils.jsonToMap(jsonObject));
        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, articleCategorie);
        // The notification is wrapped in a lambda and stored on the result rather than run during
        // this call.
        lmbMessageResult.setMessageTraited(() -> SystemRefreshManager.getInstance().notifyCategs(false));
        return lmbMessageResult;
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBCategArticle articleCategorie = new LMBCategArticle();
        Long id = GetterUtil.getLong(jsonObject, "id_catalogue_categorie");
        articleCategorie.setKeyValue(id);

        // Articles are found through the articles_categories join, so only articles linked to this
        // category are selected.
        List<Long> articlesConcernes = QueryExecutor.rawSelectLongs("" +
                "SELECT a.id_article FROM articles as a " +
                " JOIN articles_categories as c ON c.id_article = a.id_article AND c.id_catalogue_categorie = " + id);

        if(articlesConcernes != null) {
            // The list's toString form is reshaped into an SQL IN list, e.g. [12, 15] becomes (12,
            // 15).
            String articlesIn = articlesConcernes.toString().replace("[", "(").replace("]", ")");
            Log_Dev.general.d(LMBCategorieFactory.class, "delete", "Suppression des articles " + articlesIn + " suite à la suppression de la catégorie : " + String.valueOf(id));

            DatabaseMaster.getInstance().execSQL("DELETE FROM articles WHERE id_article IN " + articlesIn);
        }

        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, articleCategorie);
        lmbMessageResult.setMessageTraited(() -> SystemRefreshManager.getInstance().notifyCategs(false));
        return lmbMessageResult;
    }
}
