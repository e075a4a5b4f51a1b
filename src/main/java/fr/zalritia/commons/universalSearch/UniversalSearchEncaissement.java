/*
 * Resolves a scanned or typed term on the checkout screen by trying configured search functions
 * one at a time until one claims it. The public executeSearch copies the function list and starts
 * a thread. The private overload then pops the head of the list and asks fillCondition whether the
 * term applies. If it does, it runs execute through a wrapping listener. A rejection or an
 * onNothingFound callback moves on to the next function, and an empty list ends with
 * listener.onNothingFound. Nested subclasses, built by name through the instanciator, select a
 * device pole, cash drawer, printer or payment terminal, or hand the term to
 * ReglementRecognizerProcess to build a payment.
 */
package fr.zalritia.commons.universalSearch;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.process.reglement.ReglementRecognizerProcess;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class UniversalSearchEncaissement extends UniversalSearchEncaissementFunction {

    /**
     * Returns true at once, before any function runs, so the outcome reaches the caller only
     * through listener callbacks. terms must be non-null, because trim() is called on it inside
     * the runnable.
     */
    public static boolean executeSearch(final Activity activity, final String terms, final UniversalSearchEncaissementListener listener) {
        Utils.ThreadUtils.createAndStart(UniversalSearchEncaissement.class, "executeSearch", new Runnable() {
            @Override
            public void run() {
                Log_Dev.general.i(UniversalSearchEncaissement.class, "executeSearch", "Recherche universelle Encaissement - DEBUT avec le code barre : " + terms);
                // getFunctions() is copied into a new ArrayList because the private overload
                // consumes it with remove(0). The term is trimmed once here so every function sees
                // the same value; for example " 123 " becomes "123".
                executeSearch(activity, terms.trim(), new ArrayList<>(getFunctions()), listener);
            }
        });

        return true;
    }

    /**
     * Recurses once per function. It recurses directly when fillCondition rejects the term. It
     * also recurses from the function's onNothingFound callback when the function accepts the term
     * but finds no match, so asynchronous functions continue the chain when they report back. The
     * shared functions list shrinks by one element at each step.
     */
    private static void executeSearch(final Activity activity, final String terms, final List<UniversalSearchEncaissementFunction> functions,
                                      final UniversalSearchEncaissementListener listener) {
        if (functions.isEmpty()) {
            Log_Dev.general.i(UniversalSearchEncaissement.class, "executeSearch.functions.isEmpty", "Recherche universelle Encaissement - FIN");
            listener.onNothingFound();
            return;
        }
        final UniversalSearchEncaissementFunction function = functions.remove(0);
        String simpleName = function.getClass().getSimpleName();
        Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + simpleName + " ==> CHECK ===============");

        Log_Dev.general.i(UniversalSearchEncaissement.class, "executeSearch", "Recherche universelle Encaissement en cours : " + simpleName);

        if (function.fillCondition(terms)) {
            Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + simpleName + " ==> START ===============");
            // The wrapper follows each device, pole, payment or payment-device-needed outcome with
            // listener.onDone. Messages are forwarded alone, so a function that shows a message
            // must also signal onDone or another outcome, as REGLEMENT.onFailed does.
            function.execute(activity, terms, new InternListener() {
                @Override
                public void onNeedPaymentDevice() {
                    listener.onNeedPaymentDevice();
                    listener.onDone();
                }

                @Override
                public void onPaymentToAdd(Reglement reglement) {
                    listener.onPaymentToAdd(reglement);
                    listener.onDone();
                }

                @Override
                public void onDeviceSelected(WithIdentification device) {
                    listener.onDeviceSelected(device);
                    listener.onDone();
                }

                @Override
                public void onDeviceFailedToSelect(WithIdentification device) {
                    listener.onDeviceFailedToSelect(device);
                    listener.onDone();
                }

                @Override
                public void afficheMessage(String title, String message) {
                    listener.afficheMessage(title, message);
                }

                @Override
                public void afficheMessage(int idString, Object... args) {
                    listener.afficheMessage(idString, args);
                }

                @Override
                public void onNothingFound() {
                    // Not forwarded to the caller: the search resumes with the remaining
                    // functions, and only an exhausted list reaches the caller's onNothingFound.
                    executeSearch(activity, terms, functions, listener);
                }

                @Override
                public void onPoleSelected(LMBPolePeripherique.PoleSelectionResult poleSelectionResult) {
                    listener.onPoleSelected(poleSelectionResult);
                    listener.onDone();
                }

                @Override
                public void onDone() {
                    listener.onDone();
                }


            });
        } else {
            Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + simpleName + " ==> NOT MATCHED ===============");
            executeSearch(activity, terms, functions, listener);
        }
    }

    /**
     * Les sous-classes sont instanciées par réflexion via {@link IUniversalSearchEncaissementInstanciator}.
     */
    public UniversalSearchEncaissement(JSONObject function) {
        super(function);
    }

    public static class UniversalSearchEncaissementEncaissementInstanciator implements UniversalSearchEncaissementFunction.IUniversalSearchEncaissementInstanciator {

        @Override
        public UniversalSearchEncaissementFunction instanciate(String key, JSONObject function) throws Exception {
            // key must be the simple name of a nested class here; for example "TPE" loads
            // UniversalSearchEncaissement$TPE, which must declare a constructor taking a
            // JSONObject. An unknown key throws ClassNotFoundException to the caller.
            return (UniversalSearchEncaissementFunction) Class.forName(UniversalSearchEncaissement.class.getName() + "$" + key)
                    .getDeclaredConstructor(JSONObject.class).newInstance(function);
        }
    }

    static class POLE extends UniversalSearchDeviceEncaissement {
        POLE(JSONObject function) {
            super(function);
        }

        @Override
        public void execute(Activity activity, String terms, InternListener listener) {
            // Apostrophes doublées pour ne pas casser la requête SQL
            String where = "SELECT * FROM peripheriques_poles" +
                    " WHERE identifiant = '" + terms.replace("'", "''") + "' " +
                    "AND identifiant_type = '" + deviceIdentificationType.toString() + "' ";

            // Only the first returned pole is used when several rows share the identifier and
            // type.
            List<LMBPolePeripherique> poles = UIFront.getListOf(LMBPolePeripherique.class, where);
            if (poles.size() > 0) {
                selectDevices(activity, poles.get(0), listener);
            } else {
                listener.onNothingFound();
            }
        }

        /**
         * Printer and drawer are applied synchronously and flagged on the result. The payment
         * terminal is set asynchronously, so onPoleSelected is called from the terminal callback,
         * or directly when the pole has no terminal. A terminal failure still reports the result,
         * only without the terminal success flag.
         */
        public void selectDevices(Activity activity, LMBPolePeripherique pole, final InternListener onPoleSelected) {
            // Collects which devices were applied; its message is logged once the terminal outcome
            // is known.
            final LMBPolePeripherique.PoleSelectionResult poleSelectionResult = new LMBPolePeripherique.PoleSelectionResult(activity, pole);

            LMBAbstractPrinter printer = pole.getPrinter();
            if (printer != null) {
                LMBPrinterUtils.setFavori(printer.getUUID());
                poleSelectionResult.setPrinterConnectSucess();
            }

            LMBTiroirCaisse tiroir = pole.getTiroirCaisse();

            if (tiroir != null) {
                TerminalCaisseHolder.getInstance().setTiroirCaisse(tiroir, "Pôle de périphérique " + pole.getName(), true);
                poleSelectionResult.setTiroirCaisseConnectSucess();
            }

            final RCPaymentDevice tpe = pole.getTPE();

            if (tpe != null) {
                UiUtils.PaymentDevices.setFavori(activity, tpe, new PaymentDevice.SetFavoriListener() {
                    @Override
                    public void onSuccess() {
                        Log_Dev.tpe.i(ReglementRecognizerProcess.class, "selectDevices", "TPE " + tpe.getName() + " selectionné depuis un pôle de périphérique");
                        poleSelectionResult.setTPEConnectSucess();

                        Log_Dev.general.i(ReglementRecognizerProcess.class, "selectDevices", poleSelectionResult.getMessage().toString());
                        onPoleSelected.onPoleSelected(poleSelectionResult);
                    }

                    @Override
                    public void onFailure() {
                        Log_Dev.tpe.w(ReglementRecognizerProcess.class, "selectDevices", "TPE " + tpe.getName() + " non selectionné depuis un pôle de périphérique");

                        Log_Dev.general.i(ReglementRecognizerProcess.class, "selectDevices", poleSelectionResult.getMessage().toString());
                        onPoleSelected.onPoleSelected(poleSelectionResult);
                    }

                    @Override
                    public Context getContext() {
                        return activity;
                    }
                });
            } else {
                onPoleSelected.onPoleSelected(poleSelectionResult);
            }
        }
    }

    static class TIROIR_CAISSE extends UniversalSearchDeviceEncaissement {
        TIROIR_CAISSE(JSONObject function) {
            super(function);
        }

        @Override
        public void execute(Activity activity, String terms, InternListener listener) {
            List<LMBTiroirCaisse> tiroirAvailable = TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable();
            for (LMBTiroirCaisse tiroir : tiroirAvailable) {
                // A drawer matches only when its identification type equals the configured type
                // and its identification equals the term. StringUtils.equals treats two nulls as
                // equal and null against text as unequal.
                if (deviceIdentificationType.equals(tiroir.getIdentificationType()) && StringUtils.equals(tiroir.getIdentification(), terms)) {
                    // The first match becomes the active drawer, and the return below keeps
                    // onNothingFound from also being sent.
                    TerminalCaisseHolder.getInstance().setTiroirCaisse(tiroir, activity.getString(R.string.recherche_univ_page_encaissement), true);
                    listener.onDeviceSelected(tiroir);
                    return;
                }
            }
            listener.onNothingFound();
        }
    }

    static class IMPRIMANTE extends UniversalSearchDeviceEncaissement {
        IMPRIMANTE(JSONObject function) {
            super(function);
        }

        @Override
        public void execute(Activity activity, String terms, InternListener listener) {
            List<LMBAbstractPrinter> printers = LMBPrinterUtils.getUsablePrinterDevices();
            for (LMBAbstractPrinter printer : printers) {
                // Same matching rule as the drawer search: both type and identification must
                // match, and the first usable printer that matches becomes the favourite by UUID.
                if (deviceIdentificationType.equals(printer.getIdentificationType()) && StringUtils.equals(printer.getIdentification(), terms)) {
                    LMBPrinterUtils.setFavori(printer.getUUID());
                    listener.onDeviceSelected(printer);
                    return;
                }
            }
            listener.onNothingFound();
        }
    }

    static class TPE extends UniversalSearchDeviceEncaissement {
        TPE(JSONObject function) {
            super(function);
        }

        @Override
        public void execute(Activity activity, String terms, InternListener listener) {
            List<RCPaymentDevice> paymentDevices = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();
            for (final RCPaymentDevice paymentDevice : paymentDevices) {
                if (deviceIdentificationType.equals(paymentDevice.getIdentificationType()) && StringUtils.equals(paymentDevice.getIdentification(), terms)) {

                    // The search stops right after setFavori is started, so no later terminal is
                    // tried and onNothingFound is not sent. The result arrives later through
                    // onSuccess or onFailure.
                    UiUtils.PaymentDevices.setFavori(activity, paymentDevice, new PaymentDevice.SetFavoriListener() {
                        @Override
                        public void onSuccess() {
                            listener.onDeviceSelected(paymentDevice);
                        }

                        @Override
                        public void onFailure() {
                            listener.onDeviceFailedToSelect(paymentDevice);
                        }

                        @Override
                        public Context getContext() {
                            return activity;
                        }
                    });
                    return;
                }
            }
            listener.onNothingFound();
        }
    }

    static class REGLEMENT extends UniversalSearchEncaissement {

        final static String ID_REGLEMENT_MODE = "id_reglement_mode";
        /**
         * The payment mode this function offers, read from the function JSON; -1L is used when the
         * key is absent.
         */
        private Long idReglementMode;

        REGLEMENT(JSONObject function) {
            super(function);
            idReglementMode = GetterUtil.getLong(function, ID_REGLEMENT_MODE, -1L);
        }

        @Override
        public boolean fillCondition(String terms) {
            // fillCondition rejects every term whenever ReglementMode.get returns null for this
            // id, or when no document is current.
            ReglementMode reglementMode = ReglementMode.get(idReglementMode);
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            if (reglementMode != null && doc != null && reglementMode.isActifLMB()) {
                // The base condition is checked only after the mode exists, is active and a
                // current document is present.
                if (super.fillCondition(terms)) {
                    // The boolean tells getStatutForVente whether the document still has a
                    // positive amount to pay: 12.50 gives true, 0 or -5 gives false. The term is
                    // accepted only if the returned status is visible.
                    return reglementMode.getStatutForVente(doc, doc.getToPayValue().compareTo(BigDecimal.ZERO) > 0).isVisible();
                }
            }
            return false;
        }

        @Override
        public void execute(final Activity activity, String terms, final InternListener listener) {
            // The process receives the term and this function's mode id, and check() starts it.
            // Its callbacks map onto the search listener, where the payment and payment-device
            // outcomes also receive onDone from the wrapper.
            new ReglementRecognizerProcess(activity, new ReglementRecognizerProcess.ProcessListener() {
                @Override
                public void onNoMethodFound() {
                    // When no method is recognised, the search moves on to the next function.
                    listener.onNothingFound();
                }

                @Override
                public void onNeedPaymentDevice() {
                    listener.onNeedPaymentDevice();
                }

                @Override
                public void onPaymentToAdd(Reglement reglementTotal) {
                    listener.onPaymentToAdd(reglementTotal);
                }

                @Override
                public void onFailed(String title, String message) {
                    // A failure shows the message and then ends the search with onDone, without
                    // trying later functions.
                    listener.afficheMessage(title, message);
                    listener.onDone();
                }
            }, terms, idReglementMode).check();
        }
    }

    /**
     * Base for the device matchers: reads the expected identification type from the function JSON
     * once, at construction.
     */
    abstract static class UniversalSearchDeviceEncaissement extends UniversalSearchEncaissement {
        static final String IDENTIFICATION_TYPE = "identification_type";

        protected DeviceIdentification.DeviceIdentificationType deviceIdentificationType;

        UniversalSearchDeviceEncaissement(JSONObject function) {
            super(function);
            String identificationTypeString = GetterUtil.getString(function, IDENTIFICATION_TYPE);
            try {
                // valueOf throws for null or for a name that is not a constant, and both cases
                // fall back to UNKNOWN. The matcher then only matches devices whose identification
                // type is UNKNOWN.
                deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.valueOf(identificationTypeString);
            } catch (Exception e) {
                deviceIdentificationType = DeviceIdentification.DeviceIdentificationType.UNKNOWN;
                Log_Dev.general.w(UniversalSearchDeviceEncaissement.class, "UniversalSearchDeviceEncaissement", "Type d'identification inconnu : " + identificationTypeString);
            }
        }
    }
}
