/*
 * Builds raw SQL over inventory lines joined with their article, inventory, brand and category,
 * runs it through QueryExecutor.rawSelect, and turns each returned row map into an
 * LMBInventaireLine carrying a lightweight LMBArticle. The static key strings are both the column
 * aliases in SELECT and the lookup keys in mapToInventaireLine, so the two must stay aligned.
 * There are two query shapes. One lists the lines of a single inventory, optionally ordered by
 * brand, category or date added. The other lists lines, across inventories, whose counted quantity
 * differs from the quantity before the count, optionally narrowed to brand or category ids and to
 * a creation or validation date range.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventaireLinesQueryUtils {

    /**
     * Each key is used twice: as the AS alias in SELECT and as the map key read back in
     * mapToInventaireLine, so changing one value changes both sides at once.
     */
    private static String primaryKey = "id_inv_line";
    private static String idInventaireKey = "id_inventaire";
    private static String idArticleKey = "id_article";
    private static String qteBeforeKey = "qte_before";
    private static String qteInventaireKey = "qte_inventaire";
    private static String emplacementKey = "emplacement";
    private static String dateAjoutKey = "date_ajout";
    private static String dateMajKey = "date_maj_qte";
    /**
     * The alias differs from its source column code_barre, so rows carry the value under "barCode"
     * rather than the column name.
     */
    private static String barCodeKey = "barCode";
    private static String idUserKey = "id_user";
    private static String idZoneKey = "id_zone";

    /**
     * These are alias names for the joined article and category columns rather than real column
     * names; they only need to be distinct from the other aliases.
     */
    private static String refKey = "refKey";
    private static String libKey = "libKey";
    private static String priceKey = "priceKey";
    private static String brandIdKey = "brandKey";
    private static String categIdKey = "categIdKey";

    private static String from = " FROM ";
    private static String leftJoin = " LEFT JOIN ";
    private static String on = " ON ";
    private static String dot = ".";
    private static String as = " AS ";

    /**
     * Each selected column gets an alias from the key fields, so the row maps use the alias names,
     * e.g. articles.ref_erp comes back under "refKey".
     */
    private static final String SELECT =
            "select" +
                    " inv_lines" + dot + primaryKey + as + primaryKey
                    + "," +
                    " inv_lines" + dot + idInventaireKey + as + idInventaireKey
                    + "," +
                    " inv_lines" + dot + idArticleKey + as + idArticleKey
                    + "," +
                    " inv_lines" + dot + qteBeforeKey + as + qteBeforeKey
                    + "," +
                    " inv_lines" + dot + qteInventaireKey + as + qteInventaireKey
                    + "," +
                    " inv_lines" + dot + emplacementKey + as + emplacementKey
                    + "," +
                    " inv_lines" + dot + dateAjoutKey + as + dateAjoutKey
                    + "," +
                    " inv_lines" + dot + dateMajKey + as + dateMajKey
                    + "," +
                    " inv_lines" + dot + "code_barre" + as + barCodeKey
                    + "," +
                    " inv_lines" + dot + idUserKey + as + idUserKey
                    + "," +
                    " inv_lines" + dot + idZoneKey + as + idZoneKey
                    + "," +
                    " articles" + dot + "ref_erp" + as + refKey
                    + "," +
                    " articles" + dot + "lib" + as + libKey
                    + "," +
                    " articles" + dot + "id_marque" + as + brandIdKey
                    + "," +
                    " catalogue_categories" + dot + "id_catalogue_categorie" + as + categIdKey;

    /**
     * Left joins keep lines whose article, brand or category is missing, with those columns
     * returned as null. An article linked to several categories produces one row per category,
     * which is why both request builders add a GROUP BY.
     */
    private static final String FROM =
            from + "inv_lines" +
                    leftJoin + "articles" + on + "inv_lines.id_article = articles.id_article" +
                    leftJoin + "inventaires" + on + "inv_lines.id_inventaire = inventaires.id_inventaire" +
                    leftJoin + "catalogue_marques" + on + "articles.id_marque = catalogue_marques.id_marque" +
                    leftJoin + "articles_categories" + on + "articles" + dot + "id_article = articles_categories" + dot + "id_article" +
                    leftJoin + "catalogue_categories" + on + "articles_categories" + dot + "id_catalogue_categorie = catalogue_categories" + dot + "id_catalogue_categorie";


    /**
     * noOrder, like any value not matched in generateSortedInvLinesRequest, leaves the request
     * without an ORDER BY.
     */
    public enum SortedInvLineParam {
        noOrder,
        brand,
        categ,
        date
    }

    /**
     * Every returned row is mapped in result order; an inventory with no lines gives an empty
     * list.
     */
    public static List<LMBInventaireLine> getSortedInvLines(LMBInventaire inventaire, SortedInvLineParam orderParam) {
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(generateSortedInvLinesRequest(inventaire, orderParam));
        List<LMBInventaireLine> line = new ArrayList<>();
        for(HashMap<String, Object> map : result){
            line.add(mapToInventaireLine(map));
        }
        return line;
    }

    public enum DateEcartParam {
        dateCreation,
        DateValidation
    }

    public enum EcartInventaireFor {
        noParam,
        forCategs,
        forBrands
    }

    /**
     * listIdsFor is read only when forWhat is forBrands or forCategs, and an empty list then adds
     * no id condition; a null dateparam adds no date condition.
     */
    public static List<LMBInventaireLine> getEcartInventaireLinesBetween(Date minDate, Date maxDate, DateEcartParam dateparam, EcartInventaireFor forWhat, List<Long> listIdsFor) {
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(generateEcartInventaireLinesRequest(minDate, maxDate, dateparam, forWhat, listIdsFor));
        List<LMBInventaireLine> line = new ArrayList<>();
        for(HashMap<String, Object> map : result){
            line.add(mapToInventaireLine(map));
        }
        return line;
    }

    public static List<LMBInventaireLine> getEcartInventaireLinesBetween(Date minDate, Date maxDate, DateEcartParam dateparam) {
        return getEcartInventaireLinesBetween(minDate, maxDate, dateparam, EcartInventaireFor.noParam, new ArrayList<>());
    }

    /**
     * With every argument null, neither an id nor a date condition is added, so this returns the
     * differing lines of all inventories.
     */
    public static List<LMBInventaireLine> getAllEcartInventaireLines() {
        return getEcartInventaireLinesBetween(null, null, null, null, new ArrayList<>());
    }

    /**
     * The given maps must use the same alias keys as SELECT, since mapToInventaireLine reads them
     * by those names.
     */
    public static List<LMBInventaireLine> getInventaireLinesFromHashMaps(List<HashMap<String, Object>> inventairesLines) {
        List<LMBInventaireLine> line = new ArrayList<>();
        for(HashMap<String, Object> map : inventairesLines){
            line.add(mapToInventaireLine(map));
        }
        return line;
    }

    private static LMBInventaireLine mapToInventaireLine(HashMap map) {

        // Zone and user are read with a -1 default, while brand and category stay boxed Long so
        // that a missing join value can be passed on as is.
        long idZone = GetterUtil.getLong(map.get(idZoneKey), -1);
        long idUser = GetterUtil.getLong(map.get(idUserKey), -1);
        Long categoryId = GetterUtil.getLong(map.get(categIdKey));
        Long brandId = GetterUtil.getLong(map.get(brandIdKey));
        long id = GetterUtil.getLong(map.get(primaryKey));
        long idArticle = GetterUtil.getLong(map.get(idArticleKey));
        long idInventaire = GetterUtil.getLong(map.get(idInventaireKey));
        String dateMAJ = GetterUtil.getString(map.get(dateMajKey));
        String refArticle = GetterUtil.getString(map.get(refKey));
        String libelle = GetterUtil.getString(map.get(libKey));
        String dateAdd = GetterUtil.getString(map.get(dateAjoutKey));
        String codeBarre = GetterUtil.getString(map.get(barCodeKey));
        String emplacement = GetterUtil.getString(map.get(emplacementKey));
        BigDecimal qte = GetterUtil.getBigDecimal(map.get(qteBeforeKey));
        BigDecimal qteInv = GetterUtil.getBigDecimal(map.get(qteInventaireKey));

        // The article is assembled only from the joined columns instead of being loaded
        // separately; loadTarifs is still called once per row, so mapping cost grows with the row
        // count.
        LMBArticle article = new LMBArticle();
        article.setKeyValue(idArticle);
        article.setLibelle(libelle);
        article.setData("ref_erp", refArticle);
        article.loadTarifs();
        article.setCodeBarre1(codeBarre);
        article.setData("id_marque", brandId);
        article.setData("id_catalogue_categorie", categoryId);

        LMBInventaireLine result = new LMBInventaireLine(idInventaire, article, qte, qteInv, emplacement, dateAdd, dateMAJ, idZone, idUser);
        // The line constructor takes no id, so the primary key is set afterwards.
        result.setKeyValue(id);

        return result;
    }


    private static String generateSortedInvLinesRequest(LMBInventaire inventaire, SortedInvLineParam orderParam) {
        String order = "";
        if(orderParam == SortedInvLineParam.brand){
            order = " ORDER BY catalogue_marques.lib_marque ASC";
        } else if (orderParam == SortedInvLineParam.categ) {
            order =" ORDER BY catalogue_categories.lib ASC";
        } else if (orderParam == SortedInvLineParam.date) {
            order =" ORDER BY inv_lines.date_ajout ASC";
        }

        // The inventory key is concatenated directly into the WHERE clause.
        String invfilter = " WHERE inv_lines.id_inventaire = " + inventaire.getKeyValue();

        // Grouping by article and zone collapses the duplicates from the category join to one row
        // per article per zone; for inventory 12 ordered by brand the request ends "WHERE
        // inv_lines.id_inventaire = 12 GROUP BY articles.id_article, inv_lines.id_zone  ORDER BY
        // catalogue_marques.lib_marque ASC".
        String group_by = " GROUP BY articles" + dot + "id_article, inv_lines" + dot + "id_zone";
        return SELECT + " " + FROM + " " + invfilter + group_by + " " + order;
    }

    private static String generateEcartInventaireLinesRequest(Date minDate, Date maxDate, DateEcartParam dateparam, EcartInventaireFor whatSpec, List<Long> listIdFor) {
        // The FROM clause is kept apart; the conditions are collected in whereCond and only
        // prefixed with WHERE at the end.
        String where = FROM;
        EcartInventaireFor brandCond = EcartInventaireFor.forBrands;
        EcartInventaireFor categCond = EcartInventaireFor.forCategs;
        String whereCond = "";

        // Ids are joined with OR: brands [3, 7] give "articles.id_marque = 3 OR articles.id_marque
        // = 7".
        if(whatSpec == brandCond){
            for(long id : listIdFor){
                if(StringUtils.isNotBlank(whereCond)){
                    whereCond += " OR ";
                }
                whereCond += "articles.id_marque = " + id;
            }
        }else if(whatSpec == categCond){
            for(long id : listIdFor){
                if(StringUtils.isNotBlank(whereCond)){
                    whereCond += " OR ";
                }
                whereCond += "catalogue_categories.id_catalogue_categorie = " + id;
            }
        }

        // groups the OR-ed ids so that the date filter applies to all of them
        if (StringUtils.isNotBlank(whereCond)){
            whereCond = "(" + whereCond + ")";
        }

        // The date part comes from DateFilter on the inventaires table; with an id condition the
        // result reads "(...) AND <date part>".
        if(dateparam == DateEcartParam.dateCreation){
            if (StringUtils.isNotBlank(whereCond)){
                whereCond += " AND " ;
            }
            whereCond += new DateFilter("inventaires", "date_creation", minDate, maxDate).generateSqlitePart();
        } else if(dateparam == DateEcartParam.DateValidation){
            if (StringUtils.isNotBlank(whereCond)){
                whereCond += " AND " ;
            }
            whereCond += new DateFilter("inventaires", "date_validation", minDate, maxDate).generateSqlitePart();
        }
        // WHERE is added only when at least one condition was built, so an unfiltered request goes
        // straight from the joins to GROUP BY.
        if (StringUtils.isNotBlank(whereCond)){
            whereCond = " WHERE " + whereCond;
        }
        // Grouping by line id removes the category-join duplicates, then HAVING keeps only lines
        // whose quantities differ: qte_before 5 with qte_inventaire 3 is kept, 4 with 4 is
        // dropped.
        String request = SELECT + where + whereCond + " GROUP BY " +
                "inv_lines."+primaryKey +
                " HAVING inv_lines."+qteBeforeKey +" != inv_lines."+qteInventaireKey ;

        return request;
    }
}
