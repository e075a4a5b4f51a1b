/*
 * Filters articles on statut_dispo: archived mode keeps rows equal to 0, and the default keeps all
 * other values.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;

public class StatutDispoFilter extends AbstractFilter {

    private static final String STATUT_FILTER_COL_NAME = "articles.statut_dispo";
    Boolean isArchived;

    public StatutDispoFilter(){
        this(false);
    }
    public StatutDispoFilter(Boolean isArchived){
        super();
        this.isArchived = isArchived;
    }

    @Override
    public String generateSqlitePart() {
        // isArchived is a Boolean, so a null passed to the constructor makes this unboxing throw
        // NullPointerException.
        if(this.isArchived){
            return STATUT_FILTER_COL_NAME + " =0";

        }else{
            return STATUT_FILTER_COL_NAME + " !=0";
        }
    }
}
