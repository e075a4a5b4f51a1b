/*
 * Builds the messages shown to the card holder and posts them through UICallback as UIRequest
 * objects, either MESSAGE requests or QUESTION requests that carry button labels. The result
 * helpers pick a French first line and a MessageCode from the transaction type, and for other
 * languages they append the translated CardholderMessage text below it. Message posts that are
 * given a pause then put the calling thread to sleep for it, while question posts return at once
 * and leave the timeout to the request. All state is static: two label fields and the button
 * arrays built from them.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.Locale;
import java.util.logging.Level;

@SuppressWarnings("unused")
public final class CardholderDialog {
    /**
     * These two fields are declared before the arrays below so that they are set when the arrays
     * are built; if the order were reversed, the arrays would hold nulls.
     */
    private static String validLabel = "VALIDER";
    private static String cancelLabel = "ANNULER";

    /**
     * The labels are fixed French text and are not localised, unlike those from validateLabels().
     */
    public static final String[] validButtons = {CardholderDialog.validLabel};
    public static final String[] validCancelButtons = {CardholderDialog.validLabel, CardholderDialog.cancelLabel};

    private static String validateText(int languageCode) {
        return CardholderMessage.VALIDATE.getText(languageCode);
    }

    private static String cancelText(int languageCode) {
        return CardholderMessage.CANCEL.getText(languageCode);
    }

    private static String[] buttonLabels(int languageCode) {
        return new String[]{CardholderMessage.VALIDATE.getText(languageCode), CardholderMessage.CANCEL.getText(languageCode)};
    }

    private static int postMessage(UICallback callbacks, String message) {
        UIRequest request = new UIRequest(ActionType.MESSAGE, message);
        callbacks.postUIRequest(request);
        return 1;
    }

    private static int postPlainMessage(UICallback callbacks, String message, int languageCode) {
        UIRequest request = new UIRequest(ActionType.MESSAGE, message);
        callbacks.postUIRequest(request);
        return 1;
    }

    /**
     * The request carries a MessageCode only when one is given. After posting, it sleeps for
     * maxPause milliseconds on the calling thread, and an interruption ends the sleep early and
     * keeps the interrupt flag set. It always returns 1.
     */
    public static int postMessageWithDelaySmart(UICallback callbacks, String userMessage, int maxPause, MessageCode messageCode) {
        if (messageCode == null) {
            UIRequest request = new UIRequest(ActionType.MESSAGE, userMessage);
            callbacks.postUIRequest(request);
        } else {
            UIRequest request = new UIRequest(ActionType.MESSAGE, userMessage, messageCode);
            callbacks.postUIRequest(request);
        }
        if (maxPause > 0) {
            ByteUtils.sleep(maxPause);
        }
        return 1;
    }

    public static void postMessageWithCode(UICallback callbacks, String userMessage, int languageCode, MessageCode messageCode) {
        postMessageWithDelaySmart(callbacks, userMessage, languageCode, messageCode);
    }

    private static void postResultMessage(UICallback callbacks, CardholderMessage userMessage, int languageCode) {
        postMessageWithCode(callbacks, userMessage.getText(languageCode), 0, null);
    }

    private static void postResultMessageIgnoringDelay(UICallback callbacks, CardholderMessage userMessage, int languageCode, int maxPause) {
        postMessageWithCode(callbacks, userMessage.getText(languageCode), 0, null);
    }

    private static int postResult(UICallback callbacks, String firstLine, CardholderMessage userMessage, int languageCode) {
        return postResultAndPause(callbacks, firstLine, userMessage, languageCode, 0, MessageCode.UNKNOWN);
    }

    public static int postResultWithDelay(UICallback callbacks, String firstLine, CardholderMessage userMessage, int languageCode, int maxPause) {
        return postResultAndPause(callbacks, firstLine, userMessage, languageCode, maxPause, MessageCode.UNKNOWN);
    }

    /**
     * In French only firstLine is shown, because it is already the French text. In any other
     * language the translated message goes on a new line. For example, ENGLISH with "PAIEMENT
     * REFUSE" and PAYMENT_DECLINED gives "PAIEMENT REFUSE\n" followed by the English text. The
     * pause goes both into the request and into the sleep that follows.
     */
    private static int postResultAndPause(UICallback callbacks, String firstLine, CardholderMessage userMessage, int languageCode, int maxPause, MessageCode messageCode) {
        String totalMsg = (languageCode == Language.FRENCH) ? firstLine : (firstLine + "\n" + userMessage.getText(languageCode));
        UIRequest request = new UIRequest(ActionType.MESSAGE, totalMsg, maxPause, false, null, messageCode);
        callbacks.postUIRequest(request);
        if (maxPause > 0) {
            ByteUtils.sleep(maxPause);
        }
        return 1;
    }

    private static int postTwoPartMessage(UICallback callbacks, String firstLine, CardholderMessage userMessage1, CardholderMessage userMessage2, int languageCode, int maxPause, MessageCode messageCode) {
        // This is the same layout as postResultAndPause but with two translated lines. The request
        // and the sleep always use 2000 ms.
        String totalMsg = (languageCode == Language.FRENCH) ? firstLine : (firstLine + "\n" + userMessage1.getText(languageCode) + "\n" + userMessage2.getText(languageCode));
        UIRequest request = new UIRequest(ActionType.MESSAGE, totalMsg, 2000L, false, null, messageCode);
        callbacks.postUIRequest(request);
        ByteUtils.sleep(2000);
        return 1;
    }

    /**
     * The code is lower-cased with the default locale before matching, so "EN" and "en" both give
     * ENGLISH. Any code not in the six cases is logged, when SEVERE is enabled, and falls back to
     * French.
     */
    private static int languageFor(String lang) {
        switch (lang.toLowerCase(Locale.getDefault())) {
            case "fr":
                return Language.FRENCH;
            case "en":
                return Language.ENGLISH;
            case "de":
                return Language.GERMAN;
            case "es":
                return Language.SPANISH;
            case "it":
                return Language.ITALIAN;
            case "nl":
                return Language.DUTCH;
            default:
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("languageCode(): unknown language -> let's use French :" + lang);
                }
                return Language.FRENCH;
        }
    }

    public static void askTransactionTypeRefused(UICallback callbacks) {
        // This is a question with a single fixed VALIDER button and a 30000 ms timeout, and it
        // returns without waiting.
        UIRequest request = new UIRequest(ActionType.QUESTION, "TYPE TRANS REFUS", 30000L, false, CardholderDialog.validButtons, MessageCode.TRANSACTION_TYPE_DECLINED);
        callbacks.postUIRequest(request);
    }

    public static void postDeclined(UICallback callbacks, int languageCode, TransactionType transactionType) {
        String questionMessage;
        CardholderMessage message;
        MessageCode messageCode;
        // The three credit variants map to the credit texts and the three void variants to the
        // reversal texts. Every other type, including purchases, counts as a payment. The result
        // is then shown with a 1000 ms pause.
        switch (transactionType) {
            case CREDIT:
            case VAD_CREDIT:
            case CREDIT_VAD:
                questionMessage = "CREDIT REFUSE";
                message = CardholderMessage.REFUND_DENIED;
                messageCode = MessageCode.CREDIT_DECLINED;
                break;
            case VOID:
            case VOID_VAD:
            case VAD_VOID:
                questionMessage = "ANNUL REFUSEE";
                message = CardholderMessage.CANCEL_DENIED;
                messageCode = MessageCode.REVERSAL_DECLINED;
                break;
            default:
                questionMessage = "PAIEMENT REFUSE";
                message = CardholderMessage.PAYMENT_DECLINED;
                messageCode = MessageCode.PAYMENT_DECLINED;
                break;
        }
        postResultAndPause(callbacks, questionMessage, message, languageCode, 1000, messageCode);
    }

    public static void postAccepted(UICallback callbacks, int languageCode, TransactionType transactionType, boolean signatureVerif, boolean validateImmediately) {
        switch (transactionType) {
            case CREDIT:
            case VAD_CREDIT:
            case CREDIT_VAD:
                // When validateImmediately is set, a credit is announced as an accepted payment
                // instead of an accepted credit. Both cases use MessageCode.PAYMENT_ACCEPTED and
                // pause 500 ms.
                if (validateImmediately)
                    postResultAndPause(callbacks, "PAIEMENT ACCEPTE", CardholderMessage.PAYMENT_APPROVED, languageCode, 500, MessageCode.PAYMENT_ACCEPTED);
                else
                    postResultAndPause(callbacks, "CREDIT ACCEPTE", CardholderMessage.REFUND_APPROVED, languageCode, 500, MessageCode.PAYMENT_ACCEPTED);
                break;
            case VOID:
            case VOID_VAD:
            case VAD_VOID:
                // The void cases follow the same rule: an immediate validation shows the payment
                // text, and otherwise the cancellation text is shown.
                if (validateImmediately)
                    postResultAndPause(callbacks, "PAIEMENT ACCEPTE", CardholderMessage.PAYMENT_APPROVED, languageCode, 500, MessageCode.PAYMENT_ACCEPTED);
                else
                    postResultAndPause(callbacks, "ANNULATION ACCEPTEE", CardholderMessage.CANCEL_APPROVED, languageCode, 500, MessageCode.PAYMENT_ACCEPTED);
                break;
            default:
                // A payment that needs a signature check gets the two-line message with its own
                // MessageCode and a 2000 ms pause. Otherwise it gets the plain accepted message
                // with 500 ms.
                if (signatureVerif) {
                    postTwoPartMessage(callbacks, "PAIEMENT ACCEPTE\nSIGNATURE", CardholderMessage.PAYMENT_APPROVED, CardholderMessage.SIGNATURE, languageCode, 2000, MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE);
                } else {
                    postResultAndPause(callbacks, "PAIEMENT ACCEPTE", CardholderMessage.PAYMENT_APPROVED, languageCode, 500, MessageCode.PAYMENT_ACCEPTED);
                }
                break;
        }
    }

    public static void askQuestion(UICallback callbacks, String type, int languageCode, int timeout, MessageCode messageCode) {
        // A question gets one localised validate button. The timeout travels in the request, and
        // no sleep happens here.
        String[] buttons = validateLabels(languageCode);
        UIRequest request = new UIRequest(ActionType.QUESTION, type, timeout, false, buttons, messageCode);
        callbacks.postUIRequest(request);
    }

    public static void askResultQuestion(UICallback callbacks, String question, CardholderMessage detailsMessage, int languageCode, int maxPause, MessageCode messageCode) {
        String totalMsg = question;
        // The details line is added only when a language has been chosen (not 0) and it is not
        // French. French callers are expected to have the full text in question already.
        if (detailsMessage != null && languageCode != 0 && languageCode != Language.FRENCH) {
            totalMsg += "\n" + detailsMessage.getText(languageCode);
        }
        UIRequest request = new UIRequest(ActionType.QUESTION, totalMsg, maxPause, false, CardholderDialog.validButtons, messageCode);
        callbacks.postUIRequest(request);
    }

    private static void postTransactionResult(UICallback callbacks, CardholderMessage message, EmvTransaction transaction, int maxPause, MessageCode messageCode) {
        // The question text and the button label both use the transaction's languageDefault.
        askQuestion(callbacks, message.getText(transaction.languageDefault), transaction.languageDefault, maxPause, messageCode);
    }

    private static void postTransactionResultWithSecond(UICallback callbacks, CardholderMessage message1, CardholderMessage message2, EmvTransaction transaction, int maxPause, MessageCode messageCode) {
        askQuestion(callbacks, message1.getText(transaction.languageDefault), transaction.languageDefault, maxPause, messageCode);
    }

    /**
     * Returns a new one-element array on each call, so callers can change it without affecting
     * other requests.
     */
    public static String[] validateLabels(int languageCode) {
        return new String[]{CardholderMessage.VALIDATE.getText(languageCode)};
    }
}
