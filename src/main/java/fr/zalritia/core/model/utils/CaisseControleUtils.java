/*
 * Static helpers for the cash terminal: counting and cancelling pending sales, opening the
 * terminal, finding the latest drawer control (and creating an opening control when none exists),
 * and computing sales figures over a date range. The date-range helpers build their filter with
 * DateFilter on ventes.date_validation and keep only sales with status validee, except
 * getNbPaniersAbandonnes, which counts status annule. Sums go through QueryExecutor.getSum and are
 * wrapped in BigDecimal. Lists come back either as raw row maps or as loaded LMBVente documents.
 * Any additionalWhereClause is appended directly after the generated conditions, so it must begin
 * with its own connector, such as " AND ...".
 */
package fr.zalritia.core.model.utils;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.ReglementNonRendu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.core.process.document.DocCancellationProcess;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CaisseControleUtils {

    /**
     * Counts sales that are in progress or on hold, so the result is never below
     * nbVentesEnAttente(). Status values are quoted through sqlEscapeString.
     */
    public static long nbVentesEnCours() {
        String where = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.encours.toString());
        String where2 = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString());

        return QueryExecutor.getCountOf("ventes", where + " OR " + where2);
    }

    public static long nbVentesEnAttente() {
        String where2 = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString());

        return QueryExecutor.getCountOf("ventes", where2);
    }

    /**
     * Closes each sale on hold in turn. A non-zero paid amount is first offset by a
     * ReglementNonRendu of the opposite sign; for example, 12.50 paid adds -12.50, so the payments
     * sum to zero. The sale is then cancelled.
     */
    public static void annuleVentesEnAttente(Context c) {
        String where = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString());
        List<LMBVente> ventes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, where));
        for (LMBVente vente : ventes) {
            if (vente.getMontantReglementsFromPayments().compareTo(BigDecimal.ZERO) != 0) {
                Reglements reglements = vente.getReglements();
                BigDecimal mont = vente.getMontantReglementsFromPayments().negate();
                reglements.addReglement(new ReglementNonRendu(mont));
            }

            // Si abandon présent, on l'utilise, sinon on cancel simplement le document
            String where3 = "ref_interne = " + DatabaseUtils.sqlEscapeString("NON_REPRIS");
            // The NON_REPRIS reason is looked up again for each sale. When found, the first
            // match's key goes to DocCancellationProcess.cancelDoc; otherwise the sale's own
            // cancel() runs with no reason.
            List<LMBVentesMotifsAbandon> motifsAbandons = UIFront.getListOf(new LMBSimpleSelect(LMBVentesMotifsAbandon.class, where3));
            if (motifsAbandons.size() > 0) {
                DocCancellationProcess.cancelDoc(c, vente, motifsAbandons.get(0).getKeyValue());
            } else {
                vente.cancel();
            }

        }
    }

    public static void openTerminal() {
        // Opens the drawer first, then refreshes the displayed drawer state so it reflects the
        // opening, and only then logs.
        OuvertureDeCaisse.ouvrir();
        LMBDisplayerManager.refreshStateCaisse();
        Log_Dev.caisse.i(CaisseControleUtils.class, "openTerminal", "Ouverture du terminal de caisse");
    }

    /**
     * Returns the control with the highest id, whatever its type. When no control exists, it
     * creates, saves and sends an opening control for the current drawer, dated now, so this
     * method does not return null.
     */
    public static TiroirCaisseControle getLastCaisseControle() {
        LMBSimpleSelect query = new LMBSimpleSelect(TiroirCaisseControle.class);
        query.setOrderByClause("id_tiroir_caisse_controle DESC");
        query.setLimit(1);
        TiroirCaisseControle tiroirCtrl = UIFront.get(query, false);
        if (tiroirCtrl == null) {
            long currentCaisseId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_ID);
            tiroirCtrl = new TiroirCaisseControle();
            tiroirCtrl.setControleType(TiroirCaisseControle.CaisseControleType.ouverture);
            tiroirCtrl.setData("id_tiroir_caisse", currentCaisseId);
            // Uses the request formatter, the same one getLastCaisseOpeningDate parses with.
            tiroirCtrl.setData("date_controle", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            tiroirCtrl.saveAndSend();
        }
        return tiroirCtrl;
    }

    /**
     * Prefers the stored CAISSE_STATE_DATE variable. If reading or parsing it throws, the error is
     * printed and logged, and the date of the latest opening control is used instead.
     */
    public static Date getLastCaisseOpeningDate() {
        try {
            String caisseStateDate = RoverCashVariableInstance.CAISSE_STATE_DATE.get();
            return LMBDateFormatters.getFormatterForRequest().parse(caisseStateDate);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Log_Dev.caisse.e(CaisseControleUtils.class, "getLastCaisseOpeningDate", ignored.getMessage());
        }
        return getLastCaisseControleOpening().getDate();
    }

    public static TiroirCaisseControle getLastCaisseControleOpening() {
        String where = "type_controle = " + DatabaseUtils.sqlEscapeString(TiroirCaisseControle.CaisseControleType.ouverture.name());
        LMBSimpleSelect query = new LMBSimpleSelect(TiroirCaisseControle.class, where);
        query.setOrderByClause("id_tiroir_caisse_controle DESC");
        query.setLimit(1);

        TiroirCaisseControle controle = UIFront.get(query, false);
        // Without any opening control, falls back to getLastCaisseControle. That method may return
        // a control of another type, or create an opening control.
        return (controle == null ? getLastCaisseControle() : controle);
    }

    /**
     * Selects payments of the given types with a non-zero amount and a date_reglement strictly
     * after the latest opening control's date_controle, comparing through SQLite Datetime(). The
     * IN list comes from List.toString with brackets swapped for parentheses. The keys are added
     * both before and inside the null check, so types 1 and 3 give IN (1, 3, 1, 3); repeated
     * values do not change which rows match.
     */
    public static List<HashMap<String, Object>> getListReglements(ReglementType... rts) {

        List<String> inCaisse = new ArrayList<>();
        for(ReglementType rt : rts) {
            inCaisse.add(String.valueOf(rt.getKeyValue()));
        }
        TiroirCaisseControle openingCaisseControle = CaisseControleUtils.getLastCaisseControleOpening();
        if(openingCaisseControle != null){

            for(ReglementType rt : rts) {
                inCaisse.add(String.valueOf(rt.getKeyValue()));
            }
            String query = "SELECT * FROM reglements WHERE id_reglement_type IN "+inCaisse.toString().replace("[","(").replace("]",")")+" AND montant != 0";
            query += " AND Datetime(date_reglement) > Datetime('"+openingCaisseControle.getDataAsString("date_controle")+"')";
            return QueryExecutor.rawSelect(query);
        }
        return new ArrayList<>();
    }

    public static int getNbVentesBetweenTwoDates(Date dateDebut, Date dateFin) {
        // Same count with no extra condition.
        return getNbVentesBetweenTwoDates(dateDebut, dateFin, "");
    }

    public static int getNbVentesBetweenTwoDates(Date dateDebut, Date dateFin, String additionalWhereClause) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());

        // The count from getCountOf is narrowed to int.
        return (int)QueryExecutor.getCountOf(new LMBVente(), where + additionalWhereClause);
    }

    public static BigDecimal getMontantVentesBetweenTwoDates(Date dateDebut, Date dateFin, boolean ttc) {
        return getMontantVentesBetweenTwoDates(dateDebut, dateFin, ttc, "");
    }

    public static BigDecimal getMontantVentesBetweenTwoDates(Date dateDebut, Date dateFin, boolean ttc, String additionalWhereClause) {
        //Construction de la clause "Between date and date".
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + additionalWhereClause;

        // Sums montant_ttc when ttc is true, otherwise montant_ht, over the validated sales in
        // range.
        String param = "ventes." + (ttc ? "montant_ttc" : "montant_ht");
        return new BigDecimal(QueryExecutor.getSum(param, " FROM ventes WHERE " + where));
    }

    public static List<HashMap<String, Object>> getVentilationVendeursBetweenTwoDates(Date dateDebut, Date dateFin) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String sqlOperation = " SUM(ventes.montant_ht) as sum, vendeurs.id_vendeur, vendeurs.pseudo";
        // Joins ventes and vendeurs on id_vendeur and returns one row per seller: the summed HT
        // amount as sum, id_vendeur and pseudo, ordered by pseudo. Sellers with no validated sale
        // in the range produce no row.
        String query = "SELECT" + sqlOperation + " FROM ventes, vendeurs WHERE " + dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " AND ventes.id_vendeur = vendeurs.id_vendeur GROUP BY vendeurs.id_vendeur ORDER BY vendeurs.pseudo";
        return QueryExecutor.rawSelect(query);
    }


    public static List<LMDocument> getVentesBetweenTwoDates(Date dateDebut, Date dateFin, int limit, int page) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String query = "SELECT * FROM ventes WHERE " + dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());
        // limit is a page size and page counts from zero: limit 20 and page 2 give LIMIT 40, 20,
        // meaning rows 41 to 60. A limit of 0 or less returns every match.
        if(limit > 0){
            query += " LIMIT " + (limit*page)+", "+limit;
        }
        // Times the load and logs it in seconds; for example, 1500 ms is logged as 1.5s.
        long before = System.currentTimeMillis();
        List<LMDocument> liste = UIFront.getListOf(LMBVente.class, query, false);
        long after = System.currentTimeMillis();
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "getListOf : " + GetterUtil.getFloat((after-before)/1000f) +"s");
        return liste;
    }


    public static BigDecimal getNbArticlesBetweenTwoDates(Date dateDebut, Date dateFin) {
        return getNbArticlesBetweenTwoDates(dateDebut, dateFin, "");
    }

    public static BigDecimal getNbArticlesBetweenTwoDates(Date dateDebut, Date dateFin, String additionalWhereClause) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        // Joins each validated sale to its lines, so the sum adds quantities line by line rather
        // than counting sales.
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " AND ventes.id_vente = ventes_contenu.id_vente";

        String param = "ventes_contenu.qte";
        return new BigDecimal(QueryExecutor.getSum(param, " FROM ventes, ventes_contenu WHERE " + where + additionalWhereClause));
    }

    public static BigDecimal getNbArticlesRetournesBetweenTwoDates(Date dateDebut, Date dateFin) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " AND ventes.id_vente = ventes_contenu.id_vente";

        // Same join as the article count, but sums the returned quantity of each line.
        String param = "ventes_contenu.qte_retour";
        return new BigDecimal(QueryExecutor.getSum(param, " FROM ventes, ventes_contenu WHERE " + where));
    }

    public static BigDecimal getMontantTotalRetoursBetweenTwoDates(Date dateDebut, Date dateFin, boolean ttc) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " AND ventes.id_vente = ventes_contenu.id_vente";

        // Each line contributes its returned quantity times the unit price, TTC or HT; for
        // example, 2 returned at 4.50 adds 9.00.
        String param = "ventes_contenu.qte_retour*ventes_contenu." + (ttc ? "pu_ttc" : "pu_ht");
        return new BigDecimal(QueryExecutor.getSum(param, " FROM ventes, ventes_contenu WHERE " + where));
    }

    public static int getNbPaniersAbandonnes(Date dateDebut, Date dateFin) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        // Counts cancelled sales whose date_validation falls in the range.
        String where = dateFilter.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.annule.name());

        return (int)QueryExecutor.getCountOf(new LMBVente(), where);

    }

    public static List<HashMap<String, Object>> getVentesParCategoriesBetweenTwoDates(Date dateDebut, Date dateFin) {
        DateFilter dateFilter = new DateFilter("ventes", "date_validation", dateDebut, dateFin, true);
        // The join through articles_categories yields one row per category of an article, so a
        // line whose article sits in two categories is counted in both. Results are grouped by
        // category id, with lib as the label.
        String query = "SELECT SUM(ventes_contenu.montant_ttc) as sum, SUM(ventes_contenu.qte) as nb, catalogue_categories.lib, catalogue_categories.id_catalogue_categorie" +
                " FROM ventes,ventes_contenu, articles_categories, catalogue_categories WHERE "+dateFilter.generateSqlitePart() + " AND " +
                "ventes.vente_statut = '"+ LMBVente.VenteStatus.validee+"' AND " +
                "ventes.id_vente = ventes_contenu.id_vente AND " +
                "ventes_contenu.id_article = articles_categories.id_article AND " +
                "articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie " +
                "GROUP BY catalogue_categories.id_catalogue_categorie";

        return QueryExecutor.rawSelect(query);
    }

}
