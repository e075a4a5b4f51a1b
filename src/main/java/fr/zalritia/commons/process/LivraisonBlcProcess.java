/*
 * Finishes a delivery note (BLC) that is linked to a client. start checks the document, then work
 * moves to the main thread. There it asks for a signature when DEMANDER_SIGNATURE_BLC is set, and
 * the document is validated, saved and sent, and removed from DocHolder. A progress HUD shows for
 * 500 ms, then a toast, then the end callback.
 */
package fr.zalritia.commons.process;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMDocument;

public class LivraisonBlcProcess {

    private LMBBlc bonLivraison;
    private Activity activity;
    private Runnable onEnd;

    /**
     * A null, empty or non-delivery-note document returns silently. A note with client id 0 or
     * less shows a warning popup. In both cases end is not run.
     */
    public static void start(Activity activity, LMDocument bonLivraison, Runnable end){
        if(bonLivraison != null && !bonLivraison.isEmpty() && bonLivraison.isBonLivraison()) {
            if(bonLivraison.getIdClient() > 0){
                new LivraisonBlcProcess(activity, (LMBBlc) bonLivraison, end);
            }else{
                MessagePopupNice mp = new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.warning_association_client_blc), CommonsCore.getResourceString(activity, R.string.warning));
                mp.show(activity);
            }
        }
    }

    private LivraisonBlcProcess(final Activity activity, LMBBlc bonLivraison, final Runnable end){
        this.activity = activity;
        this.bonLivraison = bonLivraison;
        this.onEnd = end;
        // Posting to the main looper lets start be called from any thread while the popups are
        // built on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    private void start(){
        // When a signature is required, the rest of the flow runs only from the popup's validation
        // callback.
        if(RoverCashVariableInstance.DEMANDER_SIGNATURE_BLC.get()){
            SignaturePopup s = new SignaturePopup(activity, new SignaturePopup.OnSignatureValidated() {
                @Override
                public void onSignatureValidated(Bitmap bitmap) {
                    bonLivraison.attachSignature(bitmap, "signature_base64");
                    onEndSignature();
                }
            });
            s.show();
        }else{
            onEndSignature();
        }
    }

    private void onEndSignature(){
        bonLivraison.setValidated();
        bonLivraison.saveAndSend();
        DocHolder.getInstance().clearThisDoc(bonLivraison);
        final LMBSVProgressHUD pop = new LMBSVProgressHUD(activity).showInView();
        // end must be non-null, since it is run unconditionally after the 500 ms delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                pop.dismiss();
                RCToast.makeText(activity, "Le bon de livraison a été traité");
                onEnd.run();
            }
        }, 500);
    }

}
