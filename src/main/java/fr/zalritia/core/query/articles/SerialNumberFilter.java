/*
 * Keeps articles that have a stocks_articles_sn row whose numero_serie matches the given text. A
 * separate SearchEngine holding one AlikeValuable column filter builds that WHERE clause, which is
 * embedded in an IN subquery on articles.id_article.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;

public class SerialNumberFilter extends AbstractFilter{

    private String serial;

    public SerialNumberFilter(String serial) {
        super() ;
        this.serial = serial ;
    }


    @Override
    public String generateSqlitePart() {

        SearchEngine engine = new SearchEngine();
        ColumnFilter filter = new ColumnFilter("stocks_articles_sn", "numero_serie", new AlikeValuable(serial));
        engine.addFilter(filter);
        return "(articles.id_article IN (SELECT DISTINCT stocks_articles_sn.id_article" +
                " FROM stocks_articles_sn" +
                " WHERE " +
                engine.generateWhereClause()+"))";
    }

}
