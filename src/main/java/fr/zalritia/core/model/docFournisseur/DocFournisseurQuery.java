/*
 * Builds and runs SQL for supplier documents. It returns filtered document lists through a
 * SearchEngine, and it runs raw queries over supplier order lines joined to their order in
 * achats_cdf. The raw queries share the static string fragments, the open-status clause and the
 * column aliases. Their rows come back as maps, are wrapped in JSONObject and are turned into
 * LMBCmdFournisseurLine objects by mapToLMBCmdFLine, which reads them by those same aliases. Other
 * methods return the remaining quantity per order, a count of unfinished lines, or the receptions
 * and orders tied together through the liaison_achats_cdf_brf link table.
 */
package fr.zalritia.core.model.docFournisseur;

import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DocFournisseurQuery {

    /**
     * SQL fragments shared by the static queries below, which are built from them at class
     * initialization, so these must stay declared above their users.
     */
    static String on = " ON ";
    static String dot = ".";
    static String coma = ", ";
    static String innerJoin = " INNER JOIN ";
    static String select = "SELECT ";
    static String from = " FROM ";
    static String asKeyword = " AS ";
    /**
     * Column aliases set in the select strings and read back under the same names in
     * mapToLMBCmdFLine and getRelatedCmdFournisseurAndQteCmd; renaming one side alone breaks the
     * match.
     */
    private static String primaryKey = "primaryKey";
    private static String idCmdKey = "idCmdKey";
    private static String idArticleKey = "idArticle";
    private static String libArticleKey = "libArticle";
    private static String qteCmdKey = "qteCmd";
    private static String qteRecueKey = "qteRecue";
    private static String numLineKey = "numLine";
    private static String detailsKey = "details";
    private static String paHtKey = "paHt";

    /**
     * Only orders in one of these three statuses count as still open for reception, and each query
     * over order lines here includes this clause.
     */
    private static final String statutClause = " (achats_cdf" + dot + "cdf_statut = 'transmise' OR achats_cdf" + dot + "cdf_statut = 'reception_partielle' OR achats_cdf" + dot + "cdf_statut = 'attente_reception') ";

    /**
     * Each criterion is added only when given: the date range needs both bounds, the status needs
     * a non-blank value, and the supplier filter needs a non-empty list, which must not be null
     * because isEmpty is called on it. The document argument only supplies its table, its status
     * column name and its class, which decides the type of the returned objects.
     */
    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur docFournisseur, Date dateDebut, Date dateFin, List<Long> idFournisseurList, String statutCondition) {
        SearchEngine searchEngine = new SearchEngine();

        if (dateDebut != null && dateFin != null) {
            searchEngine.addFilter(new DateFilter(docFournisseur.getSQLTable(), "date_creation", dateDebut, dateFin));
        }

        if (StringUtils.isNotBlank(statutCondition)) {
            ColumnFilter filter = new ColumnFilter(docFournisseur.getSQLTable(), docFournisseur.getStatutColName(), new UniqueValuable(statutCondition));
            searchEngine.addFilter(filter);
        }

        // One ColumnFilter per supplier id, all grouped into a single MultiAbstractFilter; for
        // example, ids [3, 9] give two id_fournisseur filters in one group.
        if (!idFournisseurList.isEmpty()) {
            MultiAbstractFilter filter = new MultiAbstractFilter();
            for (long idFournisseur : idFournisseurList) {
                filter.addFilter(new ColumnFilter(docFournisseur.getSQLTable(), "id_fournisseur", new UniqueValuable(idFournisseur)));
            }
            searchEngine.addFilter(filter);
        }

        return UIFront.getListOf(new LMBSimpleSelect(docFournisseur.getClass(), searchEngine.generateWhereClause()));
    }

    /**
     * Passes null dates and an empty status, so only the document type limits the result.
     */
    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur docFournisseur) {
        return getDocFournisseurList(docFournisseur, null, null, "");
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur docFournisseur, Date debutCreation, Date finCreation) {
        return getDocFournisseurList(docFournisseur, debutCreation, finCreation, "");
    }

    /**
     * The empty supplier list makes the full overload skip the supplier filter.
     */
    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur document, Date dateDebut, Date dateFin, String statutCondition) {
        return getDocFournisseurList(document, dateDebut, dateFin, new ArrayList<Long>(), statutCondition);
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur docFournisseur, Date dateDebut, Date dateFin, List<Long> idFournisseurList) {
        return getDocFournisseurList(docFournisseur, dateDebut, dateFin, idFournisseurList, "");
    }

    //	-------------------------------------------Requêtes enchainement document fournisseur

    private static String fromCmdFLine = from + LMBCmdFournisseurLine.SQL_TABLE + cmdLeftJoin();
    /**
     * Selects the order-line columns under the aliases above and ends with fromCmdFLine, so that
     * field must already be set; this holds because static fields initialize in textual order and
     * it is declared just before. Callers append a WHERE clause and then endClause.
     */
    private static String selectCmdFLine = select

                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.PRIMARY + asKeyword + primaryKey + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + asKeyword + idCmdKey
                                               + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + "id_article" + asKeyword + idArticleKey
                                               + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + "lib_article" + asKeyword + libArticleKey + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.QTE_COMMANDEE + asKeyword + qteCmdKey + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + "qte_recue" + asKeyword + qteRecueKey + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot + "numero_ligne" + asKeyword + numLineKey + coma
                                               + LMBCmdFournisseurLine.SQL_TABLE + dot
                                               + LMBCmdFournisseurLine.DETAILS + asKeyword + detailsKey
                                               + coma + LMBCmdFournisseurLine.SQL_TABLE + dot
                                               + "pa_ht" + asKeyword + paHtKey
                                               + fromCmdFLine;

    /**
     * Keeps one row per order line, and only lines not yet fully received: a line ordered 10 with
     * 4 received stays, while one with 10 received is dropped.
     */
    private static String endClause = " GROUP BY achats_cdf_contenu.id_cdf_contenu HAVING achats_cdf_contenu.qte_commandee > achats_cdf_contenu.qte_recue";

    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(long idFournisseur) {
        return getListOfCmdFournisseurInWaintingReception(idFournisseur, null, null);
    }

    /**
     * Lines of one supplier's open orders. The date filter applies to the order's creation date,
     * and only when both bounds are set. Each returned row costs two more lookups in
     * mapToLMBCmdFLine.
     */
    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(long idFournisseur, Date dateDebut, Date dateFin) {
        String whereClause = " WHERE " + statutClause + " AND achats_cdf" + dot + "id_fournisseur = " + idFournisseur;

        if (dateDebut != null && dateFin != null) {
            whereClause += " AND " + new DateFilter("achats_cdf", "date_creation", dateDebut, dateFin).generateSqlitePart();
        }

        List<HashMap<String, Object>> rawlines = QueryExecutor.rawSelect(selectCmdFLine + whereClause + endClause);
        List<LMBCmdFournisseurLine> toReturn = new ArrayList<>();
        for (HashMap<String, Object> line : rawlines) {
            toReturn.add(mapToLMBCmdFLine(new JSONObject(line)));
        }

        return toReturn;
    }

    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(LMBCommandeFournisseur cmdF) {
        return getListOfCmdFournisseurInWaintingReception(cmdF, null, null);
    }

    /**
     * Same as the supplier variant, but restricted to one order by its key value.
     */
    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(LMBCommandeFournisseur cmdFournisseur, Date dateDebut, Date dateFin) {
        String whereClause = " WHERE " + statutClause + " AND achats_cdf" + dot + "id_cdf = " + cmdFournisseur.getKeyValue();

        if (dateDebut != null && dateFin != null) {
            whereClause += " AND " + new DateFilter("achats_cdf", "date_creation", dateDebut, dateFin).generateSqlitePart();
        }

        List<HashMap<String, Object>> rawlines = QueryExecutor.rawSelect(selectCmdFLine + whereClause + endClause);
        List<LMBCmdFournisseurLine> toReturn = new ArrayList<>();
        for (HashMap<String, Object> line : rawlines) {
            toReturn.add(mapToLMBCmdFLine(new JSONObject(line)));
        }

        return toReturn;
    }

    /**
     * Reads the aliased columns, then loads the parent order and the article by id, so each row
     * triggers two extra queries. The row's primary key is set after construction because the
     * constructor does not take it.
     */
    private static LMBCmdFournisseurLine mapToLMBCmdFLine(JSONObject jsonObject) {
        long primary = GetterUtil.getLong(jsonObject, primaryKey);
        long idCmdF = GetterUtil.getLong(jsonObject, idCmdKey);
        long idArticle = GetterUtil.getLong(jsonObject, idArticleKey);
        BigDecimal qteCmd = GetterUtil.getBigDecimal(jsonObject, qteCmdKey);
        BigDecimal qteRecue = GetterUtil.getBigDecimal(jsonObject, qteRecueKey);
        int numLine = GetterUtil.getInt(jsonObject, numLineKey);
        String details = GetterUtil.getString(jsonObject, detailsKey);
        BigDecimal paHt = GetterUtil.getBigDecimal(jsonObject, paHtKey);


        LMBCommandeFournisseur cmdF = (LMBCommandeFournisseur) UIFront.getById(new LMBSimpleSelectById(LMBCommandeFournisseur.class, idCmdF));
        LMBArticle article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArticle));

        LMBCmdFournisseurLine line = new LMBCmdFournisseurLine(cmdF, article, paHt, qteCmd, qteRecue, numLine, details);
        line.setKeyValue(primary);

        return line;
    }

    /**
     * For each line of this supplier's open orders that holds this article, returns the order id
     * and the quantity still expected, oldest order first.
     */
    public static List<Pair<Long, BigDecimal>> getRelatedCmdFournisseurAndQteCmd(LMBFournisseur fournisseur, LMBArticle article) {
        String fromStmt = from
                              + "achats_cdf_contenu" + cmdLeftJoin();

        String selectStmt = select

                                + "achats_cdf_contenu" + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + asKeyword + idCmdKey + coma
                                + "achats_cdf_contenu" + dot + "qte_recue" + asKeyword + qteRecueKey + coma
                                + "achats_cdf_contenu" + dot + LMBCmdFournisseurLine.QTE_COMMANDEE + asKeyword + qteCmdKey;

        String whereClause = " WHERE " + "achats_cdf" + dot + "id_fournisseur" + " = " + fournisseur.getKeyValue()
                                 + " AND " + "achats_cdf_contenu" + dot + "id_article" + " = " + article.getKeyValue()
                                 + " AND " + statutClause;

        String endClause = " ORDER BY " + "achats_cdf" + dot + "date_creation" + " ASC";

        List<HashMap<String, Object>> datas = QueryExecutor.rawSelect(selectStmt + fromStmt + whereClause + endClause);
        List<Pair<Long, BigDecimal>> returnCmdF = new ArrayList<>();

        // When no row matches, the result is a single sentinel pair (-1, 0) instead of an empty
        // list, so callers must check for id -1.
        if (datas.isEmpty()) {
            returnCmdF.add(new Pair<>(-1L, BigDecimal.ZERO));
        }

        BigDecimal qteCmd;
        BigDecimal qteRecue;
        // There is no HAVING filter here, so fully received lines are included: ordered 5 with 2
        // received gives 3, and ordered 4 with 4 received gives 0.
        for (HashMap<String, Object> data : datas) {
            long idCmdF = GetterUtil.getLong(data.get(idCmdKey));
            qteCmd = GetterUtil.getBigDecimal(data.get(qteCmdKey));
            qteRecue = GetterUtil.getBigDecimal(data.get(qteRecueKey));
            BigDecimal qte = qteCmd.subtract(qteRecue);
            returnCmdF.add(new Pair<>(idCmdF, qte));
        }

        return returnCmdF;
    }

    /**
     * Counts the lines of one open order whose ordered quantity exceeds the received one. Zero
     * means the order has no such line or is not in an open status.
     */
    public static long getNbUnvalidatedCmdLine(long idCmdF) {
        String whereStmt = statutClause
                               + " AND achats_cdf" + dot + "id_cdf" + " = " + idCmdF + " AND " + LMBCmdFournisseurLine.SQL_TABLE + "." + LMBCmdFournisseurLine.QTE_COMMANDEE + " > " + LMBCmdFournisseurLine.SQL_TABLE + "." + "qte_recue";
        return QueryExecutor.getCountOf(LMBCmdFournisseurLine.SQL_TABLE + cmdLeftJoin(), whereStmt);
    }

    /**
     * Receptions linked to the order through the link table. The order-id condition sits in the ON
     * clause of an inner join, where it filters just as a WHERE would.
     */
    public static List<LMBReceptionFournisseur> getRelatedReceptions(LMBCommandeFournisseur cmdF) {
        String query = "SELECT achats_brf.*" +
                               from + "achats_brf" +
                               innerJoin + "liaison_achats_cdf_brf" +
                               on + "achats_brf" + dot + "id_brf = liaison_achats_cdf_brf" + dot + "id_brf" +
                               " AND " + "id_cdf" + " = " + cmdF.getKeyValue();

        return UIFront.getListOf(LMBReceptionFournisseur.class, query);
    }

    /**
     * Mirror of getRelatedReceptions: returns the orders linked to the given reception.
     */
    public static List<LMBCommandeFournisseur> getRelatedCommandes(LMBReceptionFournisseur receptionF) {
        String query = "SELECT achats_cdf.*" +
                               from + "achats_cdf" +
                               innerJoin + "liaison_achats_cdf_brf" +
                               on + "achats_cdf" + dot + "id_cdf = liaison_achats_cdf_brf" + dot + "id_cdf" +
                               " AND " + "id_brf" + " = " + receptionF.getKeyValue();
        return UIFront.getListOf(LMBCommandeFournisseur.class, query);
    }

    // Joins the order lines to their supplier order
    private static String cmdLeftJoin() {
        // Despite the method name this is an inner join, so lines whose order row is missing are
        // left out. It reads innerJoin, on and dot, which are already set when the static queries
        // call it.
        return innerJoin + "achats_cdf" + on
                   + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + "="
                   + "achats_cdf" + dot + "id_cdf";
    }
}
