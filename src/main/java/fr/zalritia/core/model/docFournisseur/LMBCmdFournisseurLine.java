/*
 * Models one supplier order line stored in achats_cdf_contenu. Its constructors default the price
 * to the article's purchase price and the received quantity to zero. The details column holds a
 * JSON array of reception entries keyed as in DetailImpactingRcp; getDetailImpactingRcpAsArray
 * parses it, and two methods read reception ids from it, one keeping every id and one only those
 * that actually received something. The remaining overrides report this type's table, key and
 * column names, and load the parent order on demand.
 */
package fr.zalritia.core.model.docFournisseur;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByIds;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBCmdFournisseurLine extends LMDocFournisseurLine {

    public static final String SQL_TABLE = "achats_cdf_contenu";
    public static final String ID_COMMANDE_FOURNISSEUR = "id_cdf";
    public static final String PRIMARY = "id_cdf_contenu";
    public static final String QTE_COMMANDEE = "qte_commandee";
    public static final String DETAILS = "detail_reception";

    /**
     * Defaults to quantity 1, nothing received and the article's purchase price; the article must
     * not be null because its price is read here.
     */
    public LMBCmdFournisseurLine(LMDocFournisseur document, LMBArticle article) {
        super(document, article, article.getPaHT(), BigDecimal.ONE, BigDecimal.ZERO);
    }

    public LMBCmdFournisseurLine(LMDocFournisseur document, LMBArticle article, BigDecimal quantity) {
        super(document, article, article.getPaHT(), quantity, BigDecimal.ZERO);
    }

    public LMBCmdFournisseurLine(LMDocFournisseur document, LMBArticle article, BigDecimal paHT, BigDecimal qteCommandee, BigDecimal qteRecue, int numLine, String details) {
        super(document, article, paHT, qteCommandee, qteRecue, numLine, details);
    }

    public LMBCmdFournisseurLine(JSONObject jsonObject) {
        super(jsonObject);
    }

    public List<LMBReceptionFournisseur> getImpactingReceptions() {
        return UIFront.getByIds(new LMBSimpleSelectByIds(LMBReceptionFournisseur.class, getImpactingReceptionsIds()));
    }

    @Override
    public List<Long> getRelatedsDocIds() {
        List<Long> impactingReceptionsIds = new ArrayList<>();
        JSONArray impactingReceptionsDetail = getDetailImpactingRcpAsArray();
        for (int i = 0; i < impactingReceptionsDetail.length(); i++) {
            try {
                JSONObject detailReception = impactingReceptionsDetail.getJSONObject(i);
                long idDocF = GetterUtil.getLong(detailReception, DetailImpactingRcp.idRcpF);
                impactingReceptionsIds.add(idDocF);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return impactingReceptionsIds;
    }

    /**
     * Keeps only positive ids with a non-zero received quantity. For example, entries {id_rcpF 7,
     * qte_recue 2} and {id_rcpF 8, qte_recue 0} give [7], whereas getRelatedsDocIds gives [7, 8].
     */
    public List<Long> getImpactingReceptionsIds() {
        List<Long> impactingReceptionsIds = new ArrayList<>();
        JSONArray impactingReceptionsDetail = getDetailImpactingRcpAsArray();
        for (int i = 0; i < impactingReceptionsDetail.length(); i++) {
            try {
                JSONObject detailReception = impactingReceptionsDetail.getJSONObject(i);
                long idRcpF = GetterUtil.getLong(detailReception, DetailImpactingRcp.idRcpF);
                BigDecimal qte = GetterUtil.getBigDecimal(detailReception, DetailImpactingRcp.recue);
                if (idRcpF > 0 && qte.compareTo(BigDecimal.ZERO) != 0) {
                    impactingReceptionsIds.add(idRcpF);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return impactingReceptionsIds;
    }

    /**
     * Sums the remaining quantity over every matching customer order line.
     * Orders that are cancelled or processed are excluded, and the status strings are escaped
     * before being concatenated into the query. It returns 0 when no row matches.
     */
    public float requestQteRestanteInCommandesForArticle() {
        float qteRestante = 0;
        List<HashMap<String, Object>> listOfQteRestante = QueryExecutor.rawSelect(
                "SELECT commandes_contenu.qte - commandes_contenu.qte_livree AS qteRestante" +
                        " FROM commandes, commandes_contenu, articles" +
                        " WHERE commandes.id_commande = commandes_contenu.id_commande" +
                        " AND commandes_contenu.id_article = articles.id_article" +
                        " AND articles.id_article = " + getArticle().getKeyValue() +
                        " AND commande_statut != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.toString()) +
                        " AND commande_statut != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.traitee.toString()));
        for (HashMap<String, Object> row : listOfQteRestante) {
            // Adds up rows from all open customer orders for this article; for example, rows 5-2
            // and 3-0 give 6.
            qteRestante += (Float) row.get("qteRestante");
        }
        return qteRestante;
    }

    /**
     * Text that is not a valid JSON array yields an empty array, so callers can loop over the
     * result without checks.
     */
    public JSONArray getDetailImpactingRcpAsArray() {
        try {
            return new JSONArray(this.details);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Override
    public LMDocFournisseur getDocFournisseurRelated() {
        // Uses the attached document when one is set; otherwise it loads the order by
        // idDocFournisseur. The loaded object is not stored, so each call queries again.
        return (docFournisseur==null ? (LMDocFournisseur) UIFront.getById(new LMBSimpleSelectById(LMBCommandeFournisseur.class, idDocFournisseur)) : docFournisseur);
    }

    /**
     * Both table-name methods return the same table.
     */
    @Override
    public String getTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        return id;
    }

    @Override
    public String getDocFournisseurKeyName() {
        return ID_COMMANDE_FOURNISSEUR;
    }

    @Override
    public String getQteCommandeColName() {
        return QTE_COMMANDEE;
    }

    @Override
    public String getDetailColName() {
        return DETAILS;
    }

    /**
     * Key names used inside each entry of the details JSON array.
     */
    public static class DetailImpactingRcp {
        static String idRcpF = "id_rcpF";
        static String recue = "qte_recue";
    }
}
