/*
 * Compares the theoretical contents of the cash drawer with what the user counted, then records
 * the control. The theoretical side is summed from tiroir_caisses_contenu once, when the manager
 * is built; the counted side is filled through the add, set and clear methods or copied from the
 * theoretical side by ignore. getErrors and hasErrors compare cash totals for every known
 * currency. validate saves a TiroirCaisseControle and then starts a background task that records
 * adjustment moves, prints, and for an opening or closing changes the drawer and terminal state.
 * At the end the listener gets the control and any closing withdrawal moves.
 */
package fr.zalritia.core.model.caisseControle;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ControleCaisseManager {

    /**
     * Computed once in the constructor and never refreshed, so drawer moves written after
     * construction are not reflected.
     */
    private CaisseDetails detailsTheoriques;
    /**
     * Replaced by ignore and clearDetailsControle(), so a reference taken earlier from
     * getControledDetails keeps pointing to the old object.
     */
    private CaisseDetails detailsControled;

    /**
     * Loaded on first use by initDevises and then cached for the manager's lifetime.
     */
    private List<LMBDevise> allDevises;

    public ControleCaisseManager() {
        this(new CaisseDetails());
    }

    public ControleCaisseManager(CaisseDetails details) {
        detailsTheoriques = initTheoriques();
        detailsControled = details;
    }

    private void initDevises(){
        if(allDevises == null){
            // Builds a comma-separated list of the currency ids found in drawer contents, limited
            // to the current drawer when the terminal has one. This lets currencies that are no
            // longer active but still hold amounts be compared as well.
            String idDevises_une_fois_query = StringUtils.join(QueryExecutor.rawSelectValues(
                    TerminalCaisseHolder.getInstance().hasTiroir() ?
                            "SELECT DISTINCT(id_devise) FROM tiroir_caisses_contenu WHERE id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() :
                            "SELECT DISTINCT(id_devise) FROM tiroir_caisses_contenu"
            ), ", ");

            allDevises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1 OR id_devise IN ("+idDevises_une_fois_query+")");
        }
    }

    public CaisseDetails getTheoriqueDetails() {
        return detailsTheoriques;
    }

    public CaisseDetails getControledDetails() {
        return detailsControled;
    }

    /**
     * Retourne le montant théorique en caisse.
     */
    public BigDecimal getMontantTheorique(long idDevise) {
        BigDecimal montantTheoriques = BigDecimal.ZERO;
        // Sums every payment type total of the requested currency's detail.
        for (DeviseDetail deviseDetail : detailsTheoriques.getDeviseDetails()) {
            // Includes every payment type, unlike getEspeceTheoriques, which reads only the cash
            // total.
            if (deviseDetail.getIdDevise() != idDevise) {
                continue;
            }
            for (BigDecimal total : deviseDetail.getTotals().values()) {
                montantTheoriques = montantTheoriques.add(total);
            }
        }
        return montantTheoriques;
    }

    public void setCommentaire(Long idDevise, String commentaire){
        detailsControled.setComment(idDevise, commentaire);
    }

    public String getCommentaire(Long idDevise){
        return detailsControled.getComment(idDevise);
    }

    public BigDecimal getEspecesControlled(long idDevise) {
        return detailsControled.getTotalEspece(idDevise);
    }

    public BigDecimal getEspeceTheoriques(long idDevise) {
        return detailsTheoriques.getTotalEspece(idDevise);
    }

    public void ignore(){
        // The controlled side becomes a separate copy of the theoretical movements, so its cash
        // totals equal the theoretical ones and hasErrors returns false.
        detailsControled = new CaisseDetails();
        for (MouvementDetail detail : detailsTheoriques.getAllMouvementDetails()) {
            // Move type 1 is the same value initTheoriques gives its movements, so both sides are
            // built from movements of the same kind.
            detailsControled.addMouv(detail.idDevise, new MouvementDetail(detail.idDevise, detail.idReglementType, 1, detail.getTotal()));
        }
    }

    public void clearDetailsControle(){
        detailsControled = new CaisseDetails();
    }

    public void clearDetailsControle(long idDevise){
        // Delegates to CaisseDetails.clear, which passes the id to every currency's detail.
        detailsControled.clear(idDevise);
    }

    public void addDetailControleEspeces(long idDevise, BigDecimal mont, int moveType){
        detailsControled.addMouv(idDevise, MouvementDetail.generateEspeceMouv(idDevise, mont, moveType));
    }

    public void addDetailControle(long idDevise, MouvementDetail mouvDetail){
        detailsControled.addMouv(idDevise, mouvDetail);
    }

    public void addDetailControle(long idDevise, long idReglementType, int moveType, BigDecimal mont){
        addDetailControle(idDevise, new MouvementDetail(idDevise, idReglementType, moveType, mont));
    }

    public void setDetailsControledEspeces(long idDevise, BigDecimal mont, int moveType){
        // Goes through setMove, so the cash amount is handed to DeviseDetail.set instead of being
        // added to what was already counted.
        detailsControled.setMove(idDevise, MouvementDetail.generateEspeceMouv(idDevise, mont, moveType));
    }

    public HashMap<Long, BigDecimal> getErrors() {
        initDevises();
        HashMap<Long, BigDecimal> erreurs = new HashMap<>();
        for(LMBDevise devise : allDevises){
            BigDecimal montantControled = detailsControled.getTotalEspece(devise.getKeyValue());
            BigDecimal montantTheorique = detailsTheoriques.getTotalEspece(devise.getKeyValue());
            // The difference is counted minus theoretical; with 95 counted and 100 expected, the
            // currency is mapped to -5. compareTo ignores scale, so 5.00 and 5 count as equal and
            // produce no entry.
            if(montantControled.subtract(montantTheorique).compareTo(BigDecimal.ZERO) != 0){
                erreurs.put(devise.getKeyValue(), montantControled.subtract(montantTheorique));
            }
        }
        return erreurs;
    }

    public boolean hasErrors() {
        // Uses the same test as getErrors but returns at the first currency whose cash totals
        // differ.
        initDevises();
        for(LMBDevise devise : allDevises){
            BigDecimal montantControled = detailsControled.getTotalEspece(devise.getKeyValue());
            BigDecimal montantTheorique = detailsTheoriques.getTotalEspece(devise.getKeyValue());
            if(montantControled.subtract(montantTheorique).compareTo(BigDecimal.ZERO) != 0){
                return true;
            }
        }
        return false;
    }


    /**
     * Construit les détails de contrôle théoriques.
     *
     * @return un objet contenant les entrées/sorties théoriques de la caisse.
     */
    private static CaisseDetails initTheoriques() {
        CaisseDetails calcul = new CaisseDetails();
        List<Long> entrantsActifID = ReglementType.getEntrantsActifID();
        // The query covers the active incoming payment types plus the outgoing cash type, so cash
        // withdrawals lower the cash total.
        entrantsActifID.add(ReglementType.getEspeceSortantID());
        String query = "SELECT COUNT(id_tiroir_caisse_contenu) AS nb, SUM(montant_devise) AS sum_montant_devise, * " +
                        " FROM tiroir_caisses_contenu WHERE id_reglement_type IN (" + StringUtils.join(entrantsActifID, ", ") + ")";
        // Grouping by payment type and currency gives one summed row per pair, and each row
        // becomes one movement below.
        List<HashMap<String, Object>> calcMouvements = QueryExecutor.rawSelect(query + " GROUP BY id_reglement_type, id_devise");

        for (HashMap<String, Object> calcMouvement : calcMouvements) {
            long idReglementType = GetterUtil.getLong(calcMouvement.get("id_reglement_type"));
            BigDecimal total = GetterUtil.getBigDecimal(calcMouvement.get("sum_montant_devise"));
            Long idDevise = GetterUtil.getLong(calcMouvement.get("id_devise"));
            // A currency with rows for cash and card, for example, ends up with two movements in
            // the same DeviseDetail, one per payment type.
            MouvementDetail mouvementDetail = new MouvementDetail(idDevise, idReglementType, 1, total);
            calcul.addMouv(idDevise, mouvementDetail);
        }

        return calcul;
    }

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try {
            Utils.JSONUtils.put(json ,"detailsTheoriques", detailsTheoriques.toJson());
            Utils.JSONUtils.put(json ,"detailsControled", detailsControled.toJson());
        } catch (Exception ignored) {}
        return json;
    }

    public void validateFermeture(Context context,
                                  CaisseDetails fondDeCaisse,
                                  CaisseDetails prelevements,
                                  boolean printValidationTicket,
                                  ControleValidationListener validationListener){
        validate(context, TiroirCaisseControle.CaisseControleType.fermeture, fondDeCaisse, prelevements, printValidationTicket, validationListener);
    }

    public void validate(Context context,
                         TiroirCaisseControle.CaisseControleType controleType,
                         boolean printValidationTicket,
                         ControleValidationListener validationListener){
        // Empty fund and withdrawal details are passed; they are used only when the control type
        // is a closing.
        validate(context, controleType, new CaisseDetails(), new CaisseDetails(), printValidationTicket, validationListener);
    }


    private void validate(Context context,
                          TiroirCaisseControle.CaisseControleType controleType,
                          CaisseDetails fondDeCaisse,
                          CaisseDetails prelevements,
                          boolean printValidationTicket,
                          ControleValidationListener validationListener){
        TiroirCaisseControle caisseControle = new TiroirCaisseControle();
        // -1 stands for a terminal without a drawer.
        caisseControle.setData("id_tiroir_caisse", TerminalCaisseHolder.getInstance().hasTiroir() ? TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : -1L);
        caisseControle.setControleType(controleType);
        caisseControle.setData("date_controle", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        caisseControle.setDetailControle(detailsControled);
        // The theoretical side is stored as a JSON snapshot taken now, while the counted side is
        // handed over as the object itself.
        caisseControle.setData("detail_theorique", detailsTheoriques.toJson());
        caisseControle.setData("id_user", VendeurHolder.getCurrentID());
        Log_Dev.caisse.i(getClass(), "validate "+controleType.name());
        // The control is saved before the task starts because the adjustment and withdrawal moves
        // created there refer to it.
        caisseControle.saveAndSend();
        // The task gets the current detail objects themselves. Replacing the manager's fields
        // later does not reach it, but changes made through those same objects would.
        new ControleCaisseValidationTask(context, caisseControle,
                                         detailsTheoriques, detailsControled,
                                         fondDeCaisse, prelevements,
                                         printValidationTicket, validationListener).execute();
    }


    public interface ControleValidationListener {
        void generatedCaisseControle(ResultValidation result);
    }

    public static class ResultValidation {
        public TiroirCaisseControle controle;
        public List<TiroirCaisseMove> prelevements = new ArrayList<>();
    }

    /**
     * Runs the saving and printing off the UI thread and reports back through the listener once
     * done.
     */
    private static class ControleCaisseValidationTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private TiroirCaisseControle controle;
        private CaisseDetails detailsTheoriques;
        private CaisseDetails detailsControled;
        private CaisseDetails fondDeCaisse;
        private CaisseDetails prelevements;
        private boolean print;
        private ControleValidationListener listener;
        /**
         * Its controle is set in the constructor; prelevements is filled only by
         * addTiroirCaisseMove during a closing.
         */
        private ResultValidation result = new ResultValidation();

        ControleCaisseValidationTask(Context context,
                                     TiroirCaisseControle controle,
                                     CaisseDetails detailsTheoriques,
                                     CaisseDetails detailsControled,
                                     CaisseDetails fondDeCaisse,
                                     CaisseDetails prelevements,
                                     boolean print,
                                     ControleValidationListener listener) {
            this.context = context;
            this.controle = controle;
            this.detailsControled = detailsControled;
            this.detailsTheoriques = detailsTheoriques;
            this.fondDeCaisse = fondDeCaisse;
            this.prelevements = prelevements;
            this.print = print;
            this.listener = listener;
            this.result.controle = controle;

            if (Log_Dev.caisse.d()) {
                Log_Dev.caisse.d(this.getClass(), "<init>", "DetailsTheo = " + detailsTheoriques.toJson());
                Log_Dev.caisse.d(this.getClass(), "<init>", "DetailsControlled = " + detailsControled.toJson());
                // Fund and withdrawals may be null here, and the task checks for that again in
                // validateFermeture.
                if (fondDeCaisse != null) {
                    Log_Dev.caisse.d(this.getClass(), "<init>", "FondCaisse = " + fondDeCaisse.toJson());
                }
                if (prelevements != null) {
                    Log_Dev.caisse.d(this.getClass(), "<init>", "Prelevements = " + prelevements.toJson());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(DeviseDetail deviseDetail : detailsTheoriques.getDeviseDetails()){

                for(Map.Entry<Long, BigDecimal> entry : deviseDetail.getTotals().entrySet()) {
                    Long idReglementType = entry.getKey();
                    BigDecimal theo = entry.getValue();

                    // Payment types with a zero theoretical total are skipped, so an amount
                    // counted for them produces no adjustment move.
                    if(theo.compareTo(BigDecimal.ZERO) != 0){
                        // A missing currency or payment type on the counted side gives null here,
                        // which is then treated as zero.
                        BigDecimal montantControle = detailsControled.getDeviseDetail(deviseDetail.getIdDevise()).getTotals().get(idReglementType);
                        if(montantControle == null){
                            montantControle = BigDecimal.ZERO;
                        }

                        // The move amount is theoretical minus counted; with 100 expected and 95
                        // counted, a move of 5 is created with the movement type tied to this
                        // control type.
                        if(theo.compareTo(montantControle) != 0){
                            LMBDevise devise = LMBDevise.getByID(deviseDetail.getIdDevise());
                            TiroirCaisseMove move = TiroirCaisseMove.create(
                                    theo.subtract(montantControle),
                                    devise,
                                    controle.getControleType().mouvType,
                                    controle,
                                    idReglementType
                            );

                            move.setDetails(detailsControled.getDeviseDetail(devise.getKeyValue()));
                            move.saveAndSend();
                        }
                    }
                }
            }

            if(print) {
                // Printing is only queued here; the queue is printed by the final Print call,
                // after the drawer state has changed.
                RCSinglePrinterManager.Queue(new RCCaisseControleWrapper(controle));
            }

            // For a closing, the order is: the legal record of the fund (when the legislation is
            // active), clearing and rewriting the drawer contents, closing the drawer and
            // terminal, dropping the current document, then refreshing displays.
            if (controle.getControleType() == TiroirCaisseControle.CaisseControleType.fermeture) {
                //si fermeture, NF
                if (Legislation.isActive()) {
                    Legislation.getInstance().enregistrerJetFondCaisse(context, NFEvenement.TRAITEMENT_FOND_CAISSE, CaisseControleUtils.getLastCaisseControle(), controle);
                }

                //Si c'est une fermeture, on le reflète dans les tiroirs de caisse
                validateFermeture();

                if (TerminalCaisseHolder.getInstance().hasTiroir()) {
                    TerminalCaisseHolder.getInstance().getTiroirCaisse().setOpen(false);
                }
                TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                DocHolder.getInstance().clearCurrentDoc();
                LMBDisplayerManager.refreshStateCaisse();
            } else if (controle.getControleType() == TiroirCaisseControle.CaisseControleType.ouverture) {
                if (TerminalCaisseHolder.getInstance().hasTiroir()) {
                    TerminalCaisseHolder.getInstance().getTiroirCaisse().setOpen(true);
                }
                TerminalCaisseHolder.getInstance().setTerminalOpen(true);
                LMBDisplayerManager.refreshStateCaisse();
            }

            RCSinglePrinterManager.Print();

            return null;
        }

        /**
         * AsyncTask runs this on the UI thread, so the listener may update views directly.
         */
        @Override
        protected void onPostExecute(Void unused) {
            listener.generatedCaisseControle(result);
        }


        private void validateFermeture(){
            // Rows whose id_reglement is -1 are kept; every other drawer content row is removed
            // before the fund and withdrawal moves are written.
            QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_contenu WHERE id_reglement != -1");

            List<Long> idDevises = QueryExecutor.rawSelectLongs("SELECT id_devise FROM devises WHERE active = 1");

            if(fondDeCaisse != null){
                // Only currently active currencies get a fund move, while getErrors also checks
                // inactive currencies that still hold amounts.
                for(Long idDevise : idDevises){
                    LMBDevise devise = LMBDevise.getByID(idDevise);
                    DeviseDetail deviseDetail = detailsControled.getDeviseDetail(idDevise);

                    // The amount is the new fund's cash minus the counted cash; with a fund of 150
                    // and 400 counted, a move of -250 is recorded.
                    TiroirCaisseMove tiroirCaisseMove = TiroirCaisseMove.create(
                            fondDeCaisse.getTotalEspece(idDevise).subtract(deviseDetail.getTotalEspeces()),
                            devise,
                            TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement,
                            controle,
                            ReglementType.getEspeceEntrantID());
                    tiroirCaisseMove.setDetails(fondDeCaisse.getDeviseDetail(idDevise));
                    addTiroirCaisseMove(tiroirCaisseMove);
                }
            }

            if(prelevements != null){
                for(MouvementDetail detail : prelevements.getAllMouvementDetails()){
                    LMBDevise devise = LMBDevise.getByID(detail.idDevise);
                    // Every withdrawal is stored as a negative amount whatever its sign; both 30
                    // and -30 become -30.
                    TiroirCaisseMove tiroirCaisseMove = TiroirCaisseMove.create(
                            detail.getTotal().abs().negate(),
                            devise,
                            TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement,
                            controle,
                            detail.idReglementType);
                    tiroirCaisseMove.setDetails(prelevements.getDeviseDetail(detail.idDevise));
                    addTiroirCaisseMove(tiroirCaisseMove);
                }
            }
        }

        private void addTiroirCaisseMove(TiroirCaisseMove tiroirCaisseMove) {
            // Moves with a zero amount are neither saved nor reported, so result.prelevements
            // holds only nonzero moves.
            if(tiroirCaisseMove.getMontant().compareTo(BigDecimal.ZERO) != 0){
                tiroirCaisseMove.saveAndSend();
                result.prelevements.add(tiroirCaisseMove);
            }
        }
    }

}
