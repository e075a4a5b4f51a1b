/*
 * Loads or activates a card or customer wallet as an article effect. Both startDeclencher (at sale
 * time) and verifier (at check time) run the same updateInfos validation: operator lookup,
 * activation/reload flags, then operator-specific checks such as device or customer presence.
 * startDeclencher then works out the amount in cents and hands off to the chosen Operateur. Device
 * operators run a PaymentDevice operation and copy its extras and card number into the result. The
 * wallet operator creates or credits a customer account through ReglementCompteClient. Each path
 * ends in callSuccess or callFailure with messages built from the Infos.
 */
package fr.zalritia.core.model.articlesEffets.typesEffets;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONObject;

/**
 * attributs attendus :
 *  - operateur (sois "prosodie", "cashless" ou "lmb_porte_monnaie")
 *  - activation (sois "1" ou "0")
 *  - rechargement (sois "1" ou "0")
 *  - montant => si pas fourni pris depuis la ligne de vente
 */
public class TypeChargementCarte extends LMBArticleEffectType {

    /**
     * Keys read from the effect's associated JSON data.
     */
    private static String OPERATEUR = "operateur";
    private static String ACTIVATION = "activation";
    private static String RECHARGEMENT = "rechargement";
    private static String MONTANT = "montant";

    /**
     * Remembered from the last startDeclencher so isErrorWhenCancel can defer to that operator; it
     * stays null until a trigger gets past validation.
     */
    private Operateur operateur;

    @Override
    protected void startDeclencher(final Activity activity, final LMDocument document, final Map<String, Object> effet, JSONObject effetDataAssocie, String uuidTransaction, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result) {

        // Validation runs before any amount lookup, so a bad operator or flag configuration fails
        // without touching the database.
        Infos infos = new InfosDeclencher(document);
        infos = updateInfos(infos, effetDataAssocie);
        if (infos.error != null) {
            callFailure(infos.error);
            return;
        }



        BigDecimal montant = GetterUtil.getBigDecimal(effetDataAssocie, MONTANT, null);
        // A missing amount and an explicit zero are treated alike: both fall back to the sale
        // line's unit price including tax.
        if (montant == null || montant.compareTo(BigDecimal.ZERO) == 0) {
            // Without a sale line id there is nothing to fall back on, so the effect fails with
            // the no-amount message.
            if (!effet.containsKey("id_vente_contenu")) {
                callFailure(new ArticleEffetException(CommonsCore.getResourceString(activity, R.string.no_amount)));
                return;
            } else {
                montant = QueryExecutor.rawSelectBigDecimal("SELECT pu_ttc FROM ventes_contenu WHERE id_vente_contenu = " + GetterUtil.getLong(effet, "id_vente_contenu").longValue());
            }
        }
        // Converts to integer minor units, e.g. with 2 decimals 12.50 becomes 1250; movePointRight
        // then longValue truncates any further digits, so 12.505 also gives 1250.
        long chargementCents = montant.movePointRight(Currency.EUR.decimals).longValue();
        operateur = infos.operateur;
        infos.operateur.execute(this, result, activity, document, infos, Currency.EUR, chargementCents, uuidTransaction);
    }

    @Override
    public ArticlesEffetsProcess.ResultCheck verifier(JSONObject effetDataAssocie, LMBDocLine docLine) {
        // Same validation as at trigger time, but client presence is read from the sale line
        // instead of the document, and the amount is not checked.
        Infos infos = new InfosVerifier(docLine);
        infos = updateInfos(infos, effetDataAssocie);
        ArticlesEffetsProcess.ResultCheck resultCheck = new ArticlesEffetsProcess.ResultCheck();
        if (infos.error != null) {
            // The single validation error is copied into a mutable ArrayList for setErrors; with
            // no error the ResultCheck is returned as constructed.
            ArticleEffetException[] tmpErrors = new ArticleEffetException[]{infos.error};
            List<ArticleEffetException> listErrors = Arrays.asList(tmpErrors);
            ArrayList<ArticleEffetException> arrayErrors = new ArrayList<>(listErrors);
            resultCheck.setErrors(arrayErrors);
        }
        return resultCheck;
    }

    @Override
    protected ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess launch() {
        return new ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess() {
            @Override
            public String getMessage(Context context) {
                throw new NotImplementedException("Non géré par ce type d'effet !");
            }
        };
    }

    @Override
    protected String getMessageOnStart(Context context) {
        return CommonsCore.getResourceString(context, R.string.loading);
    }

    @Override
    public boolean isErrorWhenCancel() {
        return operateur != null ? operateur.isErrorWhenCancel() : false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, recording it in infos.error
     * rather than throwing; callers must test infos.error afterwards.
     */
    private Infos updateInfos(Infos infos, JSONObject effetDataAssocie) {
        if (!effetDataAssocie.has(OPERATEUR)) {
            infos.error = new ArticleEffetException(R.string.no_operator);
            return infos;
        }
        // Lowercased because Operateur.get compares refs exactly, e.g. "CashLess" becomes
        // "cashless" and matches the CashLess operator.
        String operater = GetterUtil.getString(effetDataAssocie, OPERATEUR).toLowerCase();
        infos.operateur = Operateur.get(operater);
        if (infos.operateur == null) {
            infos.error = new ArticleEffetException(R.string.no_operator_x, operater);
            return infos;
        }
        // Any integer above 0 enables a flag; an absent key defaults to 0, so "1" enables it and
        // "0" or a missing value disables it.
        infos.activation = GetterUtil.getInt(effetDataAssocie, ACTIVATION, 0) > 0;
        infos.rechargement = GetterUtil.getInt(effetDataAssocie, RECHARGEMENT, 0) > 0;
        // At least one of activation and reload must be requested; both off is rejected here.
        if (!infos.activation && !infos.rechargement) {
            infos.error = new ArticleEffetException(R.string.no_activation_no_rechargement);
            return infos;
        }
        // Operator-specific checks run last, so they can rely on operateur, activation and
        // rechargement already being set.
        infos.operateur.updateInfos(infos);
        return infos;
    }

    /**
     * Mutable state for one validation or trigger; its private fields are read and written
     * directly by the enclosing class and the operator classes nested in it.
     */
    public static abstract class Infos {
        private RCPaymentDevice device;
        private Operateur operateur;
        private boolean activation;
        private boolean rechargement;
        private ArticleEffetException error = null;

        /**
         * Tells whether a customer is attached, from a sale line or a document depending on the
         * subclass.
         */
        protected abstract boolean hasClient();
    }

    public static class InfosVerifier extends Infos {
        private LMBDocLine docLine;
        private Long idClient;
        public InfosVerifier(LMBDocLine docLine) {
            this.docLine = docLine;
        }

        @Override
        protected boolean hasClient() {
            // The client id is looked up once and cached; a missing sale line caches 0, so later
            // calls also return false.
            if (idClient == null) {
                if (docLine == null) {
                    idClient = 0L;
                    return false;
                } else {
                    idClient = docLine.getClientID();
                }
            }
            return idClient > 0;
        }
    }

    public static class InfosDeclencher extends Infos {
        private LMDocument document;
        public InfosDeclencher(LMDocument document) {
            this.document = document;
        }

        /**
         * Unlike the sale-line variant, nothing is cached: the document's client id is read on
         * each call.
         */
        @Override
        protected boolean hasClient() {
            if (document == null) {
                return false;
            }
            return document.getIdClient() > 0;
        }
    }

    /**
     * Fixed set of operators, each registering itself in values as it is built so that get can
     * find it by ref.
     */
    public static abstract class Operateur {
        /**
         * Declared before the three instances because static fields initialise in source order;
         * the constructors add to this list and need it to exist already.
         */
        private static List<Operateur> values = new ArrayList<>();

        public static Operateur prosodie = new Prosodie();
        public static Operateur cashless = new CashLess();
        public static Operateur lmb_porte_monnaie = new PorteMonnaie();

        private String ref;
        private String libelle;

        private Operateur(String ref, String libelle) {
            this.ref = ref;
            this.libelle = libelle;
            values.add(this);
        }

        /**
         * Linear scan comparing refs exactly; returns null for an unknown ref, which updateInfos
         * reports as an unknown-operator error.
         */
        private static Operateur get(String ref) {
            for (Operateur operateur : values) {
                if (ref.equals(operateur.ref)) {
                    return operateur;
                }
            }
            return null;
        }

        /**
         * Performs the operation and must end in exactly one type.callSuccess or type.callFailure;
         * montant is in minor units of currency.
         */
        protected abstract void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, Activity activity, LMDocument document, Infos infos, Currency currency, long montant, String uuidTransaction);

        protected abstract String getMessageSuccess(Context context, Infos infos);

        protected abstract String getTitreError(Context context, Infos infos);

        public void updateInfos(Infos infos) {
        }

        public boolean isErrorWhenCancel() {
            return false;
        }

        private static class Prosodie extends OperateurWithDevice {

            private Prosodie() {
                super("prosodie", "Prosodie");
            }
        }

        private static class CashLess extends OperateurWithDevice {

            private CashLess() {
                super("cashless", "CashLess");
            }
        }

        /**
         * Operators that need a payment device supporting them; the device is picked during
         * updateInfos and used in execute.
         */
        private abstract static class OperateurWithDevice extends Operateur {

            private OperateurWithDevice(String ref, String libelle) {
                super(ref, libelle);
            }

            @Override
            protected String getMessageSuccess(Context context, Infos infos) {
                // The activation message is chosen whenever activation is set, even if a reload
                // was requested too.
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_success_activate_carte : R.string.doc_solde_process_success_charge_carte);
            }

            @Override
            protected String getTitreError(Context context, Infos infos) {
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_error_activate_carte : R.string.doc_solde_process_error_charge_carte);
            }

            @Override
            public void updateInfos(Infos infos) {
                super.updateInfos(infos);
                // With no suitable device the operator's display name goes into the error text.
                infos.device = getDeviceWithOperateur(infos.operateur);
                if (infos.device == null) {
                    infos.error = new ChargementCarteException(infos, R.string.no_device_for_operator, infos.operateur.libelle);
                }
            }

            @Override
            protected void execute(final LMBArticleEffectType type, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, Activity activity, final LMDocument document, final Infos infos, Currency currency, long montantCents, String uuidTransaction) {
                // The device reports through this listener; success and failure both end the
                // effect through type, so the result extras must be filled before those calls.
                final OperationListener listener = new OperationListener() {
                    @Override
                    public void onResult(OperationResult operationResult) {
                        // All device extras are copied into the result whether the operation
                        // succeeded or not.
                        for (String key : operationResult.getExtras().keySet()) {
                            result.setExtra(key, operationResult.getExtras().get(key));
                        }
                        if (operationResult.type == OperationResult.Type.SUCCESS) {
                            // The card number is stored under "numero_carte", the key
                            // getCarteActivee looks for in the stored status details.
                            result.setExtra("numero_carte", operationResult.getNumeroCarte());
                            type.callSuccess(new ChargementCarteSuccess(infos));
                        } else {
                            result.addError(operationResult.errorLabel);
                            type.callFailure(new ChargementCarteException(infos, operationResult.errorLabel));
                        }
                    }
                };
                execute(type, result, activity, document, infos, listener, montantCents);
            }

            private void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, Activity activity, final LMDocument document, final Infos infos, OperationListener listener, long montantCents) {
                try {
                    // Dialog title: activation with the operator name, plus a reload suffix when
                    // both flags are set, e.g. activation and reload on Prosodie gives the
                    // activation title followed by " (" + reload label + ")"; a reload alone gets
                    // the reload title.
                    String titre = infos.activation
                            ? activity.getString(R.string.activation_carte_, infos.operateur.libelle)
                            + (infos.rechargement ? " (" + activity.getString(R.string.rechargement) + ")" : "")
                            : activity.getString(R.string.rechargement_carte, infos.operateur.libelle)
                            ;

                    // The device shows its progress through this UI, with errors not waiting for a
                    // validation by the user.
                    UIBuiltIn uiListener = new UIBuiltIn(activity, titre);
                    uiListener.setDisplayErrorWithValidation(false);
                    infos.device.setUIListener(uiListener);
                    // The document's key value becomes the context key of the operation.
                    PaymentDevice.Operation operation = getOperation(infos.activation, montantCents, String.valueOf(document.getKeyValue()), infos.rechargement, infos.operateur);
                    infos.device.executeOperation(activity, listener, operation);

                } catch (Exception e) {
                    e.printStackTrace();
                    result.addError(e.getMessage());
                    type.callFailure(new ChargementCarteException(infos, e.getMessage()));
                }
            }

            /**
             * Prosodie activation carries the amount and the reload flag; a Prosodie reload is a
             * CREDIT transaction. Cashless always gets a CREDIT transaction in EUR, whatever the
             * activation flag. Any other operator yields null.
             */
            private PaymentDevice.Operation getOperation(boolean activation, long montant, String contexteKey, boolean rehargement, Operateur op) {
                if (op == prosodie) {
                    if (activation) {
                        return PaymentDevice.Operation.ActivationProsodie(montant, contexteKey, VendeurHolder.getCurrentID(), rehargement);
                    } else {
                        return PaymentDevice.Operation.TransactionProsodie(PayCodes.PaymentOperation.CREDIT, VendeurHolder.getCurrentID(), montant, contexteKey);
                    }
                } else if (op == cashless) {
                    return PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.CREDIT, VendeurHolder.getCurrentID(), montant, Currency.EUR, contexteKey, null);
                }
                return null;
            }

            private RCPaymentDevice getDeviceWithOperateur(Operateur operateur) {

                // The favourite device is used first if it supports the operator.
                RCPaymentDevice deviceFavori = RCPaymentDevice.Utils.getFavori();
                if (deviceFavori != null) {
                    if (operateur == cashless && deviceFavori.hasCashless()) {
                        return deviceFavori;
                    } else if (operateur == prosodie && deviceFavori.hasProsodie()) {
                        return deviceFavori;
                    }
                }

                // Otherwise the first usable device that supports the operator is taken, in list
                // order; null if none matches.
                List<RCPaymentDevice> devices = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();
                for (RCPaymentDevice deviceTmp : devices) {
                    if (operateur == cashless && deviceTmp.hasCashless() == true) {
                        return deviceTmp;
                    } else if (operateur == prosodie && deviceTmp.hasProsodie() == true) {
                        return deviceTmp;
                    }
                }
                return null;
            }

        }

        /**
         * Customer wallet held as an account through ReglementCompteClient; it needs a customer
         * but no payment device.
         */
        private static class PorteMonnaie extends Operateur {

            private PorteMonnaie() {
                super("lmb_porte_monnaie", "Porte-Monnaie");
            }

            @Override
            protected String getMessageSuccess(Context context, Infos infos) {
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_success_activate_porte_monnaie : R.string.doc_solde_process_success_charge_porte_monnaie);
            }

            @Override
            protected String getTitreError(Context context, Infos infos) {
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_error_activate_porte_monnaie : R.string.doc_solde_process_error_charge_porte_monnaie);
            }

            @Override
            public void updateInfos(Infos infos) {
                super.updateInfos(infos);
                // Trigger time checks the document's client and check time the sale line's client.
                if (!infos.hasClient()) {
                    infos.error = new ChargementCarteException(infos, R.string.aucun_client_associe);
                    return;
                }
            }

            /**
             * For this operator a cancellation counts as an error, which
             * TypeChargementCarte.isErrorWhenCancel passes on once this operator has run.
             */
            @Override
            public boolean isErrorWhenCancel() {
                return true;
            }

            @Override
            protected void execute(final LMBArticleEffectType type, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, final Activity activity, final LMDocument document, final Infos infos, final Currency currency, final long montantCents, final String uuidTransaction) {
                // The active LMB profile and a client on the document are both required; each
                // missing one fails the effect with its own logged message.
                if (!ProfileHolder.isActiveProfileLMB()) {
                    String error = CommonsCore.getResourceString(activity, R.string.no_lmb);
                    Log_Dev.porteMonnaie.w(PorteMonnaie.class, "onError", error);
                    type.callFailure(new ChargementCarteException(infos, error));
                    return;
                }
                Client client = document.getClient();
                if (client == null) {
                    String error = CommonsCore.getResourceString(activity, R.string.no_client);
                    Log_Dev.porteMonnaie.w(PorteMonnaie.class, "onError", error);
                    type.callFailure(new ChargementCarteException(infos, error));
                    return;
                }


                // Back from minor units to a decimal amount, e.g. 1250 with 2 decimals gives
                // 12.50.
                BigDecimal montant = new BigDecimal(montantCents).movePointLeft(currency.decimals);

                final ReglementCompteClient.TransactionListener listener = new ReglementCompteClient.TransactionListener() {
                    @Override
                    public void onSuccess() {
                        Log_Dev.porteMonnaie.i(PorteMonnaie.class, "onSuccess");
                        type.callSuccess(new ChargementCarteSuccess(infos));
                    }

                    @Override
                    public void onError(ReglementCompteClient.Error error) {
                        // If the account already exists when activation and reload were both asked
                        // for, the effect switches to a plain reload instead of failing.
                        if (infos.activation && infos.rechargement && error.getType() == ReglementCompteClient.Error.Type.ACCOUNT_ALREADY_EXISTS) {
                            Log_Dev.porteMonnaie.w(PorteMonnaie.class, "onError", "=> Rechargement");
                            // Clearing activation on the shared Infos means the retry cannot come
                            // back here, since the condition needs activation set. The later
                            // success or error text then uses the reload wording.
                            infos.activation = false;
                            // The retry reuses every argument but appends "+" to the transaction
                            // id, so the reload gets an id distinct from the failed creation.
                            execute(type,result, activity,document,infos,currency,montantCents,uuidTransaction+"+");
                        } else {
                            String erreur = error.getLibelle(activity);
                            Log_Dev.porteMonnaie.w(PorteMonnaie.class, "onError", erreur);
                            type.callFailure(new ChargementCarteException(infos, erreur));
                        }
                    }
                };
                // Activation creates the account with the amount; otherwise a reload credits the
                // client's existing account found by getLmUuid.
                if (infos.activation) {
                    ReglementCompteClient.creation(document, uuidTransaction, client, montant, listener);
                } else if (infos.rechargement) {
                    ReglementCompteClient.transaction(document, uuidTransaction, client.getLmUuid(), false, montant, listener);
                } else {
                    // Reached only when neither flag is set; updateInfos already rejects that case
                    // for calls coming through startDeclencher.
                    type.callFailure(new ChargementCarteException(infos, activity.getString(R.string.aucune_action)));
                }
            }
        }

        /**
         * Success text comes from the operator and the activation flag, with a generic success
         * text when Infos or its operator is missing.
         */
        private static class ChargementCarteSuccess extends ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess {

            private Infos infos;

            public ChargementCarteSuccess(Infos infos) {
                this.infos = infos;
            }

            @Override
            public String getMessage(Context context) {
                if (infos != null && infos.operateur != null) {
                    return infos.operateur.getMessageSuccess(context, infos);
                } else {
                    return CommonsCore.getResourceString(context, R.string.success);
                }
            }

        }

        /**
         * Error whose text is prefixed with an operator-specific title line when the operator is
         * known.
         */
        private static class ChargementCarteException extends ArticleEffetException {

            private Infos infos;

            public ChargementCarteException(Infos infos, int messageID) {
                super(messageID);
                this.infos = infos;
            }

            public ChargementCarteException(Infos infos, int messageID, Object... params) {
                super(messageID, params);
                this.infos = infos;
            }

            public ChargementCarteException(Infos infos, String messageID) {
                super(messageID);
                this.infos = infos;
            }

            @Override
            public String getMessage(Context context) {

                if (infos != null && infos.operateur != null) {
                    // E.g. a device error label becomes the activate-or-charge error title, a line
                    // break, then that label.
                    return infos.operateur.getTitreError(context, infos) + "\n" + super.getMessage(context);
                } else {
                    return super.getMessage(context);
                }
            }
        }
    }

    /**
     * Status of one stored card-load effect; defaults to error with no card number.
     */
    public static class ResultCarteActivee {
        public ArticlesEffetsProcess.Statut statut = ArticlesEffetsProcess.Statut.error;
        public String numeroCarte = null;
    }

    /**
     * Reads the stored card-load effects of one sale line and returns null when there are none.
     * Otherwise it returns one entry per kept row, so the list can be empty even though rows
     * existed.
     */
    public static List<ResultCarteActivee> getCarteActivee(long idVenteContenu) {
        List<ResultCarteActivee> result = new ArrayList<>();

        List<HashMap<String, Object>> allVenteEffet = QueryExecutor.rawSelect("SELECT statut, details_statut FROM vente_effets WHERE id_vente_contenu = " + idVenteContenu + " AND id_article_effet = " + LMBArticleEffet.Type.chargement_carte.getKeyValue());
        if (allVenteEffet.isEmpty()) {
            return null;
        }

        ResultCarteActivee carteActivee;
        for (HashMap<String, Object> venteEffet : allVenteEffet) {
            carteActivee = new ResultCarteActivee();
            carteActivee.statut = ArticlesEffetsProcess.Statut.get(GetterUtil.getString(venteEffet, "statut"));
            // Applied rows are kept only when their status details JSON contains "numero_carte". A
            // row whose details fail to parse is logged and skipped.
            if (carteActivee.statut == ArticlesEffetsProcess.Statut.applied) {
                try {
                    JSONObject detail = new JSONObject(GetterUtil.getString(venteEffet, "details_statut"));
                    if (detail.has("numero_carte")) {
                        carteActivee.numeroCarte = GetterUtil.getString(detail, "numero_carte", null);
                        result.add(carteActivee);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Rows in any other status are kept with a null card number.
                result.add(carteActivee);
            }
        }
        return result;
    }

}
