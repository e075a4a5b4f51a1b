/*
 * Closes a cash drawer in a set order. First the closing count is validated. Then the counted
 * totals are compared with the fund to leave in the drawer, and the differences become a
 * contribution, a withdrawal or both. After that come the optional fiscal record and the drawer
 * closing. The control field is shared by `valider` and `createFondDeCaisse`. The steps are
 * chained through callbacks, and the drawer is closed only after every step has succeeded.
 */
package fr.zalritia.core.caisse;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Classe gérant la fermeture d'une caisse.
 */
public class FermetureDeCaisse {

    /**
     * Holds the counted totals that `createFondDeCaisse` compares with the fund, and is also
     * passed to both transfer processes.
     */
    private ControleDeCaisseFermeture controleDeCaisse = new ControleDeCaisseFermeture();


    // METHODE :

    /**
     * Ignore le controle de la caisse lors de sa fermeture.
     */
    public void ignoreControle() {
        this.controleDeCaisse.ignore();
    }

    public ControleDeCaisseFermeture getControleDeCaisse() {
        return controleDeCaisse;
    }

    /**
     * The whole chain runs inside the `Runnable` given to `Utils.ThreadUtils.createAndStart`, so
     * the listener is called from that code and not from the caller.
     */
    public void valider(final Context context, final LMBVendeur vendeur, final CaisseDetails fondDeCaisse, final ControleDeCaisse prelevements, final FermetureValidationListener listener) {
        Utils.ThreadUtils.createAndStart(getClass(), "valider", new Runnable() {
            @Override
            public void run() {
                controleDeCaisse.valider(context, vendeur, new ControleDeCaisse.IControleValidation() {
                    @Override
                    public void onSucess(TiroirCaisseControle controle) {
                        validerFondDeCaisse(fondDeCaisse, prelevements, new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess() {
                            @Override
                            public void onSuccess(OperationsDeCaisse.ResultValidateProcess resultValidateProcess) {
                                // Reached only once the fund transfers have succeeded. On their
                                // failure the drawer stays open.
                                fermerCaisse(context, controle);
                                listener.onFinished(new ResultValidationControle(controle, resultValidateProcess));
                            }
                            @Override
                            public void onError(OperationsDeCaisse.ResultValidateProcess result) {
                                // The result keeps the validated control but carries no message.
                                listener.onFailed(new ResultValidationControle(controle, result), null);
                            }
                        });
                    }
                    @Override
                    public void onFailed(TiroirCaisseControle controle, String message) {
                        // When the count itself fails, no result object is built and only the
                        // message is passed on.
                        listener.onFailed(null, message);
                    }
                });
            }
        });
    }

    public void validerFondDeCaisse(CaisseDetails caisseDetails, ControleDeCaisse prelevements, OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess listener){
        createFondDeCaisse(caisseDetails, prelevements, listener);
    }

    /**
     * With null `caisseDetails`, no comparison is made and only the withdrawals passed in are
     * processed. The chained call after a contribution relies on this.
     */
    private void createFondDeCaisse(CaisseDetails caisseDetails, ControleDeCaisse prelevements, OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess listener){
        ControleDeCaisse validationCashManager = null;

        if (prelevements != null) {
            validationCashManager = prelevements;
        }

        // Shortfalls go to a contribution of their own; surpluses are added to the withdrawal.
        ControleDeCaisse apports = null;
        if (caisseDetails != null) {

            // The pairs checked are every active incoming payment type crossed with every active
            // currency.
            List<Long> devisesID = QueryExecutor.rawSelectLongs("SELECT id_devise FROM devises WHERE active = 1");
            for (long reglementTypeID : ReglementType.getEntrantsActifID()) {
                for (long devise : devisesID) {
                    BigDecimal controleMontant = caisseDetails.getTotal(devise, reglementTypeID);
                    ControleReglementType controleReglementType = controleDeCaisse.getControleReglementType(reglementTypeID);
                    BigDecimal doc = controleReglementType.getTotalByDevise(devise);
                    // `compareTo` ignores scale, so 100 and 100.00 count as no difference.
                    if (doc.compareTo(controleMontant) != 0) {

                        // Set for this pair only: it picks the operation the line goes to and
                        // the abs below.
                        boolean positive = doc.compareTo(controleMontant) < 0;
                        if (positive && apports == null) {
                            apports = new ControleDeCaisse();
                        }

                        // A surplus joins the withdrawals passed in, or starts a new withdrawal
                        // when there are none.
                        if (!positive && validationCashManager == null) {
                            validationCashManager = new ControleDeCaisse();
                        }
                        ControleDeCaisse operation = positive ? apports : validationCashManager;
                        ControleReglementType controle = operation.getControleReglementType(reglementTypeID);
                        // doc minus declared, rounded half-up to the currency's decimals. Example:
                        // 100 minus 120.004 with 2 decimals gives -20.00. For a shortfall the
                        // result becomes 20.00.
                        BigDecimal ecart = doc.subtract(controleMontant).setScale(LMBDevise.getByID(devise).getNbDecimals(), RoundingMode.HALF_UP);
                        if(positive) ecart = ecart.abs();
                        controle.add(devise, ecart, 1);
                        // The counted type's payments are copied in as well. Through
                        // `addReglement`, each payment also adds one unit of its own amount to the
                        // operation's lines.
                        controle.addReglementList(controleReglementType.getReglements());
                        operation.addControle(controle);
                    }
                }
            }
        }

        // Any discrepancy, or any withdrawals passed in, leads to a transfer. Shortfalls are
        // recorded as a contribution, everything else as a withdrawal made once it succeeds.
        if (validationCashManager != null || apports != null) {
            if(apports != null) {
                OperationsDeCaisse.OperationType operationType = OperationsDeCaisse.OperationType.apport;
                TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType = TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_ouverture;
                TiroirCaisseOperation.TiroirCaisseOperationType.Infos supplementary = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
                // The extra info carries the ID of the opening transfer drawer as a string.
                supplementary.addTo(tiroirCaisseOperationType, new String[]{String.valueOf(TerminalCaisseHolder.getInstance().getTiroirCaisse().getTiroirCaisseTransfertOuvertureID())});

                OperationsDeCaisse.ValidateOperationProcess.OuvertureApport validateProcess = new OperationsDeCaisse.ValidateOperationProcess.OuvertureApport(operationType, controleDeCaisse, tiroirCaisseOperationType, supplementary);
                // This `final` copy is needed because `validationCashManager` is reassigned, and
                // the anonymous listener can only capture a final or effectively final local.
                final ControleDeCaisse prelevementsRestants = validationCashManager;
                // Without remaining withdrawals, the contribution result goes straight to the
                // caller's listener.
                OperationsDeCaisse.validateOperation(validateProcess, apports, prelevementsRestants == null ? listener : new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess() {
                    @Override
                    public void onSuccess(OperationsDeCaisse.ResultValidateProcess resultApport) {
                        // Passing null details skips the comparison loop, so this call runs only
                        // the withdrawal branch for `prelevementsRestants`.
                        createFondDeCaisse(null, prelevementsRestants, new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess() {
                            @Override
                            public void onSuccess(OperationsDeCaisse.ResultValidateProcess result) {
                                // The contribution's moves come first in the result.
                                result.moves.addAll(0, resultApport.moves);
                                listener.onSuccess(result);
                            }
                            @Override
                            public void onError(OperationsDeCaisse.ResultValidateProcess result) {
                                listener.onError(result);
                            }
                        });
                    }
                    @Override
                    public void onError(OperationsDeCaisse.ResultValidateProcess result) {
                        listener.onError(result);
                    }
                });
            } else {
                OperationsDeCaisse.OperationType operationType = OperationsDeCaisse.OperationType.prelevement;
                TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType = TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_fermeture;
                TiroirCaisseOperation.TiroirCaisseOperationType.Infos supplementary = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
                // Same pattern as the contribution, but pointing to the closing transfer drawer.
                supplementary.addTo(tiroirCaisseOperationType, new String[]{String.valueOf(TerminalCaisseHolder.getInstance().getTiroirCaisse().getTiroirCaisseTransfertFermetureID())});

                OperationsDeCaisse.ValidateOperationProcess.FermeturePrelevement validateProcess = new OperationsDeCaisse.ValidateOperationProcess.FermeturePrelevement(operationType, controleDeCaisse, tiroirCaisseOperationType, supplementary);
                OperationsDeCaisse.validateOperation(validateProcess, validationCashManager, listener);
            }

        } else {
            // With no difference and no withdrawals, success is reported with a null result, and
            // `valider` wraps that null as is.
            listener.onSuccess(null);
        }
    }

    /**
     * When the legislation module is active, the fund-treatment event is recorded with the
     * previous control and the new one before the drawer is closed.
     */
    private void fermerCaisse(Context context, TiroirCaisseControle controle){
        if(Legislation.isActive()){
            Legislation.getInstance().enregistrerJetFondCaisse(context, NFEvenement.TRAITEMENT_FOND_CAISSE, CaisseControleUtils.getLastCaisseControle(), controle);
        }
        fermer();
    }

    /**
     * Static so the drawer can be closed without a closing control. Marks the drawer closed when
     * there is one, then clears the current document.
     */
    public static void fermer() {
        Log_Dev.caisse.i(FermetureDeCaisse.class, "fermer", "Caisse fermée");
        if(TerminalCaisseHolder.getInstance().hasTiroir()){
            TerminalCaisseHolder.getInstance().getTiroirCaisse().setOpen(false);
        }
        DocHolder.getInstance().clearCurrentDoc();
    }


    // CLASSE INTERFACE :
    public interface FermetureValidationListener {
        void onFinished(ResultValidationControle resultValidationControle);

        void onFailed(ResultValidationControle resultValidationControle, String message);
    }


    // CLASSE :
    public static class ResultValidationControle {

        /**
         * Null when the transfer step returned a null result. The whole wrapper is null when the
         * count itself failed.
         */
        TiroirCaisseControle tiroirCaisseControle;
        OperationsDeCaisse.ResultValidateProcess resultValidateProcess;

        // CONSTRUCTEUR :
        public ResultValidationControle(TiroirCaisseControle tiroirCaisseControle, OperationsDeCaisse.ResultValidateProcess resultValidateProcess) {
            this.tiroirCaisseControle = tiroirCaisseControle;
            this.resultValidateProcess = resultValidateProcess;
        }

        public TiroirCaisseControle getTiroirCaisseControle() {
            return tiroirCaisseControle;
        }

        public OperationsDeCaisse.ResultValidateProcess getResultValidateProcess() {
            return resultValidateProcess;
        }
    }
}
