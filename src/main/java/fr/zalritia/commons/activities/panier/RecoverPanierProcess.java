/*
 * Recovers a saved basket from the server by a code the user types or scans, rebuilds it as a
 * local sale and makes it the current document. getFromLMB must run first: it builds the progress
 * HUD that searchPanier and the response listener later show and dismiss, then opens the input
 * popup whose validate and scan paths both lead to searchPanier. The POST answer reaches
 * responseListenerNew, which builds the sale through getLmbVenteFromJson, saves it, sets it on
 * DocHolder and then runs marketing animations through playAMs. Results go back to the caller
 * through OnRecoverPanierListener, as onFailed with a ready-to-show message or as onSuccess.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPanierProcess {
    /**
     * Key inside the response's data object whose value is itself JSON text, so onSuccess parses
     * it a second time.
     */
    private static final String DATAS = "datas";

    private Activity activity;
    private OnRecoverPanierListener onRecoverPanierListener;
    /**
     * Created in getFromLMB; searchPanier and the response listener use it without a null check,
     * so searchPanier cannot run before getFromLMB.
     */
    private LMBSVProgressHUD lmbsvProgressHUD;

    public RecoverPanierProcess(Activity activity, OnRecoverPanierListener onRecoverPanierListener) {
        this.activity = activity;
        this.onRecoverPanierListener = onRecoverPanierListener;
    }

    /**
     * The HUD is built before the popup is shown so that it already exists when either input path
     * calls searchPanier. Both paths dismiss the popup first; the scan path also hides the
     * keyboard and gets the scanned value back through the camera callback.
     */
    public void getFromLMB() {
        lmbsvProgressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.recover_panier_loading));

        final InputPopupNice inputPopup = new InputPopupNice(
                CommonsCore.getResourceString(activity, R.string.identify_client_renseigner_code_barre));
        inputPopup.setInputType(InputType.TYPE_CLASS_TEXT);
        inputPopup.setMultiLineInput(false
        );
        inputPopup.setScanButton(new PerformedClickListener(Log_User.Element.RECOVER_PANIER_CLICK_SCANNER) {
            @Override
            public void performClick(@NonNull View view) {
                KeyboardUtils.hideKeyboard(activity, view);
                inputPopup.dismiss();
                ScannerUtils.startCamera(activity, RecoverPanierProcess.this::searchPanier);
            }
        });
        inputPopup.setElementValidate(Log_User.Element.RECOVER_PANIER_CLICK_VALIDER);
        inputPopup.setOnValidateListener(barcodeValue -> {
            inputPopup.dismiss();
            searchPanier(barcodeValue);
        });
        inputPopup.show(activity);
    }

    /**
     * Shows the HUD and posts the code to the basket endpoint; the answer arrives later in
     * responseListenerNew, which dismisses the HUD. Only a failure while building the JSON is
     * handled here, reporting the generic error and dismissing the HUD at once.
     */
    private void searchPanier(String barcodeValue) {
        lmbsvProgressHUD.showInView();
        try {
            JSONObject jsonToSend = getJsonToSend(barcodeValue);

            new LMBHttpRequestNew(ProfileHolder.getInstance().getActiveProfile(),
                    ApiUtil.PrefixApi.WS,
                    ApiUtil.APIs.ROVERCASH_PANIER_GET.toString(),
                    responseListenerNew
            ).executePost(jsonToSend.toString(), false);

        } catch (JSONException e) {
            e.printStackTrace();
            onRecoverPanierListener.onFailed(activity.getResources().getString(fr.zalritia.core.R.string.error));
            lmbsvProgressHUD.dismiss();
        }
    }

    /**
     * Puts the same code under both keys, e.g. code ABC gives
     * {"reference1":"ABC","reference2":"ABC"}.
     */
    @NonNull
    private JSONObject getJsonToSend(String barcodeValue) throws JSONException {
        JSONObject jsonToSend = new JSONObject();
        jsonToSend.put("reference1", barcodeValue);
        jsonToSend.put("reference2", barcodeValue);
        return jsonToSend;
    }


    /**
     * Checks automatic marketing animations for the article and contact triggers, tagged with this
     * class name. When the result has something to show, AMPopupsManager displays it and onSuccess
     * fires only from its end callback; otherwise onSuccess fires straight away.
     */
    private void playAMs() {
        List<AnimationMarketing.Declencheur> contextes = new ArrayList<>(
                Arrays.asList(
                        AnimationMarketing.Declencheur.article,
                        AnimationMarketing.Declencheur.contact
                )
        );
        CheckAnimationMarketingAuto.getInstance().checkAMs(contextes, "RecoverPanierProcess", new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                if (result.somethingToPop) {
                    AMPopupsManager ampm = new AMPopupsManager(new Runnable() {
                        @Override
                        public void run() {
                            onRecoverPanierListener.onSuccess();
                        }
                    });
                    ampm.start(activity);
                } else {
                    onRecoverPanierListener.onSuccess();
                }
            }
        });
    }

    /**
     * A 404 becomes the basket-not-found message and any other failure the generic error, and the
     * HUD is dismissed after the listener is told.
     */
    httpResponseListenerNew responseListenerNew = new httpResponseListenerNew() {
        @Override
        public void onFailed(int errorCode, String error) {
            if (errorCode == 404) {
                onRecoverPanierListener.onFailed(activity.getResources().getString(R.string.panier_not_found));
            } else {
                onRecoverPanierListener.onFailed(activity.getResources().getString(fr.zalritia.core.R.string.error));
            }
            lmbsvProgressHUD.dismiss();
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            lmbsvProgressHUD.dismiss();
            JSONObject jsonObj = response.body;

            // The HUD is already dismissed at this point, and a missing body or any code other
            // than 200 is still treated as a failure.
            if (jsonObj == null || response.code != 200) {
                onRecoverPanierListener.onFailed(activity.getResources().getString(fr.zalritia.core.R.string.error));
                return;
            }

            try {
                // The basket is read as a string under data.datas and parsed again; a missing key
                // or malformed text throws JSONException and ends in onFailed.
                JSONObject dataObj = jsonObj.getJSONObject("data");
                JSONObject allInfosObj = new JSONObject(dataObj.getString(DATAS));

                LMBVente vente = getLmbVenteFromJson(allInfosObj);

                // The sale is saved, its content ids are refreshed, it becomes the current
                // document and they are refreshed again before any animation runs.
                vente.doSaveOrUpdate();
                vente.refreshContentIdDoc();
                DocHolder.getInstance().setCurrentDocument(vente);
                vente.refreshContentIdDoc();

                // onSuccess is left to playAMs, so the caller hears back only once any animation
                // popups have finished.
                playAMs();

            } catch (JSONException e) {
                e.printStackTrace();
                onRecoverPanierListener.onFailed(activity.getResources().getString(fr.zalritia.core.R.string.error));
            }
        }
    };

    /**
     * Resets the sale's key to -1 before its first save, then parses the lines from the same JSON
     * and inserts each one after resetting its key to -1 and giving it a fresh uuid. The sale's
     * own uuid is regenerated only after its lines are written.
     */
    private LMBVente getLmbVenteFromJson(JSONObject json) {
        LMBVente lmbVente = LMBVenteFactory.createFromJson(json);
        lmbVente.setKeyValue(-1L);

        lmbVente.save();
        List<LMBDocLine> infoLines = FactoryUtils.DocumentUtils.parseDocLines(lmbVente, json);
        lmbVente.setDocLines(infoLines);
        for (LMBDocLineStandard docLineStandard : lmbVente.getContentList()) {
            docLineStandard.setKeyValue(-1L);
            docLineStandard.recreateUuidLm();
            docLineStandard.insertRowInDatabase();
        }

        lmbVente.recreateUuidLm();

        // Links the client named by client_uuid_lm when it is found locally, copying its key into
        // id_client; an unknown or missing uuid only writes a debug log and leaves the sale
        // without a client.
        String uuidClient = GetterUtil.getString(json, "client_uuid_lm");
        LMBClient client = (LMBClient) UIFront.getByUuid(new LMBSimpleSelectByUuid(LMBClient.class, uuidClient), false);
        if (client != null) {
            lmbVente.setClient(client);
            lmbVente.setData("id_client", client.getKeyValue());
        } else {
            Log_Dev.vente.d(RecoverPanierProcess.class, "getLMBVenteFromJson", "Aucun client trouvé pour l'uuid : " + uuidClient);
        }
        // Recomputes the document from its parameters and saves it again now that its lines and
        // client are in place.
        DocumentUtils.refreshDocumentWithParams(lmbVente);
        lmbVente.doSaveOrUpdate(false);

        return lmbVente;
    }

    /**
     * onFailed receives text already resolved from resources, and onSuccess carries nothing
     * because the recovered sale is the current document in DocHolder.
     */
    public interface OnRecoverPanierListener {
        void onFailed(String message);
        void onSuccess();
    }
}
