/*
 * Keeps articles that have at least one stocks_articles row whose quantity lies within optional
 * bounds, expressed as an IN subquery on articles.id_article; the no-argument form requires a
 * quantity of at least 1.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.utils.DisplayUtils;

public class InStockFilter extends AbstractFilter {

    private static final int INFINITE = -1;
    private float min;
    private float max;


    public InStockFilter(){
        this(1);
    }

    public InStockFilter(float min){
        this(min, INFINITE);
    }

    /**
     * @param max -1 = pas de borne sup
     */
    public InStockFilter(float min, float max){
        super();
        // The check skips the unbounded marker, so (5, -1) is accepted while (5, 2) throws.
        if(max < min && max != INFINITE){
            throw new IllegalArgumentException("Maximum requested stock value can't be lower than minimum requested value !");
        }
        this.min = min;
        this.max = max;
    }

    @Override
    public String generateSqlitePart() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append("articles.id_article");
        builder.append(" IN (");
        builder.append("SELECT DISTINCT stocks_articles.id_article" );
        builder.append(" FROM stocks_articles");
        // A minimum of zero or less adds no lower test, so any article with a stock row then
        // matches.
        if(min>0){
            builder.append(" WHERE stocks_articles.qte>=");
            builder.append(DisplayUtils.formatFloat(min));
        }
        if(max!=INFINITE){

            // The keyword depends on whether a lower test was written, so (0, 10) gives WHERE with
            // only the upper test, while (1, 10) joins both tests with AND.
            if(min > 0){
                builder.append(" AND ");
            } else {
                builder.append(" WHERE ");
            }
            builder.append("stocks_articles.qte<=");
            builder.append(DisplayUtils.formatFloat(max));
        }
        builder.append("))");

        return  builder.toString();
    }
}
