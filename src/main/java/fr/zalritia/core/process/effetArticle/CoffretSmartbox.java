/*
 * Activates a Smartbox gift box on a payment terminal. At payment it checks that the sale line has
 * one serial per unit. At sale validation it tries the favourite terminal first, then each usable
 * one, and sends the activation to the first that supports Prosodie. On success it writes an
 * activation comment on the line and validates; on failure, or when no terminal fits, it asks the
 * listener for a retry popup on the main thread.
 */
package fr.zalritia.core.process.effetArticle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.util.List;

public class CoffretSmartbox extends ArticleEffetFilter implements OnEncaissement, OnVenteValidation{

    /**
     * Résultat de l'activation du coffret Smartbox
     */
    public interface ActivationResult{
        /**
         * Called from activation's OperationListener: onSuccess for a SUCCESS result, onError for
         * any other result type.
         */
        void onSuccess();
        void onError();
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.coffret_smartbox;
    }

    @Override
    public void onEncaissement() {
        // Compares the serial count with the quantity truncated to an int. For example, a quantity
        // of 2 with one serial leads to refuse, while 3 serials for a quantity of 3 do not.
        if (getDocLine() instanceof LMBDocLineVente && ((LMBDocLineVente) getDocLine()).getSerials().size() != ((LMBDocLineVente) getDocLine()).getQuantity().intValue()){
            // Sets up the toast that reports the missing serials for the refusal.
            onFinishUI = new OnFinishUI() {
                @Override
                public void refuse() {
                    Toast.makeText(getActivity(), R.string.error_no_serial_smartbox, Toast.LENGTH_SHORT).show();
                }
            };
            refuse();
        }
        validate(null);
    }

    private boolean checkAndStart(RCPaymentDevice paymentDevice){
        // Returns true once the activation has been sent, whatever its outcome, so the callers
        // stop trying other terminals.
        if(paymentDevice != null && paymentDevice.hasProsodie()){
            activation(activity, getDocument(), (LMBDocLineVente)docLine, getMontantC3(), paymentDevice, new ActivationResult() {
                @Override
                public void onSuccess() {
                    // Uses the first serial, the same one that activation sent to the terminal.
                    addSerialIfSuccess(((LMBDocLineVente) getDocLine()).getSerials().get(0).serial, getDocLine());
                    validate(null);
                }

                @Override
                public void onError() {
                    new Handler(Looper.getMainLooper()).post(() -> ArticleEffetListener.get().needRetrySmartBoxPopup(CoffretSmartbox.this));
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onVenteValidation() {
        // The favourite terminal is tried first; a null favourite just returns false.
        boolean started = checkAndStart(RCPaymentDevice.Utils.getFavori());
        if(started)
            return;

        for (RCPaymentDevice tpe : RCPaymentDevice.Utils.getPaymentDevicesUtilisables()) {
            started = checkAndStart(tpe);
            if(started)
                return;
        }

        // Reached only when no terminal supports Prosodie.
        new Handler(Looper.getMainLooper()).post(() -> ArticleEffetListener.get().needRetrySmartBoxPopup(CoffretSmartbox.this));
    }

    @Override
    protected void doSerializeParams() {

    }

    /**
     * Lance l'activation du coffret sur le TPE
     * montant = prix ttc en centimes
     * codeFournisseur = premier code barre supplémentaire de l'article, sinon son code barre
     * numéro de série = premier numéro de série de la ligne
     */
    public static void activation(Activity activity, LMDocument document, LMBDocLineVente docLine, long montant, RCPaymentDevice paymentDevice, ActivationResult listener){
        OperationListener operationListener = new OperationListener() {
            @Override
            public void onResult(OperationResult result) {
                Log_Dev.effetArticle.i(CoffretSmartbox.class, "onVenteValidation()", OperationResult.Type.SUCCESS.name());
                if(result.type == OperationResult.Type.SUCCESS){
                    listener.onSuccess();
                }
                else{
                    listener.onError();
                }
            }
        };
        // The document key is sent as the reference, and the serial is the line's first one, so
        // the line must have at least one serial.
        PaymentDevice.Operation operation = PaymentDevice.Operation.ActivationProsodieCoffret(montant, String.valueOf(document.getKeyValue()), VendeurHolder.getCurrentID(), getCodeFournisseur(docLine.getArticle()), docLine.getSerials().get(0).serial);
        UIBuiltIn uiListener = new UIBuiltIn(activity, "Coffret Smartbox");
        uiListener.setDisplayErrorWithValidation(false);
        paymentDevice.setUIListener(uiListener);
        paymentDevice.executeOperation(activity, operationListener, operation);

    }

    private static String getCodeFournisseur(LMBArticle article){
        List<String> codesBarresSupp = article.getCodeBarresSupp();

        // For example, extra barcodes ["A", "B"] give "A"; with none, the article's main barcode
        // is used.
        return codesBarresSupp.isEmpty() ? article.getCodeBarre() : codesBarresSupp.get(0);
    }

    public long getMontantC3(){
        // Scales the unit price by the currency's decimal count and truncates; with 2 decimals,
        // 12.50 becomes 1250 and 12.505 also becomes 1250.
        return getArticle().getPuTTC().movePointRight(Currency.EUR.decimals).longValue();
    }

    public void addSerialIfSuccess(String value, LMBDocLine docLine){
        // Replaces the line's comment with the activation text built from the serial; any other
        // kind of line only gets an error logged.
        if(docLine instanceof LMBDocLineVente){
            ((LMBDocLineVente)docLine).setComment(CommonsCore.getContext().getString(R.string.coffret_activated, value));
        }
        else {
            Log_Dev.effetArticle.e(getClass(), "addSerialIfSuccess", "La docline utilisé pour l'effet coffret smartbox ne permet pas d'ajouter de numéro de série à la ligne !");
        }
    }
}
