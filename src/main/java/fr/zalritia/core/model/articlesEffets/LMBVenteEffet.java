/*
 * Records the effects attached to lines of a sale. When a line is added, each active effect linked
 * to its article becomes one row per unit sold, marked vente_solde and not_applied, with a check
 * result built at creation. An update deletes the line's rows and then adds them again, and a
 * removal deletes them by line id. declencher hands a document's pending rows for one trigger to
 * ArticlesEffetsProcess, which reads them through getEffects and getWhere.
 */
package fr.zalritia.core.model.articlesEffets;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMBVenteEffet extends LMBMetaModel {

    public static final String PRIMARY = "id_vente_effet";
    public static final String SQL_TABLE = "vente_effets";

    public static final String ID_VENTE = "id_vente";
    public static final String ID_VENTE_CONTENU = "id_vente_contenu";
    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String DECLENCHEMENT = "declenchement";

    public static final String UUID_LM = "uuid_lm";

    public LMBVenteEffet() {
        super();
        // New rows start as not_applied, which is the status that declencher selects.
        setData("statut", ArticlesEffetsProcess.Statut.not_applied.name());
    }

    public LMBVenteEffet(JSONObject json) {
        super(json);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                ID_VENTE,
                ID_ARTICLE_EFFET,
                ID_VENTE_CONTENU,
                DECLENCHEMENT,
                "params",
                "statut",
                "details_statut",
                LMBVenteEffet.DECLENCHEMENT,
                UUID_LM
                };
    }


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }


    private static List<LMBVenteEffet> getEffetsFromDocLine(LMBDocLineVente docLine){
        List<LMBVenteEffet> list = new ArrayList<>();
        long idArticlePere = docLine.getArticle().getKeyValue();
        long idVente = docLine.getIdDocument();
        // A line whose article has no saved key (zero or negative) produces no effect.
        if(idArticlePere <= 0){
            return new ArrayList<>();
        }

        // The join keeps only links to this line's article, and AE.* provides id_article_effet and
        // params for each effect.
        String query = "SELECT AE.*, AEA.id_article_effet_associe " +
                "FROM articles_effets as AE " +
                "INNER JOIN articles_effets_associes as AEA ON AEA.id_article_effet = AE.id_article_effet AND AEA.id_article = "+idArticlePere+" ";
        query += "WHERE AE.actif = 1";
        List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
        for (HashMap<String, Object> coupleArticleEffet : rawSelect) {
            try{
                long idArticleEffet = GetterUtil.getLong(coupleArticleEffet, LMBArticleEffet.PRIMARY);
                String params = GetterUtil.getString(coupleArticleEffet, "params");

                // Un effet par unité vendue
                for (int i = 0; i < docLine.getQuantity().intValue(); i++) {
                    addVenteEffet(docLine, list, idVente, idArticleEffet, params);
                }
            } catch (Exception e){
                Log_Dev.vente.e(LMBVenteEffet.class, "getEffetsFromDocLine", e);
            }
        }
        return list;
    }

    private static void addVenteEffet(LMBDocLineVente docLine, List<LMBVenteEffet> list, long idVente, long idArticleEffet, String params) {
        LMBVenteEffet effet = new LMBVenteEffet();
        effet.setData(ID_VENTE, idVente);
        effet.setData(ID_VENTE_CONTENU, docLine.getKeyValue());
        // The UUID column name and its value both come from the doc line.
        effet.setData(docLine.getUuidCol(), docLine.getLmUuid());
        effet.setData(ID_ARTICLE_EFFET, idArticleEffet);
        effet.setData("params", params);
        effet.setData(DECLENCHEMENT, LMBArticleEffetAssocie.Declenchement.vente_solde.name());
        // The check runs once, when the row is built, and its result is stored as JSON under
        // "check".
        verifier(docLine, effet, idArticleEffet, params);
        list.add(effet);
    }

    private static void verifier(LMBDocLine docLine, LMBVenteEffet effet, long idArticleEffet, String params) {
        JSONObject json;
        LMBArticleEffet.Type typeEffet = LMBArticleEffet.Type.get(idArticleEffet);
        // An unknown effect type gives a check that holds a single error message instead of a
        // verification result.
        if(typeEffet == null){
            json = new JSONObject();
            JSONArray errors = new JSONArray();
            errors.put("L'identifiant du type effet est incorrect");
            Utils.JSONUtils.put(json, "errors", errors);
        } else {
            ArticlesEffetsProcess.ResultCheck resultCheck = typeEffet.verifier(Utils.JSONUtils.getJSONObject(params), docLine);
            json = resultCheck.toJSON();
        }
        effet.setData("check", json.toString());
    }

    public static void onArticleAdded(LMBDocLineVente docLine) {
        // Each row built for the line is inserted separately.
        List<LMBVenteEffet> effetsFromDocLine = getEffetsFromDocLine(docLine);
        for (LMBVenteEffet venteEffet : effetsFromDocLine) {
            QueryExecutor.insert(venteEffet);
        }
    }

    public static void onArticleUpdated(LMBDocLineVente docLine) {
        // The old rows are removed before new ones are built, so one line never has two sets of
        // effect rows.
        onArticleRemoved(docLine);
        onArticleAdded(docLine);
    }

    public static void onArticleRemoved(LMBDocLineVente docLine) {
        long idDocLine = docLine.getKeyValue();
        // Every effect row of the line is deleted, whatever its status.
        QueryExecutor.rawQuery("DELETE FROM "+SQL_TABLE+" WHERE id_vente_contenu = "+idDocLine);
    }

    public static void declencher(final LMBArticleEffetAssocie.Declenchement declenchement, final LMDocument document, final ArticlesEffetsProcess.ListenerArticlesEffets listener) {
        // The process object is not stored here. It gets its rows through getEffects, filtered on
        // the given trigger and the not_applied status.
        new ArticlesEffetsProcess(document, listener) {
            @Override
            protected List<HashMap<String, Object>> getEffects() {
                return LMBVenteEffet.getEffects(declenchement, document, ArticlesEffetsProcess.Statut.not_applied);
            }

            @Override
            protected String getSqlTable() {
                return SQL_TABLE;
            }

            @Override
            protected String getPrimaryKey() {
                return PRIMARY;
            }
        };
    }


    public static List<HashMap<String, Object>> getEffects(LMBArticleEffetAssocie.Declenchement declenchement, LMDocument document, ArticlesEffetsProcess.Statut statut){
        String query = "SELECT *" +
                "FROM " + SQL_TABLE + " ";
        // The WHERE clause comes from getWhere, so this query and getWhere apply the same filter.
        query += getWhere(declenchement, document, statut);
        return QueryExecutor.rawSelect(query);
    }

    public static String getWhere(LMBArticleEffetAssocie.Declenchement declenchement, LMDocument document, ArticlesEffetsProcess.Statut statut) {
        // Example: vente_solde, a document key of 12 and not_applied give WHERE declenchement =
        // 'vente_solde' AND id_vente = 12 AND statut = 'not_applied'.
        String where = "WHERE declenchement = " + DatabaseUtils.sqlEscapeString(declenchement.name()) + " ";
        where += "AND id_vente = " + document.getKeyValue() + " ";
        where += "AND statut = " + DatabaseUtils.sqlEscapeString(statut.name()) + " ";
        return where;
    }

}
