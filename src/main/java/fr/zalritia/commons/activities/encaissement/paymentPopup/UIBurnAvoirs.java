/*
 * Uses a client's credit notes as payments and reports the resulting payments to a listener. start
 * shows a progress overlay and calls burnAvoirsClient, whose callbacks are posted to the main
 * looper so that the overlay, the popups and the listener run on the UI thread. When burning
 * finishes, successful uses become payments and failures with a message are gathered into one
 * message. The listener is called after that message is dismissed, or at once when there is none.
 * A credit note passed to the degraded mode callback is confirmed through a yes/no popup that also
 * shows a preview image.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.printer.wrappers.avoir.PreviewClientAvoirWrapper;
import fr.zalritia.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UIBurnAvoirs {

    public static void start(Context context, LMDocument document, List<ReglementAvoir.AvoirUse> avoirsFromClient, Result listener) {
        // Bound to the main looper so callbacks from burnAvoirsClient reach the UI thread,
        // whatever thread they arrive on.
        Handler handler = new Handler(Looper.getMainLooper());
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(context).showInView(400);
        LMBClientAvoir.burnAvoirsClient(document, avoirsFromClient, new LMBClientAvoir.AvoirsUseResult() {
            @Override
            public void onFinished(List<LMBClientAvoir.ResultAvoirUse> results) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
                        List<Reglement> reglements = new ArrayList<>();
                        String errorMessage = "";
                        // Each result becomes either a payment or, when its error is not blank,
                        // one line of the message; failures with a blank error go into neither.
                        for (LMBClientAvoir.ResultAvoirUse u : results) {
                            if (u.isSuccess()) {
                                reglements.add(u.getAvoir());
                            } else {
                                String error = u.getError();
                                if (StringUtils.isNotBlank(error)) {
                                    // Each line starts with an HTML line break and ends with the
                                    // credit note's amount in brackets, so two failures give two
                                    // such lines.
                                    errorMessage += "<br/> " + error + " (" + LMBPriceDisplay.getDisplayablePrice(u.getAvoir().getAmount(), true) + ")";
                                }
                            }
                        }
                        // The listener waits until the error popup is dismissed, and it gets an
                        // empty list when every use failed.
                        if (StringUtils.isNotBlank(errorMessage)) {
                            MessagePopupNice.show(context, errorMessage)
                                    .setOnDismissListener(new Runnable() {
                                        @Override
                                        public void run() {
                                            next(reglements);
                                        }
                                    });
                        } else {
                            next(reglements);
                        }
                    }

                    private void next(List<Reglement> reglements) {
                        listener.onFinished(reglements);
                    }
                });
            }

            @Override
            public void onModeDegrade(LMBClientAvoir avoir, Utils.BooleanListener bonListener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        alertAvoirModeDegrade(context, avoir, bonListener);
                    }
                });
            }

        });
    }

    private static void alertAvoirModeDegrade(Context context, LMBClientAvoir avoir, Utils.BooleanListener listener) {
        YesNoPopupNice popup = new YesNoPopupNice(context.getString(R.string.no_internet_forcer_use_avoir), CommonsCore.getResourceString(context, R.string.warning));
        // The popup cannot be cancelled, so the user must pick yes or no, and that choice reaches
        // the listener whenever one was given.
        popup.setCancellable(false);
        popup.setYesButtonText(CommonsCore.getResourceString(context, R.string.oui).toUpperCase());
        popup.setNoButtonText(CommonsCore.getResourceString(context, R.string.non).toUpperCase());
        popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean validated) {
                if (listener != null) {
                    listener.run(validated);
                }
            }
        });
        popup.show(context);

        // The preview is rendered after the popup is shown and is added as an extra view once its
        // bitmap is ready.
        new PreviewClientAvoirWrapper(avoir).toBitmap(context, new Utils.BitmapListener() {
            @Override
            public void run(Bitmap bitmap) {
                ImageView iv = new ImageView(context);
                iv.setImageBitmap(bitmap);
                popup.setAdditionalView(iv);
            }
        });
    }

    /**
     * Gets only the credit note uses that succeeded, as payments, on the main thread.
     */
    public interface Result {
        void onFinished(List<Reglement> reglements);
    }
}
