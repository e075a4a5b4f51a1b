/*
 * Transfers the current sale's basket to the back office and then closes the sale on the device.
 * start checks, in order, that the document is a sale, that the active profile is a back-office
 * one, that a favourite printer exists and that no payments are recorded, then asks for
 * confirmation. On yes, automatic marketing animations are applied, the sale is posted as JSON to
 * the basket web service, and on success a ticket carrying the transfer reference is queued for
 * printing before the sale is abandoned. The progress HUD field is created in
 * resumeAnimationMarketing and dismissed by each request outcome.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.AMApplicationResume;
import fr.zalritia.core.process.animationMarketing.ApplyAMProcess;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransfertPanierProcess {

    /**
     * getJsonToSend writes the same transfer reference under both reference keys.
     */
    static final String REFERENCE_1 = "reference1";
    static final String REFERENCE_2 = "reference2";
    static final String DATA_JSON = "data";
    private LMBSVProgressHUD lmbsvProgressHUD;
    private Activity activity;
    private LMDocument document;
    /**
     * The one-argument onFailed passes haveRefunds as false; start passes true only when recorded
     * payments block the transfer.
     */
    public interface OnTransferPanierListener {
        void onSuccess();
        void onAbort();
        default void onFailed(String msg){
            onFailed(msg,false);
        }
        void onFailed(String msg, boolean haveRefunds);
    }
    private OnTransferPanierListener onTransferPanierListener;

    public TransfertPanierProcess(Activity activity, LMDocument vente, OnTransferPanierListener onTransferPanierListener){
        this.activity = activity;
        this.onTransferPanierListener = onTransferPanierListener;
        this.document = vente;
    }

    /**
     * The first failing check reports through onFailed and stops there; the confirmation popup
     * appears only when all four pass.
     */
    public void start() {

        if(!document.isVente()){
            onTransferPanierListener.onFailed(activity.getResources().getString(R.string.not_a_vent));
        }else if (!ProfileHolder.isActiveProfileLMB()){
            onTransferPanierListener.onFailed(activity.getResources().getString(R.string.cnnect_to_back_office));
        }else if(LMBPrinterUtils.getFavoriPrinter() == null){
            onTransferPanierListener.onFailed(CommonsCore.getResourceString(activity, R.string.no_printer));
        }else if (!document.getReglements().isEmpty()){
            // haveRefunds is true here so the listener knows the existing payments must be
            // cancelled or refunded before a transfer can happen.
            onTransferPanierListener.onFailed(activity.getResources().getString(R.string.annuler_rembourser_reglement_tranfert), true);
        }
        else {

            YesNoPopupNice confirmTransfertPopup = new YesNoPopupNice(activity.getResources().getString(R.string.voulez_vous_transferer));
            // The popup cannot be dismissed, so the user must answer, and either answer leads to a
            // listener call or to the transfer.
            confirmTransfertPopup.setCancellable(false);
            confirmTransfertPopup.setOnValidateListener(validate -> {
                Log_User.logClick(Log_User.Element.TRANSFERT_PANIER_VALIDATE_TRANSFERT, validate, document.getLmUuid());
                if(validate) {
                    resumeAnimationMarketing();
                }else{
                    onTransferPanierListener.onAbort();
                }
            });
            confirmTransfertPopup.show(activity);
        }
    }

    /**
     * The HUD shown here stays up until one of the request outcomes in sendTransfertByAPI
     * dismisses it; the cast to LMBVente relies on start having checked isVente.
     */
    private void resumeAnimationMarketing() {
        lmbsvProgressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.transfert_panier_loading));
        lmbsvProgressHUD.showInView();
        LMBVente currentVente = ((LMBVente) document);
        // The animation result is not inspected: once application is done, the transfer is sent
        // whatever it contains.
        ApplyAMProcess my = new ApplyAMProcess(currentVente, AnimationMarketing.ActivationMode.auto, null, new AMApplicationResume(), new AMApplicationListener() {
             @Override
             public void onDone(AMApplicationResult commandes) {
                 sendTransfertByAPI(currentVente);
             }
         });
        my.executeOnExecutor(CheckAnimationMarketingAuto.AM_EXECUTOR);
    }
    private void sendTransfertByAPI(LMBVente document) {
        try {
            httpResponseListenerNew httpResponseListenerNew = new httpResponseListenerNew() {
                @Override
                public void onFailed(int code, String message) {
                    Log_Dev.request.d(TransfertPanierProcess.class, "sendTransfertByAPI.onFailed", "Echec de transfert du panier : code : " + code + " message + " + message);
                    lmbsvProgressHUD.dismiss();
                    onTransferPanierListener.onFailed(activity.getString(R.string.echec_transfert_code_message,code,message));
                }

                @Override
                public void onSuccess(HttpResponseNew hrn) {
                    lmbsvProgressHUD.dismiss();
                    // 409 is accepted as a success code below and means the basket was already
                    // sent: only a toast is shown, the listener is not called and the sale is not
                    // closed.
                    if (hrn.code == 409) {
                        Toast.makeText(activity, R.string.panier_deja_envoye, Toast.LENGTH_LONG).show();
                    } else {
                        finishTransfert();
                    }
                }
            };
            JSONObject postData = getJsonToSend(document);

            LMBHttpRequestNew httpRequest = new LMBHttpRequestNew(ProfileHolder.getInstance().getActiveProfile(), ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_PANIER.toString(), httpResponseListenerNew);
            // Registering 201 and 409 makes both arrive in onSuccess, where 409 is told apart.
            httpRequest.addAcceptedSuccessCode(201, 409);
            httpRequest.executePost(postData.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            lmbsvProgressHUD.dismiss();
            onTransferPanierListener.onFailed(activity.getResources().getString(R.string.error));
        }
    }

    /**
     * The ticket is queued before the sale is abandoned; clearing the current document and
     * onSuccess happen only in the abandon callback.
     */
    private void finishTransfert(){
        printTicket();
        Panier.abandonVente(activity, document, null, true, new Runnable() {
            @Override
            public void run() {
                DocHolder.getInstance().clearCurrentDoc();
                onTransferPanierListener.onSuccess();
            }
        });
    }

    /**
     * Builds {reference1: ref, reference2: ref, data: {each sale param, client_uuid_lm}}; e.g. ref
     * "R1", params {a: 1} and no client give
     * {"reference1":"R1","reference2":"R1","data":{"a":1,"client_uuid_lm":""}}.
     */
    private JSONObject getJsonToSend(LMBVente document) throws JSONException {
        String ref = document.getReferenceForTransfert();
        JSONObjectParcelable postData = new JSONObjectParcelable();
        postData.put(REFERENCE_1,ref);
        postData.put(REFERENCE_2,ref);

        JSONObject datas = new JSONObject();
        Map<String, Object> params = document.getParams();
        if (!params.isEmpty()){
            for(String key : params.keySet()){
                datas.put(key, params.get(key));
            }
        }

        Client c = document.getClient();
        // Written after the params, so it replaces any param with the same key; an empty string
        // marks a sale without client.
        datas.put("client_uuid_lm", c != null ? c.getLmUuid() : "");
        postData.put(DATA_JSON, datas);
        Log_Dev.vente.i(TransfertPanierProcess.class, "getJsonToSend", datas.toString());
        return postData;
    }

    /**
     * The printer is checked again here; if it is missing onFailed is called, yet finishTransfert
     * still abandons the sale and calls onSuccess.
     */
    private void printTicket(){

        if (LMBPrinterUtils.getFavoriPrinter() == null) {
            onTransferPanierListener.onFailed(activity.getString(R.string.pas_imprimante));
            return;
        }
        String reference = document.getReferenceForTransfert();

        LMDocument doc = document;
        // The document is reloaded from the database by class and key, and the barcode data is set
        // on that reloaded copy, which is what gets printed.
        doc = (LMDocument) UIFront.getById(doc.getClass(), doc.getKeyValue());
        doc.setData("code_barre",reference);
        DocQueueBuilder.getInstance().queue(doc, 1, false, true);
        // These callbacks only show toasts; the print outcome does not change the transfer's
        // result.
        EasyPrintingProcess.printQueue(new EasyPrintingProcess.OrderSendListener() {
            @Override
            public void orderSend() {
                Toast.makeText(activity, activity.getResources().getString(R.string.print_loading), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void noPrinter() {
                Toast.makeText(activity, activity.getResources().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
