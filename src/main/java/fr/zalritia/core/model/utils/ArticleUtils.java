/*
 * Builds a SQL WHERE fragment that selects the articles tied to a composed article. An article
 * counts if it is linked through articles_liaisons in either direction, or if it is one of the
 * composed article's components. The public method collects link ids from getAssociatedArticles
 * and component ids from getComposantIds, then joins the two IN clauses with OR.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArticleUtils {

    /**
     * Clause qui recherche les articles associés ou contenus.
     */
    public static String getAssociatedArticleWhereClauseFor(LMBArticle articleCompose) {
        // Stays empty when the article has neither links nor components, so callers receive an
        // empty string rather than a clause.
        String where = "";
        List associatedArticles = getAssociatedArticles(articleCompose);
        String composantLiaisonClause = (associatedArticles.size() > 0 ?
                "articles.id_article in (" + StringUtils.join(associatedArticles.iterator(), ",") + ")" : "");

        String composantsClause = "";
        List<Long> composantsList = articleCompose.getComposantIds();
        if (!composantsList.isEmpty()) {
            StringBuilder composant = new StringBuilder();
            for (Long cID : composantsList) {
                composant.append(cID.longValue());
                composant.append(',');
            }
            // The list is known to be non-empty here, so there is always a trailing comma to
            // remove.
            composant.deleteCharAt(composant.length() - 1);
            composantsClause = "articles.id_article in (" + composant.toString() + ")";
        }

        // Example: links 5 and 9 with component 12 give "articles.id_article in (5,9) OR
        // articles.id_article in (12)". OR is only inserted once the first part is present.
        if (StringUtils.isNotBlank(composantLiaisonClause) || StringUtils.isNotBlank(composantsClause)) {
            if (StringUtils.isNotBlank(composantLiaisonClause))
                where += (StringUtils.isNotBlank(where) ? " OR " : "") + composantLiaisonClause;
            if (StringUtils.isNotBlank(composantsClause))
                where += (StringUtils.isNotBlank(where) ? " OR " : "") + composantsClause;
        }
        return where;
    }

    /**
     * Recherche les articles associés dans les liaisons.
     */
    private static List getAssociatedArticles(LMBArticle articleCompose) {
        String where1 = "id_article = " + articleCompose.getKeyValue();
        List<HashMap<String, Object>> mapRefs = QueryExecutor.rawSelect("SELECT id_article2 FROM articles_liaisons WHERE " + where1);
        String where2 = "id_article2 = " + articleCompose.getKeyValue();
        List<HashMap<String, Object>> mapRefsTmp = QueryExecutor.rawSelect("SELECT id_article FROM articles_liaisons WHERE " + where2);
        // Liaisons dans les deux sens : les id_article2 d'abord, puis les id_article.
        List listRef = new ArrayList();
        // Rows missing the expected column are skipped. An article linked in both directions is
        // added twice, which only repeats its id within the IN list.
        for (HashMap<String, Object> item : mapRefs) {
            if (item.containsKey("id_article2"))
                listRef.add(GetterUtil.getLong(item.get("id_article2")));
        }
        for (HashMap<String, Object> item : mapRefsTmp) {
            if (item.containsKey("id_article"))
                listRef.add(GetterUtil.getLong(item.get("id_article")));
        }
        return listRef;
    }
}
