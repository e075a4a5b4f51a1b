package fr.zalritia.tpe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.DelayedForceClose;
import fr.zalritia.tpe.utils.LockableTask;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.math.BigDecimal;
import java.util.List;

/**
 * Relays payment-terminal events to a single UI listener and reports the final outcome to an
 * OperationListener. Listener calls are posted, so they run on the main looper in call order.
 */
public class TpeHandler extends Handler {
    private UITpeListener listener;
    private OperationResult operationResult;
    private OperationListener operationListener;

    public TpeHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Call before each operation. It cancels a pending forced close and starts a fresh result
     * holding the collected amount, so values from the previous operation are dropped.
     */
    public void set(OperationListener opListener, BigDecimal montantEncaisse) {
        DelayedForceClose.cancel();
        operationResult = new OperationResult(montantEncaisse);
        operationListener = opListener;
    }

    public void setListener(UITpeListener listener) {
        // The outgoing listener is dismissed only when a different instance replaces it. Setting
        // the same listener again keeps it open.
        if (this.listener != null && this.listener != listener) {
            this.listener.dismiss();
        }
        this.listener = listener;
        // A UI listener that also implements OperationListener becomes the result receiver, but
        // only when set() has not already installed one.
        if (operationListener == null && listener instanceof OperationListener) {
            operationListener = (OperationListener) listener;
        }
    }

    /**
     * Never returns null. Without a prior set(), a zero-amount result is created on demand.
     */
    public OperationResult getResult() {
        if (operationResult == null) {
            operationResult = new OperationResult(BigDecimal.ZERO);
        }
        return operationResult;
    }

    public Context getContext() {
        if (listener != null) {
            return listener.getContext();
        } else {
            return RCTpe.getContext();
        }
    }

    /**
     * Falls back to a no-op listener so posted callbacks never need a null check. This also
     * replaces a listener cleared by onDeleted().
     */
    public UITpeListener getListener() {
        if (listener == null) {
            return new EmptyUITpeListener();
        }
        return listener;
    }

    public void displayMessage(final Object messageOrResID) {
        if (messageOrResID instanceof String) {
            String s = (String) messageOrResID;
            // Any text message containing "ARRET" is silently dropped and never reaches the
            // listener. Resource IDs are not filtered.
            if (s.contains("ARRET")) {
                return;
            }
        }
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "displayMessage", "'" + PaymentDevice.translateMessage(getContext(), messageOrResID) + "'");
        }
        post(new Runnable() {
            @Override
            public void run() {
                getListener().onDisplayMessage(messageOrResID);
            }
        });
    }

    public void input(String[] libelles, String[] valeurs_defaut, Integer[] types, final PaymentDevice.Result<String[]> results) {
        input("", libelles, valeurs_defaut, types, results);
    }

    public void input(final String message, final String[] keys, final String[] defaultValues, final Integer[] types, final PaymentDevice.Result<String[]> results) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "input", "[(" + Utils.StringUtils.join(", ", keys) + ") (" + Utils.StringUtils.join(", ", defaultValues != null ? defaultValues : new String[]{}) + ")]");
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Wraps the caller's callback so both validation and cancellation are forwarded
                // unchanged.
                getListener().onInput(message, keys, defaultValues, types, new PaymentDevice.Result<String[]>() {
                    @Override
                    public void run(String[] arg) {
                        results.run(arg);
                    }

                    @Override
                    public void cancel() {
                        results.cancel();
                    }
                });
            }
        });
    }

    public void question(final String question, final String txtYes, final String txtNo, final PaymentDevice.Result<Boolean> result) {
        Log_Dev.i(getClass(), "question", "'" + question + "'");
        post(new Runnable() {
            @Override
            public void run() {
                getListener().onQuestion(question, txtYes, txtNo, result);
            }
        });
    }

    public void editFile(final String titre, final List<String> defaultFile, final PaymentDevice.Result<List<String>> result) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "editFile", "'" + titre + "'");
        }
        post(new Runnable() {
            @Override
            public void run() {
                getListener().onEditFile(titre, defaultFile, result);
            }
        });
    }

    public void choice(final List liste, final boolean cancelable, final PaymentDevice.Result<Integer> result) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "choice", "[" + Utils.StringUtils.join(", ", liste) + "]");
        }
        post(new Runnable() {
            @Override
            public void run() {
                getListener().onChoice(liste, cancelable, result);
            }
        });
    }

    public void signature(final PaymentDevice.Result<String> result) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "signature");
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The signature is stored on the current result before the caller is notified.
                // This assumes set() or getResult() has created operationResult, otherwise run()
                // throws.
                getListener().onSignature(new PaymentDevice.Result<String>() {
                    @Override
                    public void run(String arg) {
                        operationResult.setSignature(arg);
                        result.run(arg);
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }
        });
    }

    public void pinPad(final String title, final Integer inputType, final boolean direct, final boolean showMinus, final boolean showComma, final PaymentDevice.Result<String> result) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "pinPad", title);
        }
        post(new Runnable() {
            @Override
            public void run() {
                getListener().onPinPad(title, inputType, direct, showMinus, showComma, result);
            }
        });
    }

    public void onPrelecture(final IPrelecture prelecture) {
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "onPrelecture");
        }
        new OnPrelecture().start(prelecture);
    }

    /**
     * Blocks the calling thread in start() until the listener calls end() on the wrapper. It must
     * therefore never be started from the main thread, which has to run the posted listener call.
     */
    public class OnPrelecture extends LockableTask {
        private void start(final IPrelecture iPrelecture) {
            TpeHandler.this.post(new Runnable() {
                @Override
                public void run() {
                    getListener().onPrelecture(new IPrelecture() {
                        @Override
                        public void addCodeCredit(String codeCredit) {
                            iPrelecture.addCodeCredit(codeCredit);
                        }

                        @Override
                        public void changeMontant(long montant) {
                            iPrelecture.changeMontant(montant);
                        }

                        @Override
                        public CardType getCardType() {
                            return iPrelecture.getCardType();
                        }

                        @Override
                        public String getNumFid() {
                            return iPrelecture.getNumFid();
                        }

                        @Override
                        public String getDF71() {
                            return iPrelecture.getDF71();
                        }

                        @Override
                        public void end() {
                            // Unlocking is deferred by 200 ms on the main looper, which gives the
                            // UI time to finish before the waiting thread resumes.
                            TpeHandler.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unlock();
                                }
                            }, 200);
                        }
                    });
                }
            });
            // Waits here until end() unlocks. A listener that never calls end() blocks this thread
            // indefinitely.
            lockAndWait();
        }
    }

    public void setCancelable(final boolean value) {
        post(new Runnable() {
            @Override
            public void run() {
                getListener().setCancelable(value);
            }
        });
    }

    public void successConfiguration() {
        success(PaymentDevice.Operation.TypeSuccess.CONFIGURATION);
    }

    public void success(final PaymentDevice.Operation.TypeSuccess type) {
        DelayedForceClose.cancel();
        if (type != null) {
            Log_Dev.i(getClass(), "success", type != null ? type.name() : "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Built-in UIs are closed on success, while external listeners stay open.
                if (getListener() instanceof UIBuiltIn) {
                    ((UIBuiltIn) getListener()).dismiss();
                }

                // This assumes operationResult exists. Unlike error(), success does not create one
                // when it is missing.
                operationResult.setType(OperationResult.Type.SUCCESS);
                if (operationListener != null) {
                    // The field is cleared before the callback runs. If onResult() installs a
                    // listener, for example by starting another operation, it is kept, and the
                    // finished listener is notified only once.
                    OperationListener tmp = operationListener;
                    operationListener = null;
                    tmp.onResult(operationResult);
                }
            }
        });
    }

    public void error(String msg) {
        DelayedForceClose.cancel();
        if (msg == null) {
            msg = Utils.getString(getContext(), R.string.sys_failed);
        }
        if (Log_Dev.i()) {
            Log_Dev.i(getClass(), "error", "'" + msg + "'");
        }
        final String finalMsg = msg;
        post(new Runnable() {
            @Override
            public void run() {
                // With validation enabled, the error is first shown as a one-button question, and
                // the result is dispatched only after the user answers.
                if (getListener().displayErrorWithValidation()) {
                    question(finalMsg, "OK", null, new PaymentDevice.Result<Boolean>() {
                        @Override
                        public void run(Boolean arg) {
                            dispatchError();
                        }
                    });
                } else {
                    dispatchError();
                }
            }

            String error = finalMsg;

            private void dispatchError() {
                if (getListener() instanceof UIBuiltIn) {
                    ((UIBuiltIn) getListener()).dismiss();
                }
                // An error can arrive before any set(), so a zero-amount result is created to
                // carry the label.
                if (operationResult == null) {
                    operationResult = new OperationResult(BigDecimal.ZERO);
                }
                operationResult.setType(OperationResult.Type.ERROR);
                operationResult.errorLabel = error;
                if (operationListener != null) {
                    // The field is cleared before the callback runs. A nested operation started
                    // from onResult() can then install its own listener, and this one is never
                    // notified twice.
                    OperationListener tmp = operationListener;
                    operationListener = null;
                    tmp.onResult(operationResult);
                }
            }
        });
    }

    public void cancel() {
        post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is reported as an error with no label. Like success, it requires
                // operationResult to exist already.
                operationResult.setType(OperationResult.Type.ERROR);

                if (operationListener != null) {
                    OperationListener tmp = operationListener;
                    operationListener = null;
                    tmp.onResult(operationResult);
                }
            }
        });
    }

    public void showLoading(final boolean show) {
        post(new Runnable() {
            @Override
            public void run() {
                getListener().showLoading(show);
            }
        });
    }

    /**
     * Detaches both listeners without dismissing the UI. Later calls fall back to
     * EmptyUITpeListener and no result is delivered.
     */
    public final void onDeleted() {
        DelayedForceClose.cancel();
        Log_Dev.i(getClass(), "onDeleted");
        listener = null;
        operationListener = null;
    }

    /**
     * Headless default that answers every prompt at once, so operations never stall waiting for a
     * UI.
     */
    public static class EmptyUITpeListener implements UITpeListener, OperationListener {
        @Override
        public void onDisplayMessage(Object message) {

        }

        @Override
        public void onInput(String message, String[] labels, String[] defaultValues, Integer[] typesClavier, PaymentDevice.Result<String[]> results) {
            // Echoes the default values back. When defaultValues is null or shorter than labels,
            // the exception is caught and an array of three nulls is returned instead.
            String[] values = new String[labels.length];
            try {
                for (int i = 0; i < labels.length; i++) {
                    values[i] = defaultValues[i];
                }
            } catch (Exception e) {
                values = new String[3];
            }
            results.run(values);
        }

        @Override
        public void onQuestion(String msg, String btTxt1, String btTxt2, PaymentDevice.Result<Boolean> result) {
            // Answers with null rather than true or false, so callers must handle a null Boolean.
            result.run(null);
        }

        @Override
        public void onEditFile(String title, List<String> txt, PaymentDevice.Result<List<String>> result) {
            result.run(txt);
        }

        @Override
        public void onChoice(List choices, boolean closable, PaymentDevice.Result<Integer> result) {
            result.run(null);
        }

        @Override
        public void onSignature(PaymentDevice.Result<String> result) {
            result.run(null);
        }

        @Override
        public void onPinPad(String titre, Integer inputType, boolean direct, boolean showMinus, boolean showComma, PaymentDevice.Result<String> result) {
            result.run(null);
        }

        @Override
        public void showLoading(boolean display) {

        }

        @Override
        public void setCancelable(boolean mayClose) {

        }

        @Override
        public Context getContext() {
            // Returning null makes TpeHandler.getContext() yield null while this listener is
            // installed explicitly. Only a null listener falls back to RCTpe.
            return null;
        }

        @Override
        public void dismiss() {

        }


        @Override
        public void onResult(OperationResult op) {

        }
    }

    public interface UITpeListener {
        /**
         * The default implementation ends pre-reading immediately, which releases the thread
         * waiting in OnPrelecture.
         */
        default void onPrelecture(IPrelecture iPrelecture) {
            iPrelecture.end();
        }

        /**
         * Fonction permettant de poser une question
         *
         * @param titre      String à afficher en titre de la saisie
         * @param btTxt1     String à afficher sur le bouton principal
         * @param btTxt2     String à afficher sur le bouton secondaire (peut être null)
         * @param boolResult {@link fr.zalritia.tpe.PaymentDevice.Result<Boolean>} dès que l'utilisateur fait un choix
         */
        void onQuestion(String titre, String btTxt1, String btTxt2, final PaymentDevice.Result<Boolean> boolResult);

        /**
         * Fonction permettant d'afficher des messages.
         *
         * @param message message ou identifiant de ressource à afficher
         */
        void onDisplayMessage(Object message);

        /**
         * Fonction permettant de saisir différentes valeurs libellées. [Attention se lance sur le UIThread, penser à repost pour les opération long]
         *
         * @param message        String un message à afficher
         * @param labels         String[] les différents libellés des valeurs attendus
         * @param defaultValues  String[] les valeurs par défaut associé au libellé
         * @param typesClavier   Integer[] les types de saisie associés aux libellés
         * @param stringsResults callback dès que la saisie est validé.
         */
        void onInput(String message, final String[] labels, final String[] defaultValues, final Integer[] typesClavier, final PaymentDevice.Result<String[]> stringsResults);

        void onEditFile(String titre, List<String> txt, PaymentDevice.Result<List<String>> result);

        /**
         * Fonction permettant de poser un choix à l'utilisateur. [Attention se lance sur le UIThread, penser à repost pour les opération long]
         *
         * @param choices       Liste d'objet (template éventuellement) qui seront présenter à l'utilisateur.
         * @param closable      boolean définissant si l'utilisateur peut close la popup
         * @param indexResultat {@link fr.zalritia.tpe.PaymentDevice.Result<Integer>} dès que l'utilisateur fait un choix.
         */
        void onChoice(List choices, boolean closable, final PaymentDevice.Result<Integer> indexResultat);

        /**
         * Fonction appelé lors d'une demande de signature par l'interne de RC_TPE. [Attention se lance sur le UIThread, penser à repost pour les opération long]
         *
         * @param stringResult callback de type {@link fr.zalritia.tpe.PaymentDevice.Result<String>} dès que la signature est fini.
         */
        void onSignature(final PaymentDevice.Result<String> stringResult);

        /**
         * Fonction appelé lors d'une demande de saisie sur pavé numérique par l'interne de RC_TPE. [Attention se lance sur le UIThread, penser à repost pour les opération long]
         *
         * @param titre     String titre des la popup.
         * @param inputType Integer type de saisie attendu.
         * @param direct    boolean saisie directe.
         * @param showMinus boolean afficher la touche moins.
         * @param showComma boolean afficher la touche virgule.
         * @param stringPin {@link fr.zalritia.tpe.PaymentDevice.Result<String>} dès que la saisie est terminé.
         */
        void onPinPad(String titre, Integer inputType, boolean direct, boolean showMinus, boolean showComma, final PaymentDevice.Result<String> stringPin);

        /**
         * Afficher ou non un loading.
         *
         * @param visible si true -> Afficher -sinon-> cacher
         */
        void showLoading(final boolean visible);

        /**
         * Si true, passe par {@link #onQuestion(String, String, String, PaymentDevice.Result)} avant de transmettre l'erreur
         *
         * @return by default false
         */
        default boolean displayErrorWithValidation() {
            return false;
        }

        Context getContext();

        /**
         * Appelée quand ce listener est remplacé par un autre.
         */
        void dismiss();

        void setCancelable(boolean cancelable);
    }

    public interface IPrelecture {
        void changeMontant(long montant);

        String getDF71();

        //FONCTIONNALITE FID
        String getNumFid();

        void addCodeCredit(String codeCredit);

        CardType getCardType();

        /**
         * No-op by default. TpeHandler overrides it to release its waiting thread.
         */
        default void end() {
        }
    }
}
