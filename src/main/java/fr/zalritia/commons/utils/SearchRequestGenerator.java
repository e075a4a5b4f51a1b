package fr.zalritia.commons.utils;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.ArticleFilters;
import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.articles.PromotionFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Cette classe va simplifier la génération de requête de recherche de nos article.
 * </p>
 */
public class SearchRequestGenerator {


    /**
     * Each sort keeps the string resource id of its label. The SQL for each sort comes from
     * getOrderClause.
     */
    public enum SortParam {
        NO_SORT(R.string.catalogue_tri_none),
        ALPHABETIQUE(R.string.catalogue_tri_A_Z),
        INVERSE_ALPHABETIQUE(R.string.catalogue_tri_Z_A),
        PRIX_CROISSANT(R.string.catalogue_tri_prix_croissant),
        PRIX_DECROISSANT(R.string.catalogue_tri_prix_decroissant),
        REF_CROISSANT(R.string.catalogue_tri_ref_croissant),
        REF_DECROISSANT(R.string.catalogue_tri_ref_decroissant),
        MIEUX_NOTES(R.string.catalogue_tri_mieux_notes);

        int idLibFilter;

        SortParam(int idLibFilter){
            this.idLibFilter = idLibFilter;
        }

        public String getLib(Context context){

            return context.getResources().getString(idLibFilter);

        }
    };

    /**
     * DISTINCT, together with the GROUP BY added in generateRequest, keeps one row per article
     * even when joins repeat rows.
     */
    public static final String fullArticleSelect = "SELECT DISTINCT articles.* FROM articles ";

    /**
     * Only the principal category is joined, so each article comes once under one category.
     * getCategoryCondition needs arbre_gauche and arbre_droit from this join.
     */
    public final static String categsJoins =
            " INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article AND articles_categories.principal != 0 " +
                    " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie AND ( catalogue_categories.actif != 'false' AND catalogue_categories.actif != 0) ";

    /**
     * Méthode permettant de générer une requête de recherche à partir du string du champs de recherche, d'appliquer un
     * tri et autre.
     * @param search String de recherche utilisateur
     * @param limit  une limite de requête. Très utilse lors d'une recherche
     * @return Une requête de récupération d'article, prête à être exécutée.
     */
    public static String generateRequest(String search, String condition, int limit, LMBCategArticle categ, SortParam sort) {
        return generateRequest(fullArticleSelect, search, condition, limit, categ, sort);
    }

    /**
     * Pieces are joined with no separator, so search and condition must bring their own leading
     * space. The order is: joins, category bounds, search, condition, GROUP BY, ORDER BY, LIMIT.
     * The category bounds start with AND right after the last ON, so they belong to that join and
     * must come before any WHERE.
     */
    public static String generateRequest(String select, String search, String condition, int limit, LMBCategArticle categ, SortParam sort) {
        String result;
        result = select;
        if (categ != null) {
            result += categsJoins;
            result += getCategoryCondition(categ);
        }
        result += search;
        result += condition;
        result += " GROUP BY articles.id_article";
        if (sort != null) {
            result += getOrderClause(sort);
        }

        // A limit of zero or less means no LIMIT. generateRequestCatalog passes -1.
        if (limit > 0) {
            result += " LIMIT " + limit;
        }
        return result;
    }

    /**
     * Génère la condition de recherche à partir de la chaine envoyée par l'utilisateur.
     * @param searchText String de recherche de l'utilisateur
     * @return la condition de recherche
     */
    public static String generateWhereClause(String searchText, boolean hasParent) {
        // These base filters are always applied: system articles and unavailable articles are left
        // out.
        String result = " WHERE ";
        if (hasParent) {
            String declinaison = setWhereDeclinaison();
            if (!declinaison.isEmpty()) {
                result += declinaison;
                result += " AND ";
            }
        }
        result += "articles.systeme != 1 ";
        result += " AND articles.statut_dispo != 0 ";
        if (StringUtils.isNotBlank(searchText)) {
            // Each word must match on its own, with AND between words. For example, "red shirt"
            // gives two groups, and each word may match any of the columns.
            String[] split = searchText.split("\\s+");
            for (String searchElem : split) {
                // Doublement des apostrophes pour les littéraux SQL
                String escapedElem = searchElem.replace("'", "''");
                // lib_ascii is compared with the accents stripped, so "café" is searched as
                // "cafe". The serial-number subquery uses the raw word, escaped by
                // sqlEscapeString.
                result += " AND (( articles.lib_ascii LIKE '%" + StringUtils.stripAccents(escapedElem) + "%' OR " +
                         "articles.ref_erp LIKE '%" + escapedElem + "%' OR articles.reference1 LIKE '%" + escapedElem + "%' OR " +
                        "articles.reference2 LIKE '%" + escapedElem + "%'" +
                         " OR articles.code_barre1 LIKE '%" + escapedElem +
                        "%' OR articles.code_barre2 LIKE '%" + escapedElem +
                        "%' OR articles.code_barre3 LIKE '%" + escapedElem + "%'" +
                        " OR (articles.id_article IN ( SELECT DISTINCT stocks_articles_sn.id_article FROM stocks_articles_sn WHERE stocks_articles_sn.numero_serie LIKE " +
                        DatabaseUtils.sqlEscapeString("%" + searchElem + "%") + "))" + "))";

            }

            // The check runs on the whole text, and isNumeric is false when there are spaces. So
            // only a single run of digits also searches the extra barcodes.
            if (StringUtils.isNumeric(searchText)){
                result = StringUtils.removeEnd(result, ")") + " OR articles.id_article IN ( SELECT cbs.id_article FROM articles_codebarres_supp cbs" +
                        " WHERE code_barre LIKE '%" + searchText + "%')) " ;
            }
        }

        return result;
    }

    /**
     * Génère la condition de recherche à partir de la chaine envoyée par l'utilisateur.
     * @param searchText String de recherche de l'utilisateur
     * @return la condition de recherche
     */
    public static String generateWhereClauseBarCode(String searchText)  {
        // Exact equality instead of LIKE. A blank search still gets the same base filters.
        String result = "";
        if(StringUtils.isNotBlank(searchText)){
            result += " WHERE articles.systeme != 1 AND articles.id_article > 0 ";
            result += " AND articles.statut_dispo != 0 ";
            String[] split = searchText.split("\\s+");
            for (String searchElem : split){
                // Doublement des apostrophes pour les littéraux SQL
                String escapedElem = searchElem.replace("'", "''");
                result += " AND (( articles.ref_erp = '" + escapedElem + "' OR articles.reference1 = '" + escapedElem + "' OR " +
                        "articles.reference2 = '" + escapedElem + "'" +
                        " OR articles.code_barre1 = '" + escapedElem +
                        "' OR articles.code_barre2 = '" + escapedElem +
                        "' OR articles.code_barre3 = '" + escapedElem + "'" + "))";
            }

            if (StringUtils.isNumeric(searchText)){
                result = StringUtils.removeEnd(result, ")") + " OR articles.id_article IN ( SELECT cbs.id_article FROM articles_codebarres_supp cbs" +
                        " WHERE code_barre LIKE '%" + searchText + "%')) " ;
            }
        }else{
            result += " WHERE articles.systeme != 1 AND articles.id_article > 0 ";
            result += " AND articles.statut_dispo != 0 ";
        }


        return result;
    }

    /**
     * Génère la clause WHERE venant borner les résultats au catégrie donnée en paramètre.
     */
    public static String getCategoryCondition(LMBCategArticle categ)  {
        // Nested-set bounds. An article matches when its category interval lies inside categ's.
        // For example, categ 10..20 takes category 12..13 and itself.
        return " AND arbre_gauche >= " + categ.getArbreGauche() + " AND arbre_droit <= " + categ.getArbreDroit();
    }

    public static String getGroupBy()  {
        return " GROUP BY articles.id_article ";
    }

    /**
     * Observe la configuration du logiciel afin de déterminer ce qu'il est nécessaire de récupéré dans une requête pour
     * gérer des matrices.
     */
    public static String setWhereDeclinaison(){

        String condition = "";

        // Only the two values below narrow the results. Any other value gives an empty string.
        String declinaisons = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE);

        // matches() compares the whole string as a regex. These names contain no special
        // characters, so they act as exact matches.
        if(declinaisons.matches("rovercash_affichage_article_parent")){
            condition += "articles.statut_declinaison != 1 ";

        }else if(declinaisons.matches("rovercash_affichage_articles_enfants")){
            condition += "articles.statut_declinaison != 2 ";
        }

        return condition;
    }

    /**
     * sort must not be null. The price sorts need articles_tarifs joined for the current tariff at
     * quantity 1, because getOrderClause orders on articles_tarifs.pu_ttc.
     */
    public static String generateRequestCatalog(String search, LMBCategArticle categ, SortParam sort) {
        String condition = "";
        if(sort.equals(SortParam.PRIX_CROISSANT) || sort.equals(SortParam.PRIX_DECROISSANT)){
            condition+=" LEFT JOIN articles_tarifs ON articles.id_article = articles_tarifs.id_article"+
                    " AND articles_tarifs.id_tarif = "+ DocHolder.getInstance().getCurrentIdTarif()+
                    " AND articles_tarifs.qte = 1";
        }
        // The promotion tables are joined only when the search text refers to them.
        boolean isPromo = search.contains("articles_tarifs_promo");
        if(isPromo){
            condition+= PromotionFilter.getFromClause(DocHolder.getInstance().getCurrentIdTarif());
        }
        // The joins go in the search slot and the search text in the condition slot, so the joins
        // land before the WHERE. -1 means no LIMIT.
        return generateRequest(condition, search, -1, categ, sort);
    }


    /**
     * Génère une requête sur les articles afin de filter les résultats pour correspondre à l'ensemble des critères donnée par l'utilisateur.
     * Méthode très intéressante pour les filtres utilisateurs du catalogue.
     *
     * @param searchText Chaine de charactere pour la recherche utilisateur.
     * @param filters Une liste de condition à intégrer.
     * @param brands Une liste de Long représentant les id des marques.
     * @param hasParent Ajoute la condition sur les déclinaisons d'articles.
     * @param archived L'achivage définit si les articles avec un statut_dispo = 0 apparaissent
     * @param fromBarCode Recherche exacte par code barre ou référence.
     * @return Une condition SQL.
     */
    public static String generateWhereClauseTabModeCatalog(String searchText, List<LMBArticleFilter> filters, List<Long> brands, boolean hasParent, boolean archived, boolean fromBarCode) {
        String result;
        if(!fromBarCode) {
            result = generateWhereClause(searchText, hasParent);
        }else{
            result = generateWhereClauseBarCode(searchText);
        }
        // Each filter is added with AND. An archive filter in the list stops the extra
        // availability condition below from being added.
        for(LMBArticleFilter filter : filters) {
            result += " AND " + filter.getFilter().generateSqlitePart();
            if(filter.getId() == ArticleFilters.archiveFilter.getId()){
                archived = true;
            }
        }
        if (!archived) {
            result += " AND articles.statut_dispo != 0 ";
        }
        // Brand ids become an IN list, for example [3, 7] gives "in (3,7)". An empty list adds
        // nothing.
        int sizeTab = brands.size();
        if (sizeTab != 0) {
            Long[] tableauId = new Long[sizeTab];
            for (int i = 0; i < sizeTab; i++) {
                tableauId[i] = brands.get(i);
            }
            result += " AND articles.id_marque in (" + StringUtils.join(tableauId, ",") + ")";
        }


        return result;

    }

    /**
     * Retourne une condition basé sur le filtre de l'utilisateur.
     * @param filter Un filtre SQL.
     * @return Une condition.
     */
    public static String initFilterWhereClause(LMBArticleFilter filter) {
        return " WHERE " + filter.getFilter().generateSqlitePart();
    }

    public static String generateSearchIdArticleWhereClause(List<String> idArticleTabMode) {
        return " WHERE articles.id_article IN ("
                + StringUtils.join(idArticleTabMode, ",") + ")";
    }



    public static String initCategoryArticleWhereClause() {
        return " WHERE profondeur = '0'";
    }

    public static String initBrandArticleWhereClause() {
        return " WHERE actif = 1";
    }

    public static String generateWhereClauseBrand(String id_brand){
        return " WHERE articles.id_marque=" + DatabaseUtils.sqlEscapeString(String.valueOf(id_brand));
    }

    public static String initPromoArticleWhereClause() {
        // Keeps promotions active now, where start <= now <= end. The request formatter is used so
        // SQLite's Datetime can read the time.
        Date date = Calendar.getInstance().getTime();
        String currentTime = LMBDateFormatters.getFormatterForRequest().format(date);
        String declinaison = setWhereDeclinaison();
        return " WHERE articles.id_article IN (SELECT id_article"
                + " FROM articles_tarifs_promo WHERE Datetime(date_debut) <= Datetime('"
                + currentTime + "') AND  Datetime(date_fin) >= Datetime('" + currentTime + "')) AND "
                + "statut_dispo != 0 AND systeme < '1'" + (declinaison.isEmpty() ? "" : " AND " + declinaison);
    }

    public static String initBarcodeArticleWhereClause(String codeBarre) {
        // Doublement des apostrophes pour les littéraux SQL
        String escapedCode = StringUtils.replace(codeBarre, "'", "''");
        return " WHERE articles.statut_dispo != 0 " + " " +
                " AND articles.systeme<'1' " +
                " AND (articles.code_barre1='" + escapedCode + "' " +
                " OR articles.code_barre2='" + escapedCode + "' " +
                " OR articles.code_barre3='" + escapedCode + "' " +
                " OR articles.code_barre_lmb='" + escapedCode + "') ";
    }

    /**
     * Génère une clause de tri à joindre à une requête SQL.
     * @param sortParam Le tris que doit effectuer la requête.
     * @return Une clause SQL.
     */
    public static String getOrderClause(SortParam sortParam) {
        // NO_SORT adds no clause. The default case covers MIEUX_NOTES and sorts it A to Z.
        if(sortParam.equals(SortParam.NO_SORT)){
            return "";
        }
        String result;
        switch (sortParam) {
            case INVERSE_ALPHABETIQUE:
                // COLLATE UNICODE uses the UNICODE collation that Android adds to SQLite.
                result = " ORDER BY articles.lib COLLATE UNICODE DESC";
                break;
            case REF_CROISSANT:
                result = " ORDER BY articles.ref_erp ASC";
                break;
            case REF_DECROISSANT:
                result = " ORDER BY articles.ref_erp DESC";
                break;
            case PRIX_CROISSANT:
                result = " ORDER BY articles_tarifs.pu_ttc ASC";
                break;
            case PRIX_DECROISSANT:
                result = " ORDER BY articles_tarifs.pu_ttc DESC";
                break;
            case ALPHABETIQUE:
                result = " ORDER BY articles.lib COLLATE UNICODE ASC";
                break;
            default:
                result = " ORDER BY articles.lib COLLATE UNICODE ASC";
                break;
        }
        return result;
    }
}
