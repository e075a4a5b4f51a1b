/*
 * Builds results for article effect messages. update wraps the LMBArticleEffet parsed from the
 * message as INSERT_OR_UPDATE. delete first removes the effect's rows from
 * articles_effets_associes with a direct query, then returns the effect as DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBArticleEffetFactory implements LMBFactory<LMBArticle> {

    @Override
    public LMBMessageResult update(JSONObject message) {
        LMBArticleEffet articleEffet = new LMBArticleEffet(message);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, check(articleEffet));
    }

    @Override
    public LMBMessageResult delete(JSONObject message) {
        // A missing id_article_effet falls back to -1, so the statement then targets rows whose
        // id_article_effet is -1.
        QueryExecutor.rawQuery("DELETE FROM articles_effets_associes WHERE id_article_effet = " + GetterUtil.getLong(message, "id_article_effet", -1L));
        LMBArticleEffet r = new LMBArticleEffet(message);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, r);
    }

    /**
     * Returns its argument unchanged, so update's result holds the very object built from the
     * message.
     */
    private LMBArticleEffet check(LMBArticleEffet objectToCheck){
        return objectToCheck;
    }
}
