/*
 * Opens the cash register on a worker thread, in a fixed order: it queries the drawer's cash
 * lines, validates the opening count held in controleDeCaisse, records an optional opening float,
 * deletes content rows with a zero currency amount, optionally records a legal event, and finally
 * marks the terminal and drawer open. Each callback-based step is wrapped in LockableObject so
 * that the next step starts only after the previous callback has released its result. The caller
 * gets the outcome through OuvertureValidationListener, either the validated control with the
 * float result or an error message.
 */
package fr.zalritia.core.caisse;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

public class OuvertureDeCaisse{

    /**
     * Opening count that callers fill in through getControleDeCaisse. valider validates it, and
     * the opening float operation also uses it.
     */
    private ControleDeCaisseOuverture controleDeCaisse;

    public OuvertureDeCaisse(){
        this.controleDeCaisse = new ControleDeCaisseOuverture();
    }

    public ControleDeCaisseOuverture getControleDeCaisse() {
        return controleDeCaisse;
    }

    /**
     * apport may be null, which means no opening float is recorded. The listener is called from
     * the worker thread, not from the caller's thread.
     */
    public void valider(final Context context,
                        final LMBVendeur vendeur,
                        final ControleDeCaisse apport,
                        final OuvertureValidationListener listener){
        Utils.ThreadUtils.createAndStart(getClass(), "valider", new Runnable() {

            // Shared between run and the callbacks. The callbacks set these fields, and run reads
            // them once the locked call has returned.
            private String errorMessage;
            private TiroirCaisseControle controle;

            @Override
            public void run() {
                purgeBDD();
                // The code treats the return of start as the value passed to release, so a failed
                // validation gives null here.
                controle = (TiroirCaisseControle) LockableObject.start(new LockableObject.ILocked() {
                    @Override
                    public void run(final LockableObject lockTask) {
                        controleDeCaisse.valider(context, vendeur, new ControleDeCaisse.IControleValidation() {
                            @Override
                            public void onSucess(TiroirCaisseControle controle) {
                                lockTask.release(controle);
                            }

                            @Override
                            public void onFailed(TiroirCaisseControle controle, String message) {
                                // The message is stored before release so that it is already set
                                // when run reads it after start returns.
                                errorMessage = message;
                                lockTask.release(null);
                            }
                        });
                    }
                });
                // On a failed control the register stays closed, and no float or state change
                // happens.
                if(controle == null){
                    listener.onError(errorMessage);
                    return;
                }
                // A null result means either that no apport was given or that the float operation
                // failed. In both cases the opening still goes on.
                OperationsDeCaisse.ResultValidateProcess fondResult = createFondDeCaisse();

                ouvrirCaisse();
                listener.onFinished(controle, fondResult);
            }




            private void purgeBDD() {
                // Selects only incoming and outgoing cash lines that are linked to a payment
                // (id_reglement > 0). When a drawer is bound to the terminal, it selects only that
                // drawer's lines, grouped by currency.
                String query = "SELECT *, SUM(montant) AS sum_montant, SUM(montant_devise) AS sum_montant_devise " +
                        "FROM tiroir_caisses_contenu " +
                            "WHERE id_reglement_type IN (" + ReglementType.getEspeceEntrantID() + ", " + ReglementType.getEspeceSortantID() + ")";
                //On ne garde que ce qui est associe a un reglement
                query += " AND id_reglement > 0";

                //Si on a un tiroir associe on prend que lui
                query += TerminalCaisseHolder.getInstance().hasTiroir() ?
                        " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : "";


                query += " GROUP BY id_devise";
                QueryExecutor.rawSelect(query);
            }

            private OperationsDeCaisse.ResultValidateProcess createFondDeCaisse() {
                // Records the counted float as an opening-transfer deposit, tagged with the
                // drawer's opening-transfer id.
                if(apport != null ) {
                    //Enregistrement du fond de caisse
                    OperationsDeCaisse.OperationType opFond = OperationsDeCaisse.OperationType.apport;
                    TiroirCaisseOperation.TiroirCaisseOperationType typeFond = TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_ouverture;


                    TiroirCaisseOperation.TiroirCaisseOperationType.Infos infosApport = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();

                    infosApport.addTo(typeFond,
                            new String[]{String.valueOf(TerminalCaisseHolder.getInstance().getTiroirCaisse().getTiroirCaisseTransfertOuvertureID())});

                    final OperationsDeCaisse.ValidateOperationProcess.OuvertureApport validationApport = new OperationsDeCaisse.ValidateOperationProcess.OuvertureApport(opFond, controleDeCaisse, typeFond, infosApport);
                    // Both callbacks release the result, so the wait ends whether the operation
                    // succeeds or fails.
                    OperationsDeCaisse.ResultValidateProcess result = (OperationsDeCaisse.ResultValidateProcess) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            OperationsDeCaisse.validateOperation(validationApport, apport, new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess() {
                                @Override
                                public void onSuccess(final OperationsDeCaisse.ResultValidateProcess results) {
                                    lockTask.release(results);
                                }

                                @Override
                                public void onError(final OperationsDeCaisse.ResultValidateProcess results) {
                                    lockTask.release(results);
                                }
                            });

                        }
                    });
                    // A failed float is logged with its reference and reported to the listener as
                    // null.
                    if(result.isSuccess()){
                        return result;
                    }else{
                        Log_Dev.caisse.e(FermetureDeCaisse.class, "validateOuverture.validateApport", result.getRef());
                        return null;
                    }

                }
                return null;
            }

            private void ouvrirCaisse() {
                // Rows whose currency amount is exactly zero are removed before the register is
                // marked open.
                QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_contenu" +
                        " WHERE montant_devise = 0");

                // The legal fund event links the previous cash control to the control just
                // validated, and it is recorded only when the legislation is active.
                if (Legislation.isActive()) {
                    Legislation.getInstance().enregistrerJetFondCaisse(context, NFEvenement.TRAITEMENT_FOND_CAISSE, CaisseControleUtils.getLastCaisseControle(), controle);
                }

                ouvrir();
            }

        });
    }


    /**
     * Marks the terminal open in all cases, and marks the drawer open only when one is bound. It
     * then clears the current document.
     */
    public static void ouvrir(){
        Log_Dev.caisse.i(OuvertureDeCaisse.class, "ouvrir", "Caisse ouverte");

        //On indique que l'appareil est dispo, que ce soit connecte a un tiroir de caisse ou pas
        TerminalCaisseHolder.getInstance().setTerminalOpen(true);
        //On status le tiroir si on a bien un tiroir lie
        if(TerminalCaisseHolder.getInstance().hasTiroir()){
            TerminalCaisseHolder.getInstance().getTiroirCaisse().setOpen(true);
        }
        //On vide le doc en cours
        DocHolder.getInstance().clearCurrentDoc();
    }

    /**
     * Exactly one of the two methods is called for each valider run.
     */
    public interface OuvertureValidationListener{
        void onFinished(TiroirCaisseControle controle, OperationsDeCaisse.ResultValidateProcess fondResult);

        void onError(String errorMessage);
    }
}
