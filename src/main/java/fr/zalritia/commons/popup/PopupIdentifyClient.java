/*
 * Identifies a client for the current sale from a loyalty card number and reports the outcome
 * through OnClientFound. PopupIdentifyClient sends typed input, the validate button, camera scans,
 * a hardware scanner and the hidden scan field into loadClientFromFid, which calls
 * SearchClientFidelite.run. run queries a remote service behind a progress HUD when
 * ApplicationTemplate.isGL() holds, and the local clients table otherwise. Terminal reads started
 * from tiles pass through onDevicesCompatibles and startPrelecture, then go back into run with the
 * card data and a client type from loadGaxType. SelectClientAfterIdentify is a listener that
 * attaches the result to the current sale and document.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayClientIdentification;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayConsumerIdentificationRequest;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.SQLUtils;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PopupIdentifyClient extends PopupCardAction implements BarCodeListener {

    /**
     * Uses the loyalty-card title string and an empty message, so the message line shows nothing.
     */
    public PopupIdentifyClient(Activity activity, SearchClientFidelite.OnClientFound listener){
        super(activity, activity.getResources().getString(R.string.carte_fidelite),"", listener);
    }

    public PopupIdentifyClient(Activity activity, String dialogTitle, SearchClientFidelite.OnClientFound listener){
        super(activity, dialogTitle,"", listener);
    }

    @Override
    protected void initCards() {
        // Passes the wrapped listener, so a client found after a terminal read also closes this
        // dialog.
        cards = Card.get(activity, listener);
    }

    @Override
    public void initOtherContent() {
        super.initOtherContent();
        edtBarcode.setHint(R.string.saisir_numero_fid);
        edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Handles both the keyboard action and a hardware Enter, but only when a key event is
        // attached: a null event returns false at once. Blank input shows a toast and leaves the
        // dialog open. Otherwise the keyboard is hidden and the dialog dismissed before the lookup
        // starts, and returning true consumes the action.
        edtBarcode.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null)
                return false;
            if (actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (StringUtils.isBlank(edtBarcode.getText().toString())) {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT);
                } else {
                    KeyboardUtils.hideKeyboard(activity, edtBarcode);
                    alertDialog.dismiss();
                    loadClientFromFid(edtBarcode.getText().toString());
                    return true;
                }
            }
            return false;
        });
        new LMLogSaisie(edtBarcode, Log_User.Element.POPUP_CARTE_SAISIR_NUMERO_FID);

        viewScanner.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_SCANNER) {
            @Override
            public void performClick(View v) {
                // Camera results come back through onBarCodeScanned, the same path as the hardware
                // scanner.
                ScannerUtils.startCamera(activity, PopupIdentifyClient.this::onBarCodeScanned);
            }
        });

        btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_VALIDER) {
            @Override
            public void performClick(View v) {
                // Only an empty string is refused here; the dialog stays open and closes only when
                // the wrapped listener receives a final outcome.
                if(edtBarcode.getText().toString().isEmpty()){
                    RCToast.makeText(activity, activity.getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT);
                }else {
                    loadClientFromFid(edtBarcode.getText().toString());
                }
            }
        });

        // Registers this popup as the BarCodeListener, whose onBarCodeScanned forwards each code
        // to the lookup.
        new ScannerUtils(PopupIdentifyClient.this).start(activity);
        // Called from initOtherContent inside show(), so view already exists, as initDummyForScan
        // requires.
        initDummyForScan(new Scanned() {
            @Override
            public void result(String result) {
                loadClientFromFid(result);
            }
        });
    }

    @Override
    public void onBarCodeScanned(String result) {
        loadClientFromFid(result);
    }

    /**
     * No terminal card data or client type exists for typed or scanned numbers, so both extra
     * arguments are null.
     */
    protected void loadClientFromFid(String numero_fid) {
        PopupIdentifyClient.SearchClientFidelite.run(activity, numero_fid, null, null, listener);
    }


    /**
     * Variant with an empty tile list, whose numbers are resolved by an external consumer
     * identification request instead of run.
     */
    public static class PopupIdentifyClientLyfPay extends PopupIdentifyClient {

        public PopupIdentifyClientLyfPay(Activity activity, PopupIdentifyClient.SearchClientFidelite.OnClientFound listener){
            super(activity, "Client LyfPay", listener);
        }

        @Override
        protected void initCards() {
            // Only runs when ApplicationTemplate.isGL() holds; otherwise cards stays null, and
            // show() treats both cases as no tiles.
            cards = new ArrayList<>();
        }

        @Override
        protected void loadClientFromFid(String numero_fid) {
            PopupIdentifyClient.SearchClientFidelite.runLyfPay(activity, numero_fid, listener);
        }

    }

    public static class SearchClientFidelite {

        /**
         * typeClientGaxBin is forwarded only on the dummy-client path, after onDummyFound, so the
         * wrapped listener has already closed the dialog when the type arrives.
         */
        public static void run(Activity activity, String numeroFidelite, String df71, String typeClientGaxBin, OnClientFound listener){
            if(ApplicationTemplate.isGL()){
                // The HUD is dismissed in each final callback; onAfficheMessage only shows a toast
                // and leaves it up.
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity);
                progress.showTest(activity, false, activity.getString(R.string.recherche_client_, numeroFidelite));
                GLClientByCarte.get(activity, numeroFidelite, df71, new LMBHttpRequestNew.SearchClientListener() {
                    @Override
                    public void onDummyClient(Client glClient, LMBHttpRequestNew.Origine origine) {
                        progress.dismiss();
                        listener.onDummyFound(glClient, origine);
                        if(StringUtils.isNotBlank(typeClientGaxBin))
                            listener.onGaxTypeLoaded(typeClientGaxBin);
                    }

                    @Override
                    public void onNotFound(String errorMsg) {
                        progress.dismiss();
                        // An empty service message is replaced by the unknown-card text.
                        listener.onNotFound(errorMsg.isEmpty() ? activity.getString(R.string.carte_client_inconnue) : errorMsg);
                    }

                    @Override
                    public void onClientFound(Client client) {
                        // A client that isFromThisEnseigne rejects and that is not flagged
                        // isClientRH is replaced, after a toast, by a dummy built from the card
                        // number. The GLClient cast is reached only when the first check is true
                        // and assumes the service returns GLClient objects.
                        if (!client.isFromThisEnseigne() && !((GLClient)client).isClientRH()) {
                            RCToast.makeText(activity, activity.getString(R.string.carte_mauvaise_enseigne), Toast.LENGTH_SHORT);
                            client = GLClientByCarte.instanciateDummyClient(numeroFidelite);
                        }
                        progress.dismiss();


                        // Reached for both a kept and a replaced client; the wrapped listener
                        // closes the dialog here.
                        listener.onClientInfoLoaded(client);
                    }

                    @Override
                    public void onAfficheMessage(String msg) {
                        RCToast.makeText(activity, msg, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                // Local lookup: the escaped number is concatenated into the query. When several
                // accounts match, the first row wins. This branch completes synchronously, so the
                // listener is called before run returns.
                String numero_fid_db = SQLUtils.sqlEscapeString(numeroFidelite);
                List<LMBClient> clientsList = UIFront.getListOf(LMBClient.class, "SELECT * FROM clients as c " +
                        " JOIN fidelite_comptes as cc ON cc.id_client = c.id_client" +
                        " WHERE cc.numero_fidelite_programme = " + numero_fid_db);
                if(clientsList.size() > 0) {
                    LMBClient client = clientsList.get(0);
                    Log_Dev.client.d(PopupIdentifyClient.class, "loadClientFromFid", "Client trouvé grace au numéro fid " + numeroFidelite + " : " + client.getNom_complet());
                    listener.onClientInfoLoaded(client);
                } else {
                    Log_Dev.client.d(PopupIdentifyClient.class, "loadClientFromFid", "Aucun dlient trouvé grace au numéro fid " + numeroFidelite);
                    RCToast.makeText(activity, activity.getString(R.string.aucun_client_trouve), Toast.LENGTH_SHORT);
                    listener.onNotFound(activity.getString(R.string.carte_client_inconnue));
                }
            }
        }

        public static void runLyfPay(Activity activity, String numeroFidelite, OnClientFound listener){

            boolean lyfPayActif = ModuleLyfPay.isActif();
            boolean gestionClient = ModuleLyfPay.gestionClient();
            // All three checks must hold: the module is active, it manages clients, and the code
            // maps to a known identification type. Otherwise the method returns without calling
            // listener.
            if(lyfPayActif && gestionClient && LyfPayClientIdentification.getTypeFromCode(numeroFidelite) != null){
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity);
                progress.showTest(activity, false, activity.getString(R.string.recherche_du_client));
                LyfPayConsumerIdentificationRequest request = new LyfPayConsumerIdentificationRequest();
                request.search(numeroFidelite, new LyfPayConsumerIdentificationRequest.ConsumerListener() {
                    @Override
                    public void onFound(JSONObject consumer) {
                        // The consumer's readable id is matched against the third-party reference
                        // of local clients; a blank id goes to the outer onNotFound.
                        String refClient = LyfPayConsumerIdentificationRequest.getReadableId(consumer);
                        if(StringUtils.isNotBlank(refClient)) {
                            LMBClient.LMBClientTiers.getClientByRefClientTiers("LYFPAY", refClient, new LMBClient.LMBClientTiers.ClientResult() {
                                @Override
                                public void onResult(Client client) {
                                    if(client!= null) {
                                        progress.dismiss();
                                        String paymentToken = LyfPayConsumerIdentificationRequest.getPaymentToken(consumer);
                                        if (StringUtils.isNotBlank(paymentToken)) {
                                            // The token is stored on the current document, created
                                            // if needed, before the listener runs, so code
                                            // reacting to the client can already read it.
                                            DocHolder.getInstance().getNonNullCurrentDoc().setDataVolatile("lyfpay_payment_token", paymentToken);
                                        }
                                        listener.onClientInfoLoaded(client);
                                    } else {
                                        // Calls the inner ClientResult.onNotFound, which dismisses
                                        // the HUD and reports that the client does not exist
                                        // locally.
                                        onNotFound();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    progress.dismiss();
                                    listener.onNotFound("Le client LyfPay n'existe pas sur RoverCash");
                                }
                            });
                        } else {
                            // Calls the outer ConsumerListener.onNotFound, which reports the
                            // not-identified text.
                            onNotFound();
                        }
                    }

                    @Override
                    public void onNotFound() {
                        progress.dismiss();
                        listener.onNotFound(activity.getString(R.string.client_pas_identifie));
                    }
                });
            }
        }

        public static void runCofinoga(Activity context, OnClientFound listener){
            // Uses only devices flagged usable for this tender type; abordAfter is false here and
            // true in runGax.
            List<RCPaymentDevice> devices = RCPaymentDevice.Utils.getPaymentDeviceUtilisableWithCofinoga();
            onDevicesCompatibles(context, devices, PaymentDevice.TenderType.COFINOGA,false, listener);
        }

        public static void runGax(Activity activity, OnClientFound listener){
            List<RCPaymentDevice> devices = RCPaymentDevice.Utils.getPaymentDevicesUtilisablesWithGax();
            onDevicesCompatibles(activity, devices, PaymentDevice.TenderType.GAX, true, listener);
        }

        /**
         * With zero devices, only a toast is shown and the listener is never called. With one
         * device, the read starts at once. With several, the user picks one in SelectDevicePopup,
         * and the cast then requires activity to implement NFC.ActivityListenable or a
         * ClassCastException is thrown.
         */
        private static void onDevicesCompatibles(Activity activity, List<RCPaymentDevice> devices, PaymentDevice.TenderType type, boolean abordAfter, OnClientFound listener){
            if(devices.isEmpty()){
                RCToast.makeText(activity, activity.getString(R.string.aucun_terminal_compatible), Toast.LENGTH_SHORT);
            } else if(devices.size() == 1){
                RCPaymentDevice device = devices.get(0);
                startPrelecture(activity, device, abordAfter, type, listener);
            } else {
                SelectDevicePopup<RCPaymentDevice> popup = new SelectDevicePopup<>(((NFC.ActivityListenable) activity), devices, new SelectDevicePopup.OnDeviceSelectedListener<RCPaymentDevice>() {
                    @Override
                    public void onDeviceSelected(RCPaymentDevice device) {
                        startPrelecture(activity, device, abordAfter, type, listener);
                    }
                });
                popup.show();
            }
        }

        private static void startPrelecture(Activity activity, RCPaymentDevice device, boolean abordAfter, PaymentDevice.TenderType type, OnClientFound listener) {
            // On success, the card number, DF71 data and the client type derived from the card go
            // back into run, so the search matches the one for typed numbers. Any other result
            // type only shows an error toast.
            OperationListener result = new OperationListener() {
                @Override
                public void onResult(OperationResult result) {
                    if (result.type == OperationResult.Type.SUCCESS) {
                        run(activity, result.getNumeroFidelite(), result.getDF71(), loadGaxType(result.getCardType(), result.getGaxCode()), listener);
                    } else {
                        RCToast.makeText(activity, activity.getResources().getString(R.string.error_occur), Toast.LENGTH_SHORT);
                    }
                }
            };
            // Bound before the operation starts, so the device has a UIBuiltIn for this activity
            // and device name from the outset.
            device.setUIListener(new UIBuiltIn(activity, device.getName()));
            // The prelecture carries the current seller ID, the abort flag and the tender type.
            device.executeOperation(activity, result, PaymentDevice.Operation.Prelecture(VendeurHolder.getCurrentID(), abordAfter, type));
        }

        /**
         * Returns null unless the card type is gax and caor18 is non-blank. Each configured
         * entry's "code" is compared, falling back to "value" when "code" is blank. The first
         * equal entry with a non-blank "type" wins, and an equal entry with a blank type is passed
         * over. Example: "1234" against [{"value":"1234","type":"A"}] gives "A".
         */
        private static String loadGaxType(CardType cardType, String caor18) {
            String typeClient = null;
            if(cardType == CardType.gax && !StringUtils.isBlank(caor18)){
                JSONArray gaxDatas = RoverCashVariableInstance.IDENTIFICATION_CLIENT_GAX_BIN.get();
                for (int i=0; i<gaxDatas.length(); i++){
                    JSONObject gaxData = Utils.JSONUtils.getJSONObject(gaxDatas, i);
                    if(gaxData != null) {
                        String bin = Utils.JSONUtils.getString(gaxData, "code");
                        if (StringUtils.isBlank(bin))
                            bin = Utils.JSONUtils.getString(gaxData, "value");

                        if (caor18.equals(bin)) {
                            String type = Utils.JSONUtils.getString(gaxData, "type");
                            if (StringUtils.isNotBlank(type)) {
                                typeClient = type;
                                break;
                            }
                        }
                    }
                }
            }
            return typeClient;
        }

        /**
         * onGaxTypeLoaded has an empty default, so implementers that ignore client types need not
         * override it.
         */
        public interface OnClientFound {
            void onClientInfoLoaded(Client client);
            void onDummyFound(Client client, LMBHttpRequestNew.Origine origine);
            void onNotFound(String error);
            default void onGaxTypeLoaded(String gaxType){}
        }
    }

    /**
     * Puts the identified client, or the dummy, on the current sale through ListenerUtils, and
     * records a card's client type on the current document.
     */
    public static class SelectClientAfterIdentify implements SearchClientFidelite.OnClientFound {

        private Activity activity;
        private ListenerUtils.SelectClientListener listener;

        public SelectClientAfterIdentify(Activity activity, ListenerUtils.SelectClientListener selectClientListener) {
            this.activity = activity;
            this.listener = selectClientListener;
        }

        @Override
        public void onClientInfoLoaded(Client client) {
            ListenerUtils.setClientForCurrentVente(activity, client, listener);
        }

        @Override
        public void onDummyFound(Client dummy, LMBHttpRequestNew.Origine origine) {
            // Only the erreur and mauvaise_enseigne origins produce a toast and a log entry. Every
            // origin then reaches onClientInfoLoaded, so the dummy is still set on the sale.
            switch (origine){
                case erreur:
                    RCToast.makeText(activity, activity.getString(R.string.service_id_client_indispo), Toast.LENGTH_SHORT);
                    Log_Dev.client.w(PopupIdentifyClient.class, "onDummyFound", "Service identification client indisponible");
                    break;
                case mauvaise_enseigne:
                    RCToast.makeText(activity, activity.getString(R.string.carte_mauvaise_enseigne), Toast.LENGTH_SHORT);
                    Log_Dev.client.i(PopupIdentifyClient.class, "onDummyFound", "La carte n'appartient pas à la bonne enseigne");
                    break;
            }
            onClientInfoLoaded(dummy);
        }

        @Override
        public void onNotFound(String error) {
            // Only a toast; no client is set on the sale.
            RCToast.makeText(activity, error, Toast.LENGTH_SHORT);
        }

        @Override
        public void onGaxTypeLoaded(String gaxType) {
            // Applies only when the current document carries characteristics. An existing type
            // value is never overwritten, and the marketing check runs only after a new value is
            // written.
            if (DocHolder.getInstance().getCurrentDoc() instanceof LMDocumentWithCarac) {
                LMDocumentWithCarac doc = (LMDocumentWithCarac) DocHolder.getInstance().getCurrentDoc();
                LMBCaracteristique caracTypeClient = GLClient.getGlTypeClientCarac();
                if (!doc.hasValueFor(caracTypeClient)) {
                    doc.setCaracValue(caracTypeClient, gaxType);
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "AccueilPanierFragment onGaxTypeLoaded");
                }
            }
        }
    }
}
