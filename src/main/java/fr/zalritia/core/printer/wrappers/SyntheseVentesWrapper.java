/*
 * Builds a printable sales summary ticket, as a JsonWrapper, for the period between dateDebut and
 * dateFin. initJsonWrapper first pages through the period's ventes. It loads each vente's content
 * lines and folds them into shared TVA and remise summary lists. It then writes a title, a header
 * and a fixed sequence of blocs; some blocs read those lists and others query the database
 * directly. The ventes, ventilation vendeur and annulations blocs are always written, while the
 * rest appear only when they have data.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBHistoEventAction;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.model.utils.DocumentUtils.ReglementsLine;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.remises.RemiseResume;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the period bounds and the summaries built up across all loaded pages. These lists are
 * complete only after the paging loop in initJsonWrapper, so every create method that reads them
 * must run after that loop.
 */
public class SyntheseVentesWrapper extends LMBWrapper {

    /**
     * Version number handed to the JsonWrapper constructor in initJsonWrapper.
     */
    private static final int idVersion = 1;

    /**
     * -1 means the count has not been fetched yet. getNbVentes fills it on first use, while
     * createBlocVentes reads the field directly and so relies on getNbVentes having already run in
     * initJsonWrapper.
     */
    private int nbVentes = -1;
    /**
     * Filled page by page from initDatas and never cleared, so an instance summarizes the ventes
     * of exactly one build.
     */
    private List<TVAResume> lstTvaResumes = new ArrayList<>();
    private List<RemiseResume> lstRemiseLignesResumes = new ArrayList<>();
    private List<RemiseResume> lstRemiseGlobalesResumes = new ArrayList<>();
    /**
     * Null until the first getDeviseByID call, which loads every row of the devises table once;
     * deviseMap then caches the ids already matched.
     */
    private List<LMBDevise> devises;
    private Map<Long, LMBDevise> deviseMap = new HashMap<>();

    protected Date dateDebut;
    protected Date dateFin;

    public SyntheseVentesWrapper(Date dateDebut, Date dateFin) {
        super();
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
    }

    /**
     * Only a negative value triggers the query, so a real count of 0 is cached and never
     * re-queried.
     */
    public int getNbVentes() {
        if (nbVentes < 0) {
            nbVentes = CaisseControleUtils.getNbVentesBetweenTwoDates(dateDebut, dateFin);
        }
        return nbVentes;
    }

    @Override
    public void initJsonWrapper(Context c) {
        // The early return makes repeated calls no-ops, which also keeps initDatas from adding the
        // same ventes to the summary lists a second time.
        if (jsonWrapper != null) return;
        long start = System.currentTimeMillis();
        // The -1L id is the same value getIdObjet returns for this wrapper.
        jsonWrapper = new JsonWrapper(idVersion, -1L, "SYNTH");

        long afterCreateTime = System.currentTimeMillis();
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "instanciation : " + GetterUtil.getFloat(((afterCreateTime - start) / (float) 1000)) + "s");

        // This is the first getNbVentes call, so nbVentes is set before the loop's progress
        // estimates and before createBlocVentes reads the field.
        String log = "Start - nbVentes : "+getNbVentes() +"\r\n";
        int total = 0;
        int offset = 0;
        // Starting from null makes the loop condition true for the first fetch, before any page
        // exists.
        List<LMDocument> results = null;
        DateUtils.TimeEstimator times = new DateUtils.TimeEstimator();
        times.start();
        // Ventes are loaded by pages of 300 until an empty page is returned
        while (results == null || !results.isEmpty()) {
            long startCycle = System.currentTimeMillis();
            results = CaisseControleUtils.getVentesBetweenTwoDates(dateDebut, dateFin, 300, offset);
            long endCycle = System.currentTimeMillis();
            Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "get ventes index "+offset+" : " + GetterUtil.getFloat(((endCycle - startCycle) / (float) 1000)) + "s");
            // Each page is folded into the summaries before the next one is fetched. The final
            // empty page goes through initDatas too, where its loop simply does nothing.
            initDatas(results);
            total += results.size();
            log += "Index "+offset+" - nbVentes : "+results.size() + " / "+total+"\r\n";
            // offset rises by one per loop pass, not by the page size, and is logged as the page
            // index.
            offset++;
            // Progress is estimated against the expected count from the separate count query.
            times.estimate(total, getNbVentes());
            System.err.println(DateUtils.TimeEstimator.toString(times.remains()));
        }
        long endVentes = System.currentTimeMillis();
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "get ventes total : " + GetterUtil.getFloat(((endVentes - afterCreateTime) / (float) 1000)) + "s");

        log +="End - nbVentes : "+total +"\r\n";
        Log_Dev.caisse.d(SyntheseVentesWrapper.class, "initJsonWrapper", log);
        // A gap between the paged total and the count query is only reported. The ticket is still
        // built from the ventes actually loaded.
        if(total != getNbVentes()){
            CrashlyticsUtils.recordException(new Exception("Le nombre de ventes n'est pas correct"));
        }

        List<JsonWrapper.TextStyle> textStyles = new ArrayList<>();
        textStyles.add(JsonWrapper.TextStyle.BOLD);
        textStyles.add(JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.synthese_ventes), JsonWrapperReader.TextAlign.CENTER), textStyles);
        jsonWrapper.jumpLine();
        // These calls set the print order. The TVA and remise blocs print the lists that the
        // paging loop above has just filled.
        createHeader(c);
        createVentes(c);
        createRetours(c);
        createTva(c);
        createVentilationVendeur(c);
        createReglementsEntrants(c);
        createReglementsCommandes(c);
        createReglementsSortants(c);
        createRemisesLigne(c);
        createRemisesTotal(c);
        createAnnulations(c);
        createVentesParCategories(c);

        // One feed line, then a paper cut, then end() closes the ticket.
        jsonWrapper.feedLines(1);
        jsonWrapper.addCut();
        jsonWrapper.end();
        long endTime = System.currentTimeMillis();
        Log_Dev.tuleap.i(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "generate jsonWrapper : " + GetterUtil.getFloat(((endTime - endVentes) / (float) 1000)) + "s");
    }

    /**
     * Adds one page of ventes to the shared summaries. Global remises are merged once per vente,
     * while line remises and TVA are merged once per standard content line.
     */
    private void initDatas(List<LMDocument> ventes) {
        int nbDocLines = 0;
        double selectContentLinesTime = 0.0d;
        for (LMDocument vente : ventes) {
            // Both flags are set on the vente before selectContentLines, so they are in place
            // while its lines load.
            vente.setData("skip_load_client", true);
            vente.enableSave(false);
            double startSelectContentLinesTime = System.currentTimeMillis();
            vente.selectContentLines();
            double endSelectContentLinesTime = System.currentTimeMillis();
            selectContentLinesTime += (endSelectContentLinesTime - startSelectContentLinesTime);
            // The vente's applied amount and its global remises are passed along with every line,
            // so the TVA summary for each line is computed with the ticket-level remises.
            BigDecimal remiseMontantApplique = vente.getRemiseMontantApplique();

            List remisesTotal = vente.getRemises();
            RemiseResume.generateRemiseResumes(lstRemiseGlobalesResumes, vente.getRemises());
            for (Object docLineContent : vente.getContentList()) {
                // Only LMBDocLineStandard entries are counted and summarized; any other content
                // type is skipped.
                if (docLineContent instanceof LMBDocLineStandard) {
                    nbDocLines++;
                    TVAResume.getListOfTvaResume(lstTvaResumes, (LMBDocLineStandard) docLineContent, remiseMontantApplique, remisesTotal);
                    RemiseResume.generateRemiseResumes(lstRemiseLignesResumes, ((LMBDocLineStandard) docLineContent).getRemises());
                }
            }
        }
        // The loading time is summed in milliseconds and logged in seconds.
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initDatas", "nbLigne:"+nbDocLines+", selectContentLinesTime:" + (selectContentLinesTime/1000d) + "s");
    }

    /**
     * Writes the shop, caisse, cashier and period lines. The caisse name and internal ref appear
     * only when configured.
     */
    private void createHeader(Context c) {
        //Nom du magasin
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.centre_profit_value, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME)), JsonWrapperReader.TextAlign.LEFT));

        String caisseName = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
        // The configured value is skipped when it is null, empty, or the literal text "null".
        if (caisseName != null && !caisseName.isEmpty() && !caisseName.equals("null")) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.document_wrapper_caisse_space, caisseName), JsonWrapperReader.TextAlign.LEFT));
        }

        String caisseRefInterne = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        if (caisseRefInterne != null && !caisseRefInterne.isEmpty() && !caisseRefInterne.equals("null"))
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.ref_caisse_value, caisseRefInterne), JsonWrapperReader.TextAlign.LEFT));

        //Caissier
        jsonWrapper.addLine(new ColLine(c.getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(VendeurHolder.getCurrentVendeur().getDataAsString("pseudo"))), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();
        //Date de debut et de fin
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.periode), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        // A same-day period prints one date with the start and end times; any other period prints
        // a full date and time at each end.
        if (DateUtils.isSameDay(dateDebut, dateFin)) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.periode_le_de_a,
                    LMBDateDisplay.getDisplayableDate(dateDebut),
                    LMBDateDisplay.getDisplayableTime(dateDebut, false),
                    LMBDateDisplay.getDisplayableTime(dateFin, false)), JsonWrapperReader.TextAlign.LEFT));
        } else {
            String stringDate = (CommonsCore.getResourceString(c, R.string.du) + " " +
                    LMBDateDisplay.getDisplayableDateAndTime(dateDebut, false) + " "
                    + CommonsCore.getResourceString(c, R.string.au).toLowerCase() + " " +
                    LMBDateDisplay.getDisplayableDateAndTime(dateFin, false));
            jsonWrapper.addLine(new ColLine(stringDate, JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Overridable hook that by default writes only the standard ventes bloc.
     */
    protected void createVentes(Context c) {
        createBlocVentes(c);
    }

    /**
     * Every bloc opens the same way: a blank line, a dashed separator, the bold title, then
     * another blank line.
     */
    protected void createBloc(Context c, int titreId) {
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(c, titreId), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        jsonWrapper.jumpLine();
    }

    /**
     * Every figure here comes from period queries in CaisseControleUtils, not from the summaries
     * loaded by initDatas. Each row splits the width 70 for the label and 30 for the value.
     */
    private void createBlocVentes(Context c) {
        createBloc(c, R.string.acfh_vente);

        List<ColLine> nbVentesLine = new ArrayList<>();
        nbVentesLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.nombre_de_ventes), JsonWrapperReader.TextAlign.LEFT, 70));
        nbVentesLine.add(new ColLine(GetterUtil.getString(getNbVentes()), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(nbVentesLine);

        List<ColLine> montantVentesHTLine = new ArrayList<>();
        montantVentesHTLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.stat_ca_ht), JsonWrapperReader.TextAlign.LEFT, 70));
        // The false flag is paired with the HT label here, and the true flag with the TTC label
        // below.
        BigDecimal montantVentesHT = CaisseControleUtils.getMontantVentesBetweenTwoDates(dateDebut, dateFin, false);
        montantVentesHTLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(montantVentesHT, true), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(montantVentesHTLine);

        List<ColLine> montantVentesTTCLine = new ArrayList<>();
        montantVentesTTCLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.stat_ca_ttc), JsonWrapperReader.TextAlign.LEFT, 70));
        BigDecimal montantVentesTTC = CaisseControleUtils.getMontantVentesBetweenTwoDates(dateDebut, dateFin, true);
        montantVentesTTCLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(montantVentesTTC, true), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(montantVentesTTCLine);

        jsonWrapper.jumpLine();

        BigDecimal nbArticles = CaisseControleUtils.getNbArticlesBetweenTwoDates(dateDebut, dateFin);
        List<ColLine> nbArticlesLine = new ArrayList<>();
        nbArticlesLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.nb_article_moyen), JsonWrapperReader.TextAlign.LEFT, 70));
        // The average has one decimal, rounded half up, and trailing zeros are stripped. For
        // example, 7 articles over 2 ventes give "3.5" and 6 over 2 give "3". toPlainString keeps
        // 10.0 as "10" rather than 1E+1. With no ventes the value is "0", which avoids a division
        // by zero.
        nbArticlesLine.add(new ColLine(nbVentes > 0 ? nbArticles.divide(new BigDecimal(nbVentes), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : "0", JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(nbArticlesLine);

        List<ColLine> panierMoyenHTLine = new ArrayList<>();
        panierMoyenHTLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.stat_activity_panier), JsonWrapperReader.TextAlign.LEFT, 70));
        // Averaged to 4 decimals, rounded half up. Example: 100.00 over 3 ventes gives 33.3333.
        panierMoyenHTLine.add(new ColLine(nbVentes > 0 ? LMBPriceDisplay.getDisplayablePrice(montantVentesHT.divide(new BigDecimal(nbVentes), 4, RoundingMode.HALF_UP), true) : "0", JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(panierMoyenHTLine);

        List<ColLine> panierMoyenTTCLine = new ArrayList<>();
        panierMoyenTTCLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.panier_moyen_ttc), JsonWrapperReader.TextAlign.LEFT, 70));
        // Averaged as above.
        panierMoyenTTCLine.add(new ColLine(nbVentes > 0 ? LMBPriceDisplay.getDisplayablePrice(montantVentesTTC.divide(new BigDecimal(nbVentes), 4, RoundingMode.HALF_UP), true) : "0", JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(panierMoyenTTCLine);
    }

    /**
     * The whole bloc is skipped unless more than zero articles were returned in the period.
     */
    private void createRetours(Context c) {
        BigDecimal nbArticlesRetournes = CaisseControleUtils.getNbArticlesRetournesBetweenTwoDates(dateDebut, dateFin);
        if (nbArticlesRetournes.compareTo(BigDecimal.ZERO) > 0) {
            createBloc(c, R.string.retours);

            List<ColLine> nbArticlesRetournesLine = new ArrayList<>();
            nbArticlesRetournesLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.nb_articles_retournes), JsonWrapperReader.TextAlign.LEFT, 70));
            nbArticlesRetournesLine.add(new ColLine(nbArticlesRetournes.toPlainString(), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(nbArticlesRetournesLine);

            List<ColLine> montantTotalRetoursHTLine = new ArrayList<>();
            montantTotalRetoursHTLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.total_amount_ht), JsonWrapperReader.TextAlign.LEFT, 70));
            montantTotalRetoursHTLine.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseControleUtils.getMontantTotalRetoursBetweenTwoDates(dateDebut, dateFin, false)), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(montantTotalRetoursHTLine);

            List<ColLine> montantTotalRetoursTTCLine = new ArrayList<>();
            montantTotalRetoursTTCLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.total_amount_ttc), JsonWrapperReader.TextAlign.LEFT, 70));
            montantTotalRetoursTTCLine.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseControleUtils.getMontantTotalRetoursBetweenTwoDates(dateDebut, dateFin, true)), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(montantTotalRetoursTTCLine);
        }
    }

    /**
     * Prints one bloc listing each TVA rate from the summaries, sorted by its tax reference.
     */
    private void createTva(Context c) {
        if (lstTvaResumes.size() > 0) {
            // The sort works in place on the shared list, comparing each rate's getRefTaxe values.
            Collections.sort(lstTvaResumes, (tvaResume, t1) -> tvaResume.getTva().getRefTaxe().compareTo(t1.getTva().getRefTaxe()));
            createBloc(c, R.string.popup_tva);
            for (TVAResume tvaResume : lstTvaResumes) {
                BigDecimal baseHT = tvaResume.getBaseHT();
                // The base and amount lines are each skipped on their own when zero. A rate with a
                // base but no tax prints only its base line.
                if (baseHT.compareTo(BigDecimal.ZERO) != 0) {
                    List<ColLine> baseHTLine = new ArrayList<>();
                    // The label uses the TVA's toString with its first four characters removed.
                    baseHTLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.base_tva_value, GetterUtil.getString(tvaResume.getTva().toString().substring(4))), JsonWrapperReader.TextAlign.LEFT, 70));
                    baseHTLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(tvaResume.getBaseHT(), true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(baseHTLine);
                }

                BigDecimal tvaAmt = tvaResume.getTvaAmt();
                if (tvaAmt.compareTo(BigDecimal.ZERO) != 0) {
                    List<ColLine> tvaLine = new ArrayList<>();
                    tvaLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.amount_tva_value, GetterUtil.getString(tvaResume.getTva().toString().substring(4))), JsonWrapperReader.TextAlign.LEFT, 70));
                    tvaLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(tvaAmt, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(tvaLine);
                }
            }
        }
    }

    /**
     * The bloc title is always printed, even when every vendeur's sum is zero and no line follows.
     * Zero sums are skipped.
     */
    private void createVentilationVendeur(Context c) {
        createBloc(c, R.string.ventilation_ht_vendeur);
        List<HashMap<String, Object>> vendeursVentes = CaisseControleUtils.getVentilationVendeursBetweenTwoDates(dateDebut, dateFin);
        for (HashMap<String, Object> vendeurVente : vendeursVentes) {
            BigDecimal sum = GetterUtil.getBigDecimal(vendeurVente.get("sum"));
            if (sum.compareTo(BigDecimal.ZERO) != 0) {
                List<ColLine> vendeurVenteLine = new ArrayList<>();
                vendeurVenteLine.add(new ColLine(GetterUtil.getString(vendeurVente.get("pseudo")), JsonWrapperReader.TextAlign.LEFT, 70));
                vendeurVenteLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(sum, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                jsonWrapper.addLines(vendeurVenteLine);
            }
        }
    }

    /**
     * Incoming payments are grouped by mode and devise in SQL; the bloc appears only if at least
     * one group exists.
     */
    private void createReglementsEntrants(Context c) {
        List<HashMap<String, Object>> reglementsEntrants = QueryExecutor.rawSelect(generateSqlReglements(true));
        if (reglementsEntrants.size() > 0) {
            createBloc(c, R.string.reglements_entrants);
            generateLinesReglements(reglementsEntrants);
        }
    }

    /**
     * Collects order (cdc) payments dated from dateDebut inclusive to dateFin exclusive. Unlike
     * the other reglement blocs, they are grouped in Java by reglement type and then by devise.
     */
    private void createReglementsCommandes(Context c) {
        String select = "SELECT id_reglement_type, lib, montant_devise, id_devise, type_doc FROM reglements";
        String where = " WHERE date_reglement >= DATETIME('" + LMBDateFormatters.getFormatterForRequest().format(dateDebut) + "')";
        where += " AND";
        where += " date_reglement < DATETIME('" + LMBDateFormatters.getFormatterForRequest().format(dateFin) + "')";
        where += " AND";
        where += " type_doc = " + DatabaseUtils.sqlEscapeString(LMDocument.DocTypes.cdc.name());

        String query = select + where + " ORDER BY reglements.id_reglement DESC";
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(query);
        // No matching rows means no bloc at all.
        if (result.isEmpty()) return;

        ReglementsLine line;
        // The outer LinkedHashMap keeps reglement types in order of first appearance, which
        // follows the id DESC ordering of the query. Devises inside one type sit in a plain
        // HashMap, which has no fixed order.
        LinkedHashMap<Long, HashMap<Long, ReglementsLine>> lines = new LinkedHashMap<>();
        for (HashMap<String, Object> row : result) {
            Long idRegType = GetterUtil.getLong(row, "id_reglement_type");
            ReglementType reglement_type = ReglementType.get(idRegType);
            // Only incoming types are counted. If every row is skipped, the bloc title below is
            // still printed with no lines.
            if (!reglement_type.isEntrant()) {
                continue;
            }

            if (!lines.containsKey(idRegType)) {
                lines.put(idRegType, new HashMap<>());
            }
            HashMap<Long, ReglementsLine> linesByDevise = lines.get(idRegType);
            Long idDevise = GetterUtil.getLong(row, "id_devise");
            // The first row for a given type and devise sets the label and devise; later rows only
            // add to the amount and the count.
            if (!linesByDevise.containsKey(idDevise)) {
                line = new ReglementsLine();
                line.reglementType = reglement_type;
                line.devise = getDeviseByID(idDevise);
                line.libelle = GetterUtil.getString(row, "lib");
                linesByDevise.put(idDevise, line);
            }
            line = linesByDevise.get(idDevise);
            BigDecimal montantDevise = GetterUtil.getBigDecimal(row, "montant_devise");
            // For example, two rows of the same type and devise with amounts 10 and 5 end as one
            // line with montant 15 and nbReglements 2.
            line.montant = line.montant.add(montantDevise);
            line.nbReglements++;
        }

        List<ReglementsLine> linesFinal = new ArrayList<>();
        for (HashMap<Long, ReglementsLine> v : lines.values()) {
            linesFinal.addAll(v.values());
        }

        createBloc(c, R.string.reglements_entrants_commandes);
        for (ReglementsLine finalLine : linesFinal) {
            List<ColLine> vendeurVenteLine = new ArrayList<>();
            // The label reads like "lib(x 2)", with the number of payments merged into the line.
            vendeurVenteLine.add(new ColLine(finalLine.libelle + "(x " + finalLine.nbReglements + ")", JsonWrapperReader.TextAlign.LEFT, 70));
            vendeurVenteLine.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(finalLine.montant, finalLine.devise), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(vendeurVenteLine);
        }
    }

    /**
     * Outgoing payments go through the same SQL and printing as the incoming ones, filtered on the
     * other direction.
     */
    private void createReglementsSortants(Context c) {
        List<HashMap<String, Object>> reglementsSortants = QueryExecutor.rawSelect(generateSqlReglements(false));
        if (reglementsSortants.size() > 0) {
            createBloc(c, R.string.reglements_sortants);
            generateLinesReglements(reglementsSortants);
        }
    }

    /**
     * Prints one line per grouped row, showing the mode label with its count and the sum in that
     * row's devise.
     */
    private void generateLinesReglements(List<HashMap<String, Object>> reglements) {
        for (HashMap<String, Object> reglement : reglements) {
            ReglementMode reglementMode = ReglementMode.get(GetterUtil.getLong(reglement.get("id_reglement_mode")));
            LMBDevise devise = getDeviseByID(GetterUtil.getLong(reglement.get("id_devise")));
            BigDecimal sum = GetterUtil.getBigDecimal(reglement.get("sum"));

            List<ColLine> reglementsLine = new ArrayList<>();
            // When the mode id matches no ReglementMode, the singular form of the pay_reglements
            // plural is used as the label.
            reglementsLine.add(new ColLine((reglementMode != null ? reglementMode.getLibelle() : CommonsCore.getContext().getResources().getQuantityString(R.plurals.pay_reglements, 1)) + "(x " + GetterUtil.getInt(reglement.get("nb")) + ")", JsonWrapperReader.TextAlign.LEFT, 70));
            reglementsLine.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(sum, devise), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(reglementsLine);
        }
    }

    /**
     * Returns one row per pair of reglement mode and devise, with the count as nb and the total as
     * sum. Both date bounds are strict, and the join to reglements_types supplies the direction
     * that selects incoming or outgoing.
     */
    private String generateSqlReglements(boolean in) {
        return "SELECT COUNT(id_reglement) AS nb, SUM(montant_devise) AS sum, * " +
                " FROM " +
                "reglements, reglements_types" +
                " WHERE Datetime(date_reglement) > " + "Datetime('" + LMBDateFormatters.getFormatterForRequest().format(dateDebut) + "')" +
                " AND Datetime(date_reglement) < " + "Datetime('" + LMBDateFormatters.getFormatterForRequest().format(dateFin) + "')" +
                " AND reglements.id_reglement_type = reglements_types.id_reglement_type" +
                " AND direction = " + DatabaseUtils.sqlEscapeString((in ? ReglementType.Direction.entrant : ReglementType.Direction.sortant).toString()) +
                " GROUP BY reglements.id_reglement_mode, reglements.id_devise" +
                " ORDER BY reglements.id_reglement DESC";
    }

    /**
     * Looks up a devise by id, checking the cache first and otherwise scanning the loaded list.
     */
    private LMBDevise getDeviseByID(long idDevise) {
        if (devises == null) {
            devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises");
        }
        if (!deviseMap.containsKey(idDevise)) {
            for (LMBDevise devise : devises) {
                if (devise.getKeyValue() == idDevise) {
                    deviseMap.put(idDevise, devise);
                    break;
                }
            }
        }
        // Returns null when no devise matches. Such ids are never cached, so each later miss scans
        // the list again.
        return deviseMap.get(idDevise);
    }

    /**
     * The bloc is written only when at least one line remise was merged by initDatas.
     */
    private void createRemisesLigne(Context c) {
        if (lstRemiseLignesResumes.size() > 0) {
            createBloc(c, R.string.remises_a_la_ligne);
            generateLinesRemise(c, lstRemiseLignesResumes);
        }
    }

    /**
     * The bloc is written only when at least one global ticket remise was merged by initDatas.
     */
    private void createRemisesTotal(Context c) {
        if (lstRemiseGlobalesResumes.size() > 0) {
            createBloc(c, R.string.remises_total_ticket);
            generateLinesRemise(c, lstRemiseGlobalesResumes);
        }
    }

    /**
     * Prints one line per summary, with the remise code and quantity on the left and the total
     * amount on the right.
     */
    private void generateLinesRemise(Context c, List<RemiseResume> remisesResumes) {
        for (RemiseResume remiseResume : remisesResumes) {
            List<ColLine> remisesLine = new ArrayList<>();
            remisesLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.code_value_qte, remiseResume.getRemise().getCodeRemise(), remiseResume.getQte()), JsonWrapperReader.TextAlign.LEFT, 70));
            remisesLine.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(remiseResume.getMontant()), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(remisesLine);
        }
    }

    /**
     * Always writes the bloc, with the count of deleted lines and the count of abandoned carts.
     */
    private void createAnnulations(Context c) {
        createBloc(c, R.string.annulations);
        // The history dates are compared as epoch milliseconds from getTime(), both bounds strict,
        // whereas the reglement queries compare formatted DATETIME strings.
        String nbLignes = "SELECT COUNT(*) as nb FROM historique__events_actions, historique_ventes" +
                " WHERE " +
                "historique_ventes." + LMBHistoVente.ID_HISTO_EVENT_ACTION + " = historique__events_actions.id_histo_event_action" +
                " AND " +
                "historique__events_actions." + LMBHistoEventAction.REF_HISTO_EVENT_ACTION + " = " + DatabaseUtils.sqlEscapeString(LMBHistoEventAction.EVENTS_ACTION.DELETE_LINE.toString()) +
                " AND " +
                "historique_ventes." + LMBHistoVente.DATE + " > " + dateDebut.getTime() +
                " AND " +
                "historique_ventes." + LMBHistoVente.DATE + " < " + dateFin.getTime();
        List<HashMap<String, Object>> resNbLignes = QueryExecutor.rawSelect(nbLignes);

        List<ColLine> lignesSupprLine = new ArrayList<>();
        lignesSupprLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.lignes_supprimees), JsonWrapperReader.TextAlign.LEFT, 70));
        // If the count query returns no row, "0" is shown.
        lignesSupprLine.add(new ColLine(resNbLignes.size() > 0 ? GetterUtil.getString(resNbLignes.get(0).get("nb")) : "0", JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lignesSupprLine);

        List<ColLine> panierAbandonsLine = new ArrayList<>();
        panierAbandonsLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.panier_abandonnes), JsonWrapperReader.TextAlign.LEFT, 70));
        panierAbandonsLine.add(new ColLine(GetterUtil.getString(CaisseControleUtils.getNbPaniersAbandonnes(dateDebut, dateFin)), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(panierAbandonsLine);
    }

    /**
     * Categories with a zero sum are skipped, but the title is printed as soon as the query
     * returns any row.
     */
    private void createVentesParCategories(Context c) {
        List<HashMap<String, Object>> ventesParCategories = CaisseControleUtils.getVentesParCategoriesBetweenTwoDates(dateDebut, dateFin);
        if (ventesParCategories.size() > 0) {
            createBloc(c, R.string.detail_ventes_categories_ttc);
            for (HashMap<String, Object> ventesParCategorie : ventesParCategories) {
                BigDecimal categorySum = GetterUtil.getBigDecimal(ventesParCategorie.get("sum"));
                if (categorySum.compareTo(BigDecimal.ZERO) != 0) {
                    List<ColLine> categorieLine = new ArrayList<>();
                    categorieLine.add(new ColLine(CommonsCore.getResourceString(c, R.string.categ_qte_value, ventesParCategorie.get("lib"), ventesParCategorie.get("nb")), JsonWrapperReader.TextAlign.LEFT, 70));
                    categorieLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(categorySum, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(categorieLine);
                }
            }
        }
    }

    /**
     * The summary has no backing object, so the id is -1, the same value given to the JsonWrapper.
     */
    @Override
    public long getIdObjet() {
        return -1;
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.synthese;
    }
}
