/*
 * Restricts articles by category in one of two ways. When built from a category object, it emits a
 * direct test on arbre_gauche and arbre_droit. When built from ids, it first queries
 * articles_categories for the matching article ids and then emits an IN or NOT IN list on
 * articles.id_article. createWithChildren gathers every category whose bounds lie within the given
 * one and takes the id path.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultipleValuable;
import fr.zalritia.core.query.UniqueValuable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CategoryFilter extends ColumnFilter{

    private boolean isInside ;
    private static final String CATEGORY_LINKING_TABLE = "articles_categories";
    private static final String CATEGORY_LINKING_TABLE_CATEGORY_ID = "id_catalogue_categorie";
    private static final String CATEGORY_FILTER_COL_NAME = "id_article";
    private LMBCategArticle selectedCateg;

    public CategoryFilter(LMBCategArticle categ){
        // The empty id array only satisfies the parent constructor; generateSqlitePart returns
        // early whenever selectedCateg is set.
        this(new Long[]{}, true);
        this.selectedCateg = categ;
    }

    public CategoryFilter(Long[] categoriesIds){
        this(categoriesIds, true);
    }

    public CategoryFilter(Long categoryId){
        this(categoryId, true);
    }

    public CategoryFilter(Long[] categoriesIds, boolean isInside){
        super("articles", CATEGORY_FILTER_COL_NAME, new MultipleValuable(categoriesIds));
        this.isInside = isInside;
    }

    public CategoryFilter(Long categoryId, boolean isInside){
        super("articles", CATEGORY_FILTER_COL_NAME, new UniqueValuable(categoryId.longValue()));
        this.isInside = isInside;
    }

    @Override
    public String generateSqlitePart() {
        if(selectedCateg!=null){
            // This test is not table-qualified, so bounds 4 and 9 give arbre_gauche >= 4 AND
            // arbre_droit <= 9.
            return "arbre_gauche >= " + selectedCateg.getArbreGauche()+" AND arbre_droit <= "+selectedCateg.getArbreDroit();
        }

        // The valuable supplies the comparison, so a single id 5 ends the query with
        // articles_categories.id_catalogue_categorie =5.
        String sql = "SELECT DISTINCT " + CATEGORY_LINKING_TABLE + ".id_article" +
                " FROM " + CATEGORY_LINKING_TABLE +
                " WHERE " + CATEGORY_LINKING_TABLE +
                "." + CATEGORY_LINKING_TABLE_CATEGORY_ID +
                " " + getValuable().generateSqlitePart();

        List<String> data = QueryExecutor.rawSelectValues(sql) ;

        // isInside picks IN or NOT IN, and the ids found are inlined, so the lookup runs on every
        // call.
        return getTableName() + "." + getColName() + " " +
                (isInside ? "IN" : "NOT IN") +
                " (" + StringUtils.join(data, ", ") + ")";
    }

    public static CategoryFilter createWithChildren(LMBCategArticle categ){
        String childrenSql = "SELECT id_catalogue_categorie " +
                "FROM catalogue_categories " +
                "WHERE arbre_gauche >= " + categ.getArbreGauche() + " AND arbre_droit <= " + categ.getArbreDroit();
        List<String> idStrings = QueryExecutor.rawSelectValues(childrenSql);
        Long[] ids = new Long[idStrings.size()];
        // Each id comes back as text and is parsed; a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        for(int i=0 ; i < ids.length ; i++){
            ids[i] = Long.valueOf(idStrings.get(i));
        }
        return new CategoryFilter(ids);
    }
}
