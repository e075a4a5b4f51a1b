/*
 * Validates cash drawer operations: deposits (apport), withdrawals (prelevement) and corrections
 * of an earlier drawer move, using the amounts gathered in a ControleDeCaisse. A
 * ValidateOperationProcess subclass is started through one of the three static entry points. Its
 * start method builds a drawer operation, then turns each payment-type control into moves,
 * checking cash sufficiency along the way. validate then either posts the operation to the remote
 * caisse API when the drawer is shared, or saves it locally. Every outcome is written into the
 * process's single ResultValidateProcess and handed to the IValidateOperationProcess listener.
 * Subclasses change behaviour only through the protected hooks isPrelevement, applyModification,
 * getEspecesAvantPrelevement, createTiroirCaisseMove and ignoreIfZero.
 */
package fr.zalritia.core.caisse;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseApport;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseApport.TiroirCaisseApportContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType.MOUVEMENT_TYPE;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation.TiroirCaisseOperationType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaissePrelevement;
import fr.zalritia.core.model.terminalCaisse.TiroirCaissePrelevement.TiroirCaissePrelevementContenu;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OperationsDeCaisse {


    /**
     * Plain holder grouping a count, a label, an amount, a currency and a payment type; nothing in
     * this class reads it.
     */
    public static class Move{
        public int nb;
        public String label;
        public BigDecimal value;
        public LMBDevise devise;
        public ReglementType type;
        public Move(int nb, String label, BigDecimal value, LMBDevise dev, ReglementType type) {
            this.nb = nb;
            this.label = label;
            this.value = value;
            this.devise = dev;
            this.type = type;
        }
    }

    /**
     * Outcome handed to listeners: moves is filled only on success, type tells which success or
     * error occurred, and message or param add details.
     */
    public static class ResultValidateProcess {
        public List<TiroirCaisseMove> moves;
        public ResultType type;
        /**
         * Filled only when the remote API call fails, with the text built by
         * LMBCaisseHttpRequest.getMessage.
         */
        public String message = null;
        /**
         * Set to the currency symbol when a withdrawal exceeds the available cash, so the message
         * can name the currency.
         */
        public Object param;

        /**
         * Formats the resource for type, passing param as a format argument when present; any
         * exception, including a null type, yields an empty string.
         */
        public String getMessage(Context context) {
            try {
                if (param != null) {
                    return CommonsCore.getResourceString(context, this.type.messageID, param.toString());
                } else {
                    return CommonsCore.getResourceString(context, this.type.messageID);
                }
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * A server-side failure message takes priority over the type reference; with neither, the
         * fixed "UNKNOWN ERROR" text is returned.
         */
        public String getRef() {
            if(StringUtils.isNotBlank(message)){
                return message;
            } else {
                return type == null ? "UNKNOWN ERROR" : type.ref;
            }

        }

        /**
         * Success is judged by the presence of moves alone, which only the success paths of
         * validate and sendOperationToLMB set.
         */
        public boolean isSuccess() {
            return moves != null;
        }
    }

    /**
     * Pairs a stable reference string with a string resource id; the static instances are the only
     * values assigned to result.type in this class.
     */
    public static class ResultType {

        public static ResultType SUCCESS = new ResultType("SUCCESS", R.string.success);
        public static ResultType CORRECTION_SUCCESS = new ResultType("CORRECTION_SUCCESS", R.string.correction_done);
        public static ResultType APPORT_SUCCESS = new ResultType("APPORT_SUCCESS", R.string.apport_fond_added);
        public static ResultType PRELEVEMENT_SUCCESS = new ResultType("PRELEVEMENT_SUCCESS", R.string.prelev_fond_added);
        public static ResultType ERROR = new ResultType("ERROR", R.string.error_occur);
        public static ResultType MISSING_TYPE = new ResultType("MISSING_TYPE", R.string.validation_operation_missing_type);
        public static ResultType MONNAIE_INSUFFISANTE = new ResultType("MONNAIE_INSUFFISANTE", R.string.pas_assez_monnaie);
        public static ResultType NO_TIROIR_CAISSE = new ResultType("NO_TIROIR_CAISSE", R.string.no_tiroir_caisse);

        public String ref;
        public int messageID;
        public ResultType(String ref, int messageID) {
            this.ref = ref;
            this.messageID = messageID;
        }

        public String getMessage(Context context) {
            return CommonsCore.getResourceString(context, messageID);
        }
    }

    /**
     * Each operation kind carries its display label resource, a motif reference code, and the
     * movement type stamped on every move it creates.
     */
    public enum OperationType {
        apport(R.string.apport_fond, "APPORT", MOUVEMENT_TYPE.apport),
        prelevement(R.string.prelev_fond, "PRELVMNT", MOUVEMENT_TYPE.prelevement),
        correction(R.string.type_correction_erreur, "CORRECTION", MOUVEMENT_TYPE.correction);
        public int resId;
        public String refMotif;
        public MOUVEMENT_TYPE mouvementType;
        OperationType(int resId, String refMotif, MOUVEMENT_TYPE mouvementType) {
            this.resId = resId;
            this.refMotif = refMotif;
            this.mouvementType = mouvementType;
        }
        public String getLib(Context context) {
            return context.getString(resId);
        }
    }

    /**
     * Single-callback listener receiving the final ResultValidateProcess.
     */
    public interface ResultValidateListener{
        void onFinish(ResultValidateProcess result);
    }

    /**
     * Permet de valider une operation de type "prelevement" ou "apport"
     *
     * @param controleDeCaisse
     * @param listener
     */
    public static void validateOperationInThread(final ValidateOperationProcess operationProcess,
                                                 final ControleDeCaisse controleDeCaisse, final ValidateOperationProcess.IValidateOperationProcess listener) {
        // start runs on a new worker thread, so the validation and any listener call it makes
        // directly happen off the caller's thread.
        Utils.ThreadUtils.createAndStart(OperationsDeCaisse.class, "validateOperation", new Runnable() {
            @Override
            public void run() {
                try {
                    operationProcess.start(controleDeCaisse, listener);
                } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
                    // A missing drawer is turned into a NO_TIROIR_CAISSE error instead of escaping
                    // the worker thread.
                    operationProcess.result.type = ResultType.NO_TIROIR_CAISSE;
                    listener.onError(operationProcess.result);
                }
            }
        });
    }

    /**
     * Same validation as validateOperationInThread but synchronous, on the calling thread.
     */
    public static void validateOperation(ValidateOperationProcess operationProcess,
                                          ControleDeCaisse controleDeCaisse, ValidateOperationProcess.IValidateOperationProcess listener) {
        try {
            operationProcess.start(controleDeCaisse, listener);
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            operationProcess.result.type = ResultType.NO_TIROIR_CAISSE;
            listener.onError(operationProcess.result);
        }
    }

    /**
     * Unlike validateOperation, the missing-drawer exception is not mapped to a result; it
     * propagates to the caller.
     */
    public static void testValidationOperation(ValidateOperationProcess operationProcess,
                                               ControleDeCaisse controleDeCaisse, ValidateOperationProcess.IValidateOperationProcess listener) throws TerminalCaisseHolder.NoTiroirCaisseException {
        operationProcess.start(controleDeCaisse, listener);
    }

    /**
     * Template for one validation run; subclasses pick how cash is checked, how amounts are
     * adjusted and how moves are referenced.
     */
    public abstract static class ValidateOperationProcess {

        protected OperationType operationType;
        protected TiroirCaisseOperationType tiroirCaisseOperationType;
        protected TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos;
        protected ControleDeCaisse controleDeCaisse;
        /**
         * One result per process object; every path writes into it and passes the same instance to
         * the listener, so a second start on the same object begins with the previous run's
         * values.
         */
        private ResultValidateProcess result = new ResultValidateProcess();

        protected ValidateOperationProcess(OperationType operationType, TiroirCaisseOperationType tiroirCaisseOperationType,
                                           TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos) {
            this.operationType = operationType;
            this.tiroirCaisseOperationType = tiroirCaisseOperationType;
            this.tiroirCaisseOperationInfos = tiroirCaisseOperationInfos;
        }

        /**
         * Lets the caller replace the operation infos after construction; they are only read when
         * start runs.
         */
        public void setTiroirCaisseOperationInfos(TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos){
            this.tiroirCaisseOperationInfos = tiroirCaisseOperationInfos;
        }

        /**
         * Mise en place de l'operation.
         * l'operation (tiroir caisse), aura l'ensemble des mouvements & details des mouvements
         *
         * @param controleDeCaisse
         * @param checkAndApplyProcessListener
         */
        private void start(ControleDeCaisse controleDeCaisse, IValidateOperationProcess checkAndApplyProcessListener) throws TerminalCaisseHolder.NoTiroirCaisseException {
            // Checked before anything else, so a missing type never stores the control or creates
            // an operation.
            if (tiroirCaisseOperationType == null) {
                this.result.type = ResultType.MISSING_TYPE;
                checkAndApplyProcessListener.onError(this.result);
                return;
            }
            // Stored before any hook runs, so overrides can read the control during this run.
            this.controleDeCaisse = controleDeCaisse;

            TiroirCaisseOperation caisseOperation;
            // The withdrawal or deposit object is chosen through the overridable isPrelevement, so
            // a Correction of a withdrawal move also builds a TiroirCaissePrelevement.
            if (isPrelevement()) { // PRELEVEMENT
                Log_Dev.caisse.i(getClass(), "start", "create prelevement");
                caisseOperation = new TiroirCaissePrelevement(tiroirCaisseOperationType);
            } else { // APPORT
                Log_Dev.caisse.i(getClass(), "start", "create apport");
                caisseOperation = new TiroirCaisseApport(tiroirCaisseOperationType);
            }
            // The infos are checked by the operation itself; on failure its error type is copied
            // into the result and nothing else is built.
            TiroirCaisseOperationType.ResultEvaluate resultEvaluate = caisseOperation.addInfos(tiroirCaisseOperationType, tiroirCaisseOperationInfos);
            if(!resultEvaluate.success ){
                this.result.type = resultEvaluate.type;
                checkAndApplyProcessListener.onError(this.result);
                return;
            }

            Log_Dev.caisse.i(getClass(), "start", "set user ID : " + VendeurHolder.getCurrentID());
            caisseOperation.setUserID(VendeurHolder.getCurrentId());
            caisseOperation.setDate(new Date());

            // Payment-type controls are processed in order, each adding content to
            // caisseOperation; the first failure stops the loop and the partly filled operation is
            // dropped without being saved or sent.
            for (ControleReglementType controleReglementType : controleDeCaisse.getControlesReglementType()) {
                boolean r = validateControleDetail(controleReglementType, caisseOperation);
                // A false here only comes from validateDeviseDetail returning null, which has
                // already set MONNAIE_INSUFFISANTE and the currency symbol in result.
                if (!r) {
                    checkAndApplyProcessListener.onError(this.result);
                    return;
                }
            }
            // Reached only when every control passed, so the operation is saved or sent only as a
            // whole.
            validate(caisseOperation, checkAndApplyProcessListener);
        }

        /**
         * Parcourir l'ensemble des détails du contrôle par reglement type
         * Effectuer une vérif pour voir si la caisse contient suffisamment d'especes pour l'operation.
         * Sauvegarder les mouvements dans l'operation.
         * @param reglementType
         * @param caisseOperation
         * @return
         */
        private final boolean validateControleDetail(ControleReglementType reglementType, TiroirCaisseOperation caisseOperation) throws TerminalCaisseHolder.NoTiroirCaisseException {
            // For a withdrawal, a control that lists individual payments is handled payment by
            // payment, and no cash-sufficiency check is made for them; otherwise the per-currency
            // totals are used.
            if (isPrelevement() && !reglementType.getReglements().isEmpty()) {
                //Cas spécifique du prélevement de chèque;
                Log_Dev.caisse.d(getClass(), "validateControleDetail", "Validation d'un prelevement de cheques");
                validatePrelevementCheques(reglementType, caisseOperation);
            } else {
                // One move per currency total; for example, two currencies give two calls to
                // validateDeviseDetail.
                for (Map.Entry<Long, BigDecimal> control : reglementType.getTotalsByDevises().entrySet()) {
                    long idDevise = control.getKey();
                    BigDecimal montant = control.getValue();
                    Log_Dev.caisse.d(getClass(), "validateControleDetail", "Validation d'un detail de devise");
                    // With the default ignoreIfZero, a zero total is skipped and creates no move;
                    // Correction disables this, so zero totals still go through validation.
                    boolean r = ignoreIfZero() && montant.compareTo(BigDecimal.ZERO) == 0;
                    // Fails only when the total is not skipped and validateDeviseDetail returned
                    // null.
                    if (!(r || validateDeviseDetail(reglementType, idDevise, montant, caisseOperation) != null)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Builds one move per listed payment, keeping the source payment's uuid, operator and
         * barcode as extra infos on the move.
         */
        private final void validatePrelevementCheques(ControleReglementType reglementType, TiroirCaisseOperation caisseOperation)
                throws TerminalCaisseHolder.NoTiroirCaisseException {
            long idReglementType = reglementType.getReglementTypeID();
            for (ControleReglement controlReglementChq : reglementType.getReglements()) {
                // abs().negate() always gives a negative amount, whatever sign was stored: 25 or
                // -25 both become -25.
                BigDecimal global = controlReglementChq.getMontant().abs().negate();
                TiroirCaisseMove move = createTiroirCaisseMove(global, controlReglementChq.getDeviseID(), idReglementType);
                move.addInfoSupp("uuid_reglement_origine", controlReglementChq.getUuidReglement());
                move.addInfoSupp("operateur_reglement", controlReglementChq.getOperateurReglement());
                move.addInfoSupp("code_barre_reglement", controlReglementChq.getCodeBarreReglement());
                // Only reached from the withdrawal branch of validateControleDetail, so the
                // prelevement content is the one added.
                caisseOperation.addContenu(isPrelevement() ?
                        new TiroirCaissePrelevementContenu(move, idReglementType) :
                        new TiroirCaisseApportContenu(move, idReglementType));
                Log_Dev.caisse.d(getClass(), "validateControleDetail", "Ajout d'un tiroir caisse contenu de " + global.toPlainString());
            }
        }

        /**
         * Builds the move for one currency of one payment type, with per-denomination details;
         * returns null only when a cash withdrawal would take the drawer below zero.
         */
        private final TiroirCaisseMove validateDeviseDetail(
                ControleReglementType reglementType,
                long idDevise,
                BigDecimal montantInitial,
                TiroirCaisseOperation caisseOperation) throws TerminalCaisseHolder.NoTiroirCaisseException {
            long idReglementType = reglementType.getReglementTypeID();
            // Cash is recognised by either the cash-in or the cash-out payment type id.
            boolean especes = idReglementType == ReglementType.getEspeceEntrantID() || idReglementType == ReglementType.getEspeceSortantID();
            // A withdrawal is always stored as a negative amount: an entered 40 or -40 becomes
            // -40, while deposits keep the sign as entered.
            BigDecimal montantDevise = isPrelevement() ? montantInitial.abs().negate() : montantInitial;
            // The hook runs after the sign is set, so Correction receives the already-signed
            // amount.
            montantDevise = applyModification(montantDevise, idReglementType, especes);

            // The drawer is checked only for cash withdrawals on a non-shared terminal; a shared
            // drawer sends the operation to the server and skips the local check.
            if (especes && isPrelevement() && !TerminalCaisseHolder.getInstance().isCaissePartage()) {
                BigDecimal especesActuel = getEspecesAvantPrelevement(idDevise);
                Log_Dev.caisse.i(getClass(), "validateDeviseDetailEspeces", "especes theo idDevise : " + idDevise + " > " + especesActuel.toPlainString());
                // For example, 100 available and a withdrawal of -120 give -20, below zero, so the
                // operation is refused; exactly reaching zero is allowed.
                if (especesActuel.add(montantDevise).compareTo(BigDecimal.ZERO) < 0) {
                    result.type = ResultType.MONNAIE_INSUFFISANTE;
                    result.param = LMBDevise.getByID(idDevise).getSymbole();
                    return null;
                }
            }

            // The move is created only after the cash check, so a refused withdrawal creates no
            // move.
            TiroirCaisseMove move = createTiroirCaisseMove(montantDevise, idDevise, idReglementType);

            List<ControleReglementElement> controleDetails = reglementType.getControleByDevise(idDevise);
            /*
             * Parcours & construction de details:
             */
            DeviseDetail deviseDetail = new DeviseDetail(idDevise);
            // Each counted element becomes a detail holding its quantity and amount, all grouped
            // under the same currency.
            for (ControleReglementElement controlDetail : controleDetails) {
                int nb = controlDetail.getQuantite();
                BigDecimal montant = controlDetail.getMontant();
                MouvementDetail mouvementDetail = new MouvementDetail(idDevise, idReglementType, nb, montant);
                deviseDetail.addMove(mouvementDetail);
            }
            // The details travel with the move, and the move is then added to the operation as
            // withdrawal or deposit content.
            move.setDetails(deviseDetail);
            caisseOperation.addContenu(isPrelevement() ? new TiroirCaissePrelevementContenu(move, idReglementType) : new TiroirCaisseApportContenu(move, idReglementType));
            return move;
        }

        /**
         * Default is based on the operation type; Correction overrides it to follow the type of
         * the move being corrected.
         */
        protected boolean isPrelevement (){
            return operationType == OperationType.prelevement;
        }

        /**
         * Identity by default; Correction overrides it to turn the entered amount into the
         * difference from the recorded move.
         */
        protected BigDecimal applyModification(BigDecimal montantDevise, long idReglementType, boolean especes) {
            return montantDevise;
        }

        /**
         * Nous somme sur un prelevement ou apport.
         * Pour quel montant doit on controler les especes ?
         * @param idDevise
         */
        protected BigDecimal getEspecesAvantPrelevement(long idDevise) {
            /*
             * Prelevement via l'@Override dans Fermeture && le controle de caisse, nous devons controler le montant restant de la caisse avant l'opération.
             */
            return TiroirCaisseContenu.getEspecesTheo(idDevise);
        }

        /**
         * Initialisation du TiroirCaisseMove par defaut ...
         *
         * @param montant
         * @param idDevise
         * @param idReglementType
         * @return
         */
        protected TiroirCaisseMove createTiroirCaisseMove(BigDecimal montant, long idDevise, long idReglementType) throws TerminalCaisseHolder.NoTiroirCaisseException {
            // Default moves are marked as transfers with -1L as the source key, whereas Correction
            // links them to the corrected move's key.
            return TiroirCaisseMove.create(montant, LMBDevise.getByID(idDevise), idReglementType, operationType.mouvementType, TiroirCaisseMove.SourceRef.transfert, -1L);
        }

        /**
         * True means zero currency totals create no move.
         */
        protected boolean ignoreIfZero() {
            return true;
        }

        /**
         * Ecoutes le resultat ...
         */
        public interface IValidateOperationProcess {
            /**
             * Called once with the filled result on success, with moves set.
             */
            void onSuccess(ResultValidateProcess result);
            void onError(ResultValidateProcess result);
        }

        /**
         * Dispatches the completed operation either to the server or to local storage, and reports
         * through the listener in both cases.
         */
        private final void validate(TiroirCaisseOperation tiroirCaisseOperation, IValidateOperationProcess resultValidateListener) {
           // Shared drawer: the operation is posted to the API matching its type, and the listener
           // is only called when the request completes.
           if(TerminalCaisseHolder.getInstance().isCaissePartage()){
               Log_Dev.caisse.i(getClass(), "validate", "Mode TC partagé");
               switch (operationType) {
                   case apport:
                       sendOperationToLMB(tiroirCaisseOperation, resultValidateListener, ApiUtil.APIs.CAISSE_APPORT.toString(), ResultType.APPORT_SUCCESS);
                       break;
                   case prelevement:
                       sendOperationToLMB(tiroirCaisseOperation, resultValidateListener, ApiUtil.APIs.CAISSE_PRELEVEMENT.toString(), ResultType.PRELEVEMENT_SUCCESS);
                       break;
                   // Corrections have no API in shared mode and are reported as a generic ERROR.
                   case correction:
                       /**
                        * On ne peut pas utiliser la correction sur le mode tiroir caisse partagé.
                        */
                       result.type = ResultType.ERROR;
                       resultValidateListener.onError(result);
                       break;
               }
           } else {
               Log_Dev.caisse.i(getClass(), "validate", "Mode TC non partagé");
               // Saved before the result is filled, so onSuccess is only called after saveAndSend
               // returns.
               tiroirCaisseOperation.saveAndSend();
               result.type = ResultType.SUCCESS;
               // The success type is refined per operation kind, so each kind gets its own
               // confirmation message.
               switch (operationType) {
                   case apport:
                       result.type = ResultType.APPORT_SUCCESS;
                       break;
                   case prelevement:
                       result.type = ResultType.PRELEVEMENT_SUCCESS;
                       break;
                   case correction:
                       result.type = ResultType.CORRECTION_SUCCESS;
                       break;
               }
               // Setting moves here is what makes isSuccess return true.
               result.moves = tiroirCaisseOperation.getTiroirCaisseMoves();
               resultValidateListener.onSuccess(result);
           }
        }

        /**
         * Posts the operation to the caisse API named by suffixApi for the terminal's drawer;
         * successType is what the result gets when the call succeeds.
         */
        private void sendOperationToLMB(final TiroirCaisseOperation tiroirCaisseOperation, final IValidateOperationProcess resultValidateListener, final String suffixApi, final ResultType successType) {
            try {
                // Throws when the terminal has no drawer, which is caught below and reported as
                // ERROR before any request is made.
                final Long tiroirId = TerminalCaisseHolder.getInstance().getTiroirId();
                Log_Dev.caisse.i(getClass(), "validate", "Appel de l'API LMB CAISSE " + suffixApi + " pour le tiroir caisse " + tiroirId);
                new LMBCaisseHttpRequest(suffixApi, tiroirId, new httpResponseListenerNew() {
                    @Override
                    public void onFailed(int code, String meessage) {
                        // The server's code and message are logged, then converted into
                        // result.message, which getRef returns ahead of the type reference.
                        Log_Dev.caisse.w(OperationsDeCaisse.class, "validate#onFailed", "Echec lord de l'appel api : caisse" + suffixApi + " code " + code + " meessage " + meessage);
                        result.message = LMBCaisseHttpRequest.getMessage(CommonsCore.getContext(), code, meessage);
                        result.type = ResultType.ERROR;
                        resultValidateListener.onError(result);
                    }

                    @Override
                    public void onSuccess(HttpResponseNew res) {
                        Log_Dev.caisse.i(OperationsDeCaisse.class, "validate", "L'envoi de "+ suffixApi+" du tiroir caisse " + tiroirId + " s'est déroulé correctement");
                        // Moves are taken from the operation only after the server has accepted
                        // it.
                        result.type = successType;
                        result.moves = tiroirCaisseOperation.getTiroirCaisseMoves();
                        resultValidateListener.onSuccess(result);
                    }
                }).executePost(tiroirCaisseOperation);
            } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
                Log_Dev.caisse.e(OperationsDeCaisse.class, "validate", "Pas de tiroir caisse sur le terminal");
                result.type = ResultType.ERROR;
                resultValidateListener.onError(result);
            }
        }

        /**
         * Keeps the control it was built with in its own field; the base class separately stores
         * the control passed to start.
         */
        public static class OuvertureApport extends ValidateOperationProcess {
            private ControleDeCaisse controleDeCaisse;

            public OuvertureApport(OperationType operationType, ControleDeCaisse controleDeCaisse, TiroirCaisseOperationType tiroirCaisseOperationType, TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos) {
                super(operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos);
                this.controleDeCaisse = controleDeCaisse;
            }
        }

        /**
         * Uses every default hook unchanged.
         */
        public static class Classic extends ValidateOperationProcess {

            public Classic(OperationType operationType, TiroirCaisseOperationType tiroirCaisseOperationType, TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos) {
                super(operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos);
            }
        }

        /**
         * Used when closing, where the withdrawal is checked against what the user counted rather
         * than the drawer's theoretical cash.
         */
        public static class FermeturePrelevement extends ValidateOperationProcess {
            private ControleDeCaisseFermeture controleDeCaisseFermeture;

            public FermeturePrelevement(OperationType operationType, ControleDeCaisseFermeture controleDeCaisseFermeture, TiroirCaisseOperationType tiroirCaisseOperationType, TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos) {
                super(operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos);
                this.controleDeCaisseFermeture = controleDeCaisseFermeture;
            }

            /**
             * Uses the counted cash-in total for the currency as the available amount.
             */
            @Override
            protected BigDecimal getEspecesAvantPrelevement(long idDevise) {
                /*
                 * Prelevement via l'@Override dans Fermeture, seul le montant saisie par l'utilisateur etant disponible.
                 */
                return controleDeCaisseFermeture.getControleReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(idDevise);
            }

        }

        /**
         * Corrects an existing drawer move: the new move references the corrected one, and amounts
         * become differences from what was recorded.
         */
        public static class Correction extends ValidateOperationProcess {
            private TiroirCaisseMove caisseMove;

            public Correction(TiroirCaisseMove move, TiroirCaisseOperationType.Infos tiroirCaisseMoveInfos) {
                super(OperationType.correction, TiroirCaisseOperationType.correction, tiroirCaisseMoveInfos);
                caisseMove = move;
            }

            /**
             * The move's own type decides the direction, so correcting a withdrawal negates
             * amounts and runs the cash check.
             */
            @Override
            protected boolean isPrelevement() {
                return caisseMove.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement;
            }

            /**
             * Same move as the default, but marked with the corrected move as source and its key
             * as reference.
             */
            @Override
            protected TiroirCaisseMove createTiroirCaisseMove(BigDecimal montant, long idDevise, long idReglementType) throws TerminalCaisseHolder.NoTiroirCaisseException {
                return TiroirCaisseMove.create(montant, LMBDevise.getByID(idDevise), idReglementType,
                        operationType.mouvementType, TiroirCaisseMove.SourceRef.caisseMove, caisseMove.getKeyValue());
            }

            /**
             * Returns only the difference between the entered amount and the recorded one, so
             * applying the new move brings the recorded total to the entered value.
             */
            @Override
            protected BigDecimal applyModification(BigDecimal montant, long idDevise, boolean especes) {
                // For a move that came from a control, the recorded cash total, or the total for
                // the passed id, is subtracted: entering 80 over a recorded 50 gives 30.
                if (caisseMove.getSourceRef() == TiroirCaisseMove.SourceRef.controle) {
                    // Soustraire les especes saisies a la totalité deja enregistré
                    return especes ? montant.subtract(caisseMove.getDeviseDetails().getTotalEspeces().abs()) : montant.subtract(caisseMove.getDeviseDetails().getTotal(idDevise).abs());
                } else {
                    // For a withdrawal, recorded 50 and entered 30 give 50 - 30 = 20; for a
                    // deposit, recorded 50 and entered 80 give 80 - 50 = 30.
                    if (isPrelevement()) {
                        return caisseMove.getMontantDevise().abs().subtract(montant.abs());
                    } else {
                        return montant.subtract(caisseMove.getMontantDevise().abs());
                    }
                }
            }

            /**
             * Zero totals are not skipped, so a correction back to zero still creates a move.
             */
            @Override
            protected boolean ignoreIfZero() {
                return false;
            }
        }

    }
}
