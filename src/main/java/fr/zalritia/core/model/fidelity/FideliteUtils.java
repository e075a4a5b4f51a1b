/*
 * Static helpers for loyalty programmes. Most build SQL text from the small token constants, run
 * it through UIFront or QueryExecutor, and map the result rows to model objects with
 * LMBQueryPoolExecutor.setToList. Subscriber queries filter accounts by programme and point
 * balance, and history queries read an account's lines ordered by date. Point values come from the
 * programme's acquisition or consumption rule. getUsefullConsoAdvantageFor first works out how
 * many points the client may spend, then dispatches on the rule type to the ratio search or the
 * article search.
 */
package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionArticle;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.FideliteConsumptionRatio;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.FideliteConsumptionRule;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoArticleAdvantage;
import fr.zalritia.core.model.fidelity.fideliteModel.LMBArticleFidelite;
import fr.zalritia.core.query.DateFilter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FideliteUtils {
    /**
     * SQL fragments that carry their own surrounding spaces, so table and column names can be
     * glued directly between them.
     */
    private static final String on = " on ";


    private static final String leftJoin = " left join ";

    private static final String equals = " = ";

    private static final String dot = ".";

    private static final String space = " ";

    public static List<LMBFideliteProgramme> getListOfActiveFidelityPrograms(){
        // Only programmes whose actif column is 1; getAllFidelityPrograms below applies no filter.
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBFideliteProgramme.class, "actif = 1"));
    }

    public static List<LMBFideliteProgramme> getAllFidelityPrograms(){
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBFideliteProgramme.class));
    }

    public static List<LMBClient> getFidelityProgramSuscribers(LMBFideliteProgramme programme) {
        // A null bound means no limit on that side, so this returns every account holder of the
        // programme.
        return getSuscribersHavingNbPointsBetween(programme, null, null);
    }

    public static List<LMBClient> getSuscribersHavingLessThan(LMBFideliteProgramme programme, BigDecimal pointMaxConsidered) {
        return getSuscribersHavingNbPointsBetween(programme, null, pointMaxConsidered);
    }

    public static List<LMBClient> getSuscribersHavingMoreThan(LMBFideliteProgramme programme, BigDecimal pointMinConsidered) {
        return getSuscribersHavingNbPointsBetween(programme, pointMinConsidered, null);
    }

    public static List<LMBClient> getSuscribersHavingNbPointsBetween(LMBFideliteProgramme programme, BigDecimal pointMinConsidered, BigDecimal pointMaxConsidered){
        // The query left-joins clients to fidelite_comptes and filters on the programme key. Each
        // non-null bound adds an inclusive condition. For example, a minimum of 100 only appends
        // "AND fidelite_comptes.solde_points >= 100".
        String cClientsInClause = "clients" + dot + "id_client" + equals + "fidelite_comptes" +
                dot + "id_client";
        String cProgramme = "fidelite_comptes" + dot + "id_fid_programme" + equals + programme.getKeyValue();
        String request = "select clients.* from clients" +
                leftJoin + "fidelite_comptes" + on + cClientsInClause + " where  " + cProgramme;
        if(pointMinConsidered != null){
            // toPlainString writes the bound without an exponent, so 1E+3 becomes "1000" in the
            // SQL.
            request +=  " AND fidelite_comptes" + dot + "solde_points" + " >= " + pointMinConsidered.toPlainString();
        }
        if(pointMaxConsidered != null){
            request +=  " AND fidelite_comptes" + dot + "solde_points" + " <= " + pointMaxConsidered.toPlainString();
        }
        List<HashMap<String, Object>> resultsMaps = QueryExecutor.rawSelect(request);
        Log_Dev.client.d(FideliteUtils.class, "getSuscribersHavingNbPointsBetween", "Request " + request + " succed with " + resultsMaps.size() + " results");
        return LMBQueryPoolExecutor.setToList(LMBClient.class, resultsMaps);
    }

    public static BigDecimal getNbFidelityPointsFor(LMBFideliteProgramme progr, LMDocument doc){
        // The result is zero when there is no programme or the programme has no acquisition rule.
        // Otherwise the rule computes the points for the whole document.
        if(progr != null) {
            FideliteAcquisitionRule rule = progr.getAcquisitionRule();
            if(rule == null){
                return BigDecimal.ZERO;
            }
            return rule.getNbPointsToWin(doc);
        }
        return BigDecimal.ZERO;
    }

    public static BigDecimal getNbPointsToWin(LMDocument doc) {
        Client client = doc.getClient();
        // Only an LMBClient on a non-empty document is looked up; anything else yields 0. A null
        // main programme is handled by getNbFidelityPointsFor, which returns zero.
        if (client instanceof LMBClient && !doc.isEmpty()) {
            LMBFideliteProgramme progr = ((LMBClient) client).getMainFidelityProgram();
            return getNbFidelityPointsFor(progr, doc);
        }
        return new BigDecimal(0);
    }


    public static List<LMBFideliteHisto> getFidelityHistoOf(LMBFideliteCompteClient compteClient){
        return getFidelityHistoOf(compteClient, true);
    }
    public static List<LMBFideliteHisto> getFidelityHistoOf(LMBFideliteCompteClient compteClient, boolean order){
        String request = "SELECT fidelite_comptes_histo.* " +
                "FROM fidelite_comptes_histo " +
                "WHERE fidelite_comptes_histo.id_fid_compte = " + compteClient.getKeyValue();

        // When order is true, the oldest lines come first; when it is false, the newest come
        // first.
        request += " ORDER BY fidelite_comptes_histo.date" + (order? " ASC" : " DESC");

        return UIFront.getListOf(LMBFideliteHisto.class, request);

    }

    public static BigDecimal getSumAvantagesPercus(LMBFideliteCompteClient compteClient){
        String where = "fidelite_comptes" +dot+ "id_fid_compte" + equals + compteClient.getKeyValue();
        // Sums valeur_avantages_ttc over the history rows of this account.
        double somme = QueryExecutor.getSum("valeur_avantages_ttc", " from fidelite_comptes_histo" +
                leftJoin + "fidelite_comptes" +
                on + "fidelite_comptes_histo" +dot+ "id_fid_compte" + " = " + "fidelite_comptes" +dot+ "id_fid_compte"
                + " where " + where);

        // new BigDecimal(double) keeps the exact binary value of the sum, so the result can carry
        // a long scale.
        return new BigDecimal(somme);
    }

    public static List<LMBFideliteHisto> getFidelityHistoOf(LMBFideliteCompteClient compteClient, Date dateMin, Date dateMax){

        // The account condition and the DateFilter SQL part are joined with AND, and the rows come
        // back oldest first.
        String where = "fidelite_comptes" +dot+ "id_fid_compte" + equals + compteClient.getKeyValue();

        where += " AND "+ new DateFilter("fidelite_comptes_histo", "date", dateMin, dateMax).generateSqlitePart();

        String request = "select fidelite_comptes_histo" +dot+ "*" +
                " from fidelite_comptes_histo" + leftJoin + "fidelite_comptes" +
                on + "fidelite_comptes_histo" +dot+ "id_fid_compte" + " = " + "fidelite_comptes" +dot+ "id_fid_compte"
                + " where " + where +
                " order by fidelite_comptes_histo" +dot+ "date" +space + "ASC";

        List<HashMap<String, Object>> res = QueryExecutor.rawSelect(request);
        return LMBQueryPoolExecutor.setToList(LMBFideliteHisto.class, res);
    }
    public static List<LMBFideliteHisto> getFidelityHistoOf(LMBClient client){

        LMBFideliteCompteClient compteClient = client.getCompteFidelite();

        // A client without a loyalty account gets an empty list and no query is run.
        if(compteClient == null){
            return new ArrayList<>();
        }


        // where starts empty, so the or branch never runs and only the account filter applies.
        String where = "";
        if(StringUtils.isNotBlank(where)) {
            where += " or ";
        }
        where += "fidelite_comptes" +dot+ "id_fid_compte" + equals + compteClient.getKeyValue();

        String request = "select fidelite_comptes_histo" +dot+ "*" + " from " +
                "fidelite_comptes_histo" + leftJoin + "fidelite_comptes" +
                on + "fidelite_comptes_histo" +dot+ "id_fid_compte" + " = " + "fidelite_comptes" +dot+ "id_fid_compte"
                + " where " + where +
                " order by fidelite_comptes_histo" +dot+ "date" +space + "ASC";

        List<HashMap<String, Object>> res = QueryExecutor.rawSelect(request);
        return LMBQueryPoolExecutor.setToList(LMBFideliteHisto.class, res);
    }

    public static void addHistoLineForManualEdit(LMBFideliteCompteClient compteClient, BigDecimal newSolde, LMBVendeur vendeur) {
        // The new balance and the seller's key are recorded on a history line, and saveAndSend is
        // called on it at once.
        LMBFideliteHisto histo = new LMBFideliteHisto(compteClient, newSolde, vendeur.getKeyValue());

        histo.saveAndSend();

    }

    public static List<ConsoAdvantage> getUsefullConsoAdvantageFor(LMDocument doc, LMBClient client) {
        LMBFideliteProgramme programme = client.getMainFidelityProgram();
        BigDecimal nbPointsClient;
        // There is nothing to offer without a programme or without a consumption rule.
        if(programme == null || programme.getConsumptionRule() == null){
            return new ArrayList<>();
        }
        // When the rule allows spending points on the current sale, the points this document would
        // earn are added first. For example, a balance of 80 plus 30 to be won gives 110.
        if (programme.getConsumptionRule().pointsCanBeUseOnCurrentSale()) {
            nbPointsClient = client.getNbFidelityPoints().add(getNbFidelityPointsFor(programme, doc));
        } else {
            nbPointsClient = client.getNbFidelityPoints();
        }
        FideliteConsumptionRule rule = programme.getConsumptionRule();
        List<ConsoAdvantage> list;
        if(rule instanceof FideliteConsumptionRatio){
            list = getUsefullConsoAdvantageForRatio(doc, (FideliteConsumptionRatio) rule, nbPointsClient);
        }else if(rule instanceof ConsumptionArticle){
            list = getUsefullConsoAdvantageForArticle(doc, (ConsumptionArticle) rule, nbPointsClient);
        }else {
            list = new ArrayList<>();
        }
        return list;

    }


    /**
     * Steps through multiples of the rule's point count while they stay within the client's
     * points, asking the rule for the advantage at each step. For example, with 100 points per
     * step, 250 available, 12 to pay, and advantages of 5 at 100 and 10 at 200: both are added,
     * and the step to 300 exceeds 250 and stops the loop.
     */
    private static List<ConsoAdvantage> getUsefullConsoAdvantageForRatio(LMDocument doc, FideliteConsumptionRatio ratio, BigDecimal nbPointsClient) {
        boolean continu = true;
        BigDecimal pointCons = BigDecimal.ZERO;
        BigDecimal valueAvant = BigDecimal.ZERO;
        BigDecimal total = doc.getToPayValue();
        List<ConsoAdvantage> list = new ArrayList<>();
        while (continu) {
            // BigDecimal.compareTo returns -1, 0 or 1, so "not 1" means the next step is at most
            // the client's points.
            if (pointCons.add(ratio.getNbPoints()).compareTo(nbPointsClient) != 1) {
                pointCons = pointCons.add(ratio.getNbPoints());
                ConsoAdvantage consoAdv = ratio.getConsoAdvantageFor(pointCons);
                BigDecimal currentValAvantage = consoAdv.getAdvantageValue();
                // An advantage above the amount still to pay ends the search without being added.
                if (total.compareTo(currentValAvantage) == -1) {
                    continu = false;
                } else if (currentValAvantage.compareTo(valueAvant) != 0) {
                    list.add(consoAdv);
                }
                valueAvant = consoAdv.getAdvantageValue();
            } else {
                continu = false;
            }
            // A non-cumulable rule stops after the first step, so it offers at most one advantage.
            if (!ratio.isCumulable()) {
                continu = false;
            }
        }
        return list;
    }

    private static List<ConsoAdvantage> getUsefullConsoAdvantageForArticle(LMDocument<?> doc, ConsumptionArticle rule, BigDecimal nbPointsClient) {
        //Ici on regarde simplement les articles présents dans le document et si l'un d'eux donne le droit à un avantage
        List<ConsoAdvantage> list = new ArrayList<>();
        for (LMBDocLineStandard line : doc.getContentList()) {
            LMBArticle articleline = line.getArticle();
            // Each line's article is looked up among the programme's loyalty articles, and only
            // the first match is used.
            List<LMBArticleFidelite> listArtFid = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticleFidelite.class,
                    "id_fid_programme" + equals + rule.getIdProgramme()+
                            " AND " + "id_article" + equals + articleline.getKeyValue()));
            if (listArtFid.isEmpty()) {
                continue;
            }
            LMBArticleFidelite artFid = listArtFid.get(0);

            // The division is floored: 250 points
            // over 100 gives 2.
            BigDecimal ratio = nbPointsClient.divide(artFid.getRatioConsommation(), RoundingMode.FLOOR);
            BigDecimal uniteAvantages;
            // Only a balance of at least one consumption ratio produces an advantage, so the unit
            // count is 1 or more.
            if (nbPointsClient.compareTo(artFid.getRatioConsommation()) != -1) {
                // divide keeps the dividend's scale, so 250.50 over 100 gives 2.50, and this
                // setScale drops the decimals to 2. Two units then cost 2 × 100 = 200 points.
                ratio = ratio.setScale(0, RoundingMode.FLOOR);
                uniteAvantages = ratio.multiply(artFid.getRatioConsommation());
                list.add(new ConsoArticleAdvantage(uniteAvantages, articleline, ratio));
            }
        }
        return list;
    }


    public static List<LMBArticle> getListArticlesInProgramme(LMBFideliteProgramme progr) {
        // Joins articles to articles_fidelite. The where clause on articles_fidelite keeps only
        // the articles linked to this programme.
        String request = "select articles.* from articles"
                +leftJoin+ "articles_fidelite" +on+ "articles" +dot+ "id_article" + " = "
                        + "articles_fidelite" +dot+ "id_article"
                +" where " + "articles_fidelite" +dot+ "id_fid_programme" +" = "+progr.getKeyValue();
        List<HashMap<String, Object>> res = QueryExecutor.rawSelect(request);

        return LMBQueryPoolExecutor.setToList(LMBArticle.class, res);
    }
}
