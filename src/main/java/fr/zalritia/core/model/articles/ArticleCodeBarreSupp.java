/*
 * Adds a LEFT JOIN on the extra-barcodes table to article queries that already name that table.
 */
package fr.zalritia.core.model.articles;

public class ArticleCodeBarreSupp {

    public static final String SQL_TABLE = "articles_codebarres_supp";
    public static final String ID_ARTICLE = "id_article";
    public static final String CODE_BARRE = "code_barre";

    public static String getJoinClause() {
        return " LEFT JOIN " + SQL_TABLE + " ON " + SQL_TABLE + "." + ID_ARTICLE + " = " + "articles.id_article";
    }

    public static String addJoinClause(String query) {
        return addJoinClause(query, true);
    }

    /**
     * String.replace swaps every WHERE. GROUP BY folds the one row per extra barcode back into one
     * row per article.
     */
    public static String addJoinClause(String query, boolean groupBy) {
        if(query.contains(SQL_TABLE)) {
            query = query.replace( "WHERE", getJoinClause() + " WHERE ");
            if (groupBy) query += " GROUP BY articles.id_article ";
        }
        return query;
    }
}
