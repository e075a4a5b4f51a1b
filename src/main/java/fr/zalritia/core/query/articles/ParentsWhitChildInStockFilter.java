/*
 * Keeps articles that are listed as id_article_parent for at least one article with
 * statut_declinaison 1 and a stocks_articles row of quantity at least 1, through an IN subquery
 * joining articles, articles_declinaisons_groupes and stocks_articles.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.utils.DisplayUtils;

public class ParentsWhitChildInStockFilter extends AbstractFilter {

    public ParentsWhitChildInStockFilter() {
        super();
    }

    @Override
    public String generateSqlitePart() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append("articles.id_article");
        builder.append(" IN (");
        builder.append("SELECT id_article_parent " );
        builder.append("FROM articles,articles_declinaisons_groupes,stocks_articles ");
        // The group and stock conditions act as join conditions, and only the stock test filters,
        // with 1 formatted the same way as in other stock filters.
        builder.append("WHERE articles_declinaisons_groupes.id_declinaison_groupe = articles.id_declinaison_groupe ");
        builder.append("AND articles.statut_declinaison = 1 ");
        builder.append("AND articles.id_article = stocks_articles.id_article ");
        builder.append("AND stocks_articles.qte>=");
        builder.append(DisplayUtils.formatFloat(1));
        builder.append("))");
        return  builder.toString();
    }

}
