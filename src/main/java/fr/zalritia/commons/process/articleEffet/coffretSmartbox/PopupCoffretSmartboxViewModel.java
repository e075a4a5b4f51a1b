/*
 * Starts a Smartbox coffret activation for one document line on a payment device that has
 * prosodie. It tries the favourite device first, then each usable device in order, and stops at
 * the first that qualifies. Success reports the line's first serial; failure is reported when the
 * activation errs or when no device qualifies. The amount sent is the article's TTC unit price in
 * the currency's smallest unit.
 */
package fr.zalritia.commons.process.articleEffet.coffretSmartbox;

import android.app.Activity;

import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;
import fr.zalritia.tpe.Currency;

class PopupCoffretSmartboxViewModel {

    private LMBDocLineVente docLine;
    private LMDocument document;

    public PopupCoffretSmartboxViewModel(LMDocument document, LMBDocLineVente docLine) {
        this.document = document;
        this.docLine = docLine;
    }

    /**
     * Returns true when an activation was started, not when it succeeded, so onRetry stops
     * looking; the result arrives later through the callback.
     */
    private boolean checkAndStart(Activity activity, RCPaymentDevice device, OnRetryListener onRetryListener){
        if(device != null && device.hasProsodie()){
            CoffretSmartbox.activation(activity, document, docLine, getMontantC3(), device, new CoffretSmartbox.ActivationResult() {
                @Override
                public void onSuccess() {
                    // The serial reported is the first one on the document line once activation
                    // succeeds.
                    String serialC3 =  docLine.getSerials().get(0).serial;
                    onRetryListener.onRetrySuccessful(serialC3);
                }

                @Override
                public void onError() {
                    onRetryListener.onRetryFailed();
                }
            });
            return true;
        }
        return false;
    }

    public void onRetry(Activity activity, OnRetryListener onRetryListener) {
        if(checkAndStart(activity, RCPaymentDevice.Utils.getFavori(), onRetryListener)){
            return;
        }

        for (RCPaymentDevice device : RCPaymentDevice.Utils.getPaymentDevicesUtilisables()) {
            if(checkAndStart(activity, device, onRetryListener)){
                return;
            }
        }
        //refus de partout.
        onRetryListener.onRetryFailed();


    }

    public long getMontantC3(){
        Currency currency = Currency.EUR;
        // movePointRight shifts by the currency's decimals: if decimals is 2, a price of 49.90
        // becomes 4990. longValue drops any further fraction, so 49.905 also gives 4990.
        return docLine.getArticle().getPuTTC().movePointRight(currency.decimals).longValue();
    }
}
