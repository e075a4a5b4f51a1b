/*
 * Runs the LyfPay payment popup. A positive amount due starts a debit and a negative or zero
 * amount starts a refund. The screen is built in fillContent, which sets the direction, adds the
 * scan zone and calls update. update sends debit screens to manageDebit, which needs a client
 * identification from a stored token or a scanned code. It sends refund screens to manageCredit,
 * which lists earlier LyfPay payments of the source sales. Validation goes through
 * CheckBeforeAdding, which calls back into the listener methods here. On success the nested
 * UILyfPayPaymentProcess is started, and its result becomes one or more ReglementMobileMoney
 * entries.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayBillRequest;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayClientIdentification;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayConsumerIdentificationRequest;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayPaymentProcess;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayRefundRequest;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the popup activity, as the CheckBeforeAdding listener that receives the pre-add check
 * results, and as the barcode listener that receives scanned client codes.
 */
public class PopupLyfPayActivity extends PopupAbstractPayActivity implements CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener, BarCodeListener {

    /**
     * Holds the amount field, which is read by checkMontant, launchOperation and the payment
     * start. It is assigned in fillContent, so every later step assumes fillContent has run.
     */
    private PriceEditText inputPrice;
    private TextView txtMessage;
    /**
     * True when toPayAmt is strictly positive. It is fixed once in fillContent and picks debit or
     * refund handling everywhere else.
     */
    private boolean isDebit;
    /**
     * Created once by createScan, restarted in onResume and destroyed in onPause.
     */
    private ScannerUtils scanner;
    /**
     * Holds the scan zone, which stays hidden until manageDebit finds no identification. Refund
     * screens never show it.
     */
    private View btnScan;

    /**
     * Lists the refundable LyfPay payments found by manageCredit, with at most one taken from each
     * source sale.
     */
    private List<LyfPayRefundRequest.Refund> refunds = new ArrayList<>();
    /**
     * Holds the refund that the user picked. It defaults to the first entry in refunds, and its
     * maxRefund caps the amount in checkMontant.
     */
    private LyfPayRefundRequest.Refund refundSelected;
    /**
     * Holds the debit client identification, taken from a stored payment token or a scanned code.
     * It is reset to null after a failed payment so the client must be identified again.
     */
    private LyfPayClientIdentification identification;

    /**
     * Opens the popup only when the LyfPay module is active and returns false otherwise, so the
     * caller can fall back. ModuleLyfPay.get() is called before the isActif check.
     */
    public static boolean open(Activity activity, ReglementMode reglementMode, BigDecimal toPayAmt) {
        ModuleLyfPay.get();
        if (ModuleLyfPay.isActif()) {
            Intent intent = PopupAbstractPayActivity.createIntent(activity, PopupLyfPayActivity.class, reglementMode, toPayAmt);
            PopupAbstractPayActivity.open(activity, intent, toPayAmt);
            return true;
        }
        return false;
    }

    @Override
    protected void validate() {
        // Runs the parent validation, then clamps the amount again before starting, so a value
        // typed without pressing Enter is still limited.
        super.validate();
        checkMontant();
        launchOperation();
    }

    /**
     * Inflates the message view lazily on first use and appends it to the content area once. Later
     * calls only replace its text.
     */
    private void setMessage(String message) {
        if (txtMessage == null) {
            txtMessage = (TextView) getLayoutInflater().inflate(R.layout.simple_text_view, null);
            ((ViewGroup) findViewById(R.id.add_content)).addView(txtMessage);
        }
        txtMessage.setText(message);
    }

    /**
     * Hides the keyboard and hands the current amount to CheckBeforeAdding with this activity as
     * listener. The outcome comes back through onFinishWithNothingToAdd,
     * onFinishWithReglementToAdd or onNotFinished.
     */
    private void launchOperation() {
        KeyboardUtils.hideKeyboard(this, inputPrice);
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, inputPrice.getPrice(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanner != null) {
            scanner.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.destroy();
        }
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Uses the tablet layout in tab mode and the phone layout otherwise.
        int layout = CommonsCore.isTabMode() ? R.layout.popup_pay_content : R.layout.p_popup_pay_content;
        initContent(layout);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // inputPrice must be bound before update runs, because manageCredit and checkMontant read
        // it.
        inputPrice = findViewById(R.id.popup_pay_cb_input);
        inputPrice.setSelectAllOnFocus(true);
        inputPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    checkMontant();
                }
                return false;
            }
        });
        // Pre-fills the amount due. Enter in the field only clamps the amount, and the listener
        // returns false so default editor handling still runs.
        updateInputPrice(inputPrice, toPayAmt);

        //Montant positif : demande de paiement, sinon remboursement
        isDebit = toPayAmt.compareTo(BigDecimal.ZERO) > 0;
        // isDebit must be set before these calls. For example, toPayAmt 12.50 gives a debit
        // screen, while -8.00 or 0 gives the refund screen.
        createScan();
        update();

    }

    /**
     * Returns early if the scanner exists, so repeated calls never add a second scan zone.
     */
    private void createScan() {
        if (scanner != null) {
            return;
        }
        scanner = new ScannerUtils(this);
        scanner.start(this);
        ViewGroup content = findViewById(R.id.add_content);
        LayoutInflater inflater = getLayoutInflater();
        btnScan = inflater.inflate(R.layout.qrcode_scan_vignette_zone, null, false);
        btnScan.setVisibility(View.GONE);
        content.addView(btnScan);
        // A hidden text field takes focus to receive input from keyboard-wedge scanners. Each
        // Enter sends the text to onBarCodeScanned and clears the field for the next scan.
        EditText dummyView = btnScan.findViewById(R.id.dummy_for_scan);
        dummyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    onBarCodeScanned(v.getText().toString());
                    v.setText("");
                    return true;
                }
                return false;
            }
        });
        dummyView.requestFocus();
        // Shows the camera scan button only on devices with a camera. The result still arrives
        // through onBarCodeScanned.
        if(CameraScanner.hasCamera(this)){
            btnScan.findViewById(R.id.imgQrCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScannerUtils.startCamera(PopupLyfPayActivity.this, PopupLyfPayActivity.this);
                }
            });
            btnScan.findViewById(R.id.imgQrCode).setVisibility(View.VISIBLE);
            DisplayUtils.clickEffect(btnScan.findViewById(R.id.imgQrCode));

        }else{
            btnScan.findViewById(R.id.imgQrCode).setVisibility(View.GONE);
        }

    }

    /**
     * On the first call with no identification, the method tries to reuse a LyfPay payment token
     * stored in the document's volatile data. It does so only when the document's client is
     * LyfPay-linked and the token is not blank, and then it shows the client's name.
     */
    private void manageDebit() {
        if (identification == null) {
            //On vois si on peut récupérer quelque chose
            Client client = document.getClient();
            if (client != null && client.isLyfPay()) {
                String paymentToken = GetterUtil.getString((document.getDataVolatile("lyfpay_payment_token")));
                if (StringUtils.isNotBlank(paymentToken)) {
                    identification = new LyfPayClientIdentification(LyfPayClientIdentification.ClientIdentificationType.PAYMENT_TOKEN, paymentToken);
                    setMessage(getString(R.string.client_name, client.getDisplayableName()));
                }
            }
        }
        // Shows the scan zone and locks validation until an identification exists. With a token or
        // scanned code, the zone is hidden and validation is unlocked.
        btnScan.setVisibility(identification != null ? View.GONE : View.VISIBLE);
        if (identification != null) {
            unlockValidate();
        } else {
            lockValidate();
        }
    }

    /**
     * Validation stays locked unless at least one refundable payment is found. The cast assumes
     * the document is an LMBVente. A document that is not a return closes the popup.
     */
    private void manageCredit() {
        lockValidate();
        LMBVente vente = (LMBVente) document;
        if (vente.isRetour()) {
            //On peut effectuer un refund
            for (LMBVente sources : vente.getVentesSources()) {
                List<ReglementMobileMoney> reglementMobileMonies = ReglementsTypes.getReglementsOf(sources, ReglementMobileMoney.class);
                for (ReglementMobileMoney reglement : reglementMobileMonies) {
                    if (reglement.getOperateur() == ReglementMobileMoney.Operateur.lyfpay) {
                        LyfPayRefundRequest.Refund refund = new LyfPayRefundRequest.Refund();
                        refund.maxRefund = reglement.getAmount();
                        refund.uuidTransaction = reglement.getNumeroOperation();
                        refund.reglement = reglement;
                        refunds.add(refund);
                        if (refundSelected == null) {
                            refundSelected = refund;
                        }
                        unlockValidate();
                        break;
                    }
                }
            }
            LayoutInflater inflater = getLayoutInflater();
            ViewGroup content = findViewById(R.id.add_content);
            View subResult = inflater.inflate(R.layout.lyfpay_refund_list, null, false);
            LinearLayout container = subResult.findViewById(R.id.container);
            container.removeAllViews();
            // createView builds each row once and wires its tap. populateView runs on each
            // notifyDataSetChanged and shows the check mark only on the selected refund.
            new LinearLayoutAdapter(container, refunds) {
                @Override
                public View createView(Object objectOfItem, int position) {
                    LyfPayRefundRequest.Refund refund = (LyfPayRefundRequest.Refund) objectOfItem;
                    View itemView = inflater.inflate(R.layout.lyfpay_refund_item, null, false);
                    TextView date = itemView.findViewById(R.id.txtDate);
                    String dateAjoutPayment = refund.reglement.getDateAjoutPayment();
                    // Falls back to the payment's creationDate extra when its added-date is blank.
                    date.setText(StringUtils.isBlank(dateAjoutPayment) ? GetterUtil.getString(refund.reglement.getExtra("creationDate")) : dateAjoutPayment);
                    TextView txtMontant = itemView.findViewById(R.id.txtMontant);
                    txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(refund.maxRefund));
                    itemView.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                        @Override
                        public void performClick(View v) {
                            // Tapping another row changes the selection, redraws the check marks
                            // and clamps the amount to the new ceiling.
                            if (refund != refundSelected) {
                                refundSelected = refund;
                                notifyDataSetChanged();
                                checkMontant();
                            }
                        }
                    });
                    DisplayUtils.addRippleEffect(R.color.gris_clair, itemView);
                    return itemView;
                }

                @Override
                public void populateView(Object objectOfItem, View itemView, int position) {
                    LyfPayRefundRequest.Refund refund = (LyfPayRefundRequest.Refund) objectOfItem;
                    itemView.findViewById(R.id.check).setVisibility((refund == refundSelected) ? View.VISIBLE : View.GONE);
                }
            }.notifyDataSetChanged();
            content.addView(subResult);
            // Clamps the pre-filled amount against the preselected refund before the user acts.
            checkMontant();
            return;
        }
        finish();
    }

    /**
     * Fetches the LyfPay bill of a refund's transaction and builds a text from its date, amount
     * and uuid. Any parse error is only printed.
     */
    private void getBill(final LyfPayRefundRequest.Refund refund){
        new LyfPayBillRequest().get(refund.uuidTransaction, new LyfPayBillRequest.BillListener() {
            @Override
            public void onFound(JSONObject content) {
                String origine = "";
                try {
                    String dateRemise = JSONUtils.getString(content, "creationDate");
                    Date date = LMBDateFormatters.getDateAndTimeFormatterISO8601().parse(dateRemise);
                    origine += getString(R.string.date_transaction_origine, LMBDateFormatters.getDateAndTimeFormatter().format(date)) + "\r\n";

                    String idTransaction = JSONUtils.getString(content, "uuid");
                    String devise = JSONUtils.getString(content, "currency");
                    LMBDevise lmbDevise = LMBDevise.getBySymbol(devise);
                    // The bill amount is an integer in minor units, shifted by the currency's
                    // decimal count. For example, 1250 with 2 decimals becomes 12.50.
                    int amt = JSONUtils.getInt(content, "amount");
                    BigDecimal bigDecimal = new BigDecimal(amt);
                    bigDecimal = bigDecimal.movePointLeft(lmbDevise.getNbDecimals());
                    String montant_origine = getString(R.string.amount_val, LMBPriceDisplay.getDisplayablePriceWithDevise(bigDecimal));
                    origine += montant_origine + "\r\n";

                    origine += getString(R.string.id_transaction_, idTransaction);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNotFound() {
                System.err.println("onNotFound");
            }
        });
    }

    /**
     * Zero always locks validation. In debit mode a negative value is reset to a zero display and
     * locked. In refund mode the absolute amount is capped in turn by the selected refund, by
     * toPayAmt and by the mode's per-sale maximum.
     */
    private void checkMontant() {
        BigDecimal currentAmount = inputPrice.getPrice();
        if (currentAmount.compareTo(BigDecimal.ZERO) == 0) {
            lockValidate();
            return;
        }
        if (isDebit) {
            if (currentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                //Toujours egal à 0
                inputPrice.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(BigDecimal.ZERO));
                lockValidate();
            }
        } else {
            // With no refund candidate the field is cleared and locked, because a refund needs a
            // source transaction.
            if (refundSelected == null) {
                inputPrice.setText("");
                lockValidate();
                return;
            }
            currentAmount = currentAmount.abs();

            boolean replace = false;
            if (currentAmount.abs().compareTo((refundSelected.maxRefund.abs())) > 0) {
                currentAmount = refundSelected.maxRefund.abs();
                replace = true;
            }
            if (currentAmount.abs().compareTo((toPayAmt.abs())) > 0) {
                currentAmount = toPayAmt.abs();
                replace = true;
            }
            BigDecimal montantMaxForCurrentVente = reglementMode.getMontantMaxForCurrentVente();
            if (currentAmount != null && montantMaxForCurrentVente != null && currentAmount.abs().compareTo(montantMaxForCurrentVente.abs()) > 0) {
                currentAmount = montantMaxForCurrentVente.abs();
                replace = true;
            }
            // For example, typing 30 with maxRefund 20 and toPayAmt -25 gives 20 after the first
            // cap. The second cap keeps 20, a toast reports the limit, and the field shows -20.
            if (replace) {
                String priceStr = LMBPriceDisplay.getDisplayablePriceWithDevise(currentAmount);
                String msg = getString(R.string.montant_remboursement_pas_superieur_, priceStr);
                RCToast.makeText(this, msg);
            }
            // Refund amounts are always shown negative. startCredit takes the absolute value again
            // later.
            currentAmount = currentAmount.negate();
            String amtPAy = LMBPriceDisplay.getDisplayablePriceWithDevise(currentAmount);
            inputPrice.setText(amtPAy);
        }

    }

    @Override
    public void onFinishWithNothingToAdd() {
        close();
    }

    @Override
    public void onFinishWithReglementToAdd() {
        UILyfPayPaymentProcess.LyfPayResult listener = new UILyfPayPaymentProcess.LyfPayResult() {
            @Override
            public void onSuccess(final BigDecimal amount, final String transactionUuid, HashMap<String, Object> content) {

                if (isDebit) {
                    // When client management is on, the debtor's readableId and uuid from the
                    // response are saved on the document's client. Both must be present.
                    if (ModuleLyfPay.gestionClient()) {
                        Client client = document.getClient();
                        if (client != null) {
                            if (content != null && content.containsKey("debtor")) {

                                JSONObject debtor = GetterUtil.getJson(content, "debtor");
                                String readableId = JSONUtils.getString(debtor, "readableId");
                                String uuid = JSONUtils.getString(debtor, "uuid");

                                if (StringUtils.isNotBlank(readableId) && StringUtils.isNotBlank(uuid)) {
                                    client.setLyfPay(readableId, uuid);
                                }
                            }
                        }
                    }
                }

                if (isDebit) {
                    List<ReglementMobileMoney> reglements = new ArrayList<>();
                    // Splits a debit into one payment per funding source in the bill. Amounts are
                    // strings in cents, so "1250" becomes 12.50. Every split payment gets the full
                    // response as extras plus its funding type, and the provider is added for
                    // lunch cards.
                    if (content != null && content.containsKey("bill")) {
                        try {
                            JSONObject bill = GetterUtil.getJson(content, "bill");

                            JSONArray fundingOverview = JSONUtils.getJSONArray(bill, "fundingOverview");
                            for (int i = 0; i < fundingOverview.length(); i++) {
                                JSONObject o = JSONUtils.getJSONObject(fundingOverview, i);
                                BigDecimal montantReglement = new BigDecimal(JSONUtils.getString(o, "amount")).movePointLeft(2);
                                ReglementMobileMoney r = new ReglementMobileMoney(reglementMode, transactionUuid, montantReglement);
                                r.setExtras(content);

                                String fundingType = JSONUtils.getString(o, "type");
                                r.setExtra("fundingType", fundingType);
                                if ("LUNCH_CARD".equals(fundingType)) {
                                    String provider = JSONUtils.getString(JSONUtils.getJSONObject(o, "technicalData"), "provider");
                                    r.setExtra("lunchCardOperator", provider);
                                }
                                reglements.add(r);
                            }
                        } catch (Exception e) {
                            //NO Bill
                            reglements = new ArrayList<>();
                        }
                    }
                    // With no bill, an empty funding list or a parse failure, one payment for the
                    // whole validated amount is recorded instead.
                    if (reglements.isEmpty()) {
                        ReglementMobileMoney reglementCB = new ReglementMobileMoney(reglementMode, transactionUuid, amount);
                        reglementCB.setExtras(content);
                        reglements.add(reglementCB);
                    }

                    finishWithListPaymentAdded(reglements);
                } else {
                    // A refund records the amount shown in the field, which checkMontant made
                    // negative.
                    ReglementMobileMoney reglement = new ReglementMobileMoney(reglementMode, transactionUuid, inputPrice.getPriceWithLMBDisplay());
                    reglement.setExtras(content);
                    finishWithPaymentAdded(reglement);
                }
            }

            @Override
            public void onError(String message) {
                // Clears the identification so manageDebit offers the scan zone again. After the
                // error popup closes, the debit or refund screen is rebuilt through manageDebit or
                // manageCredit.
                identification = null;
                MessagePopupNice.show(getActivity(), message, CommonsCore.getResourceString(getActivity(), R.string.error)).setOnDismissListener(new Runnable() {
                    @Override
                    public void run() {
                        if (isDebit) {
                            manageDebit();
                        } else {
                            manageCredit();
                        }
                    }
                });
            }
        };
        if (isDebit) {
            UILyfPayPaymentProcess.startDebit(this, document, inputPrice.getPrice(), LMBDevise.getCurrentDevise(), identification, listener);
        } else {
            // Sends the positive refund amount and the selected transaction uuid. refundSelected
            // is non-null here only if checkMontant allowed validation.
            UILyfPayPaymentProcess.startCredit(this, document, inputPrice.getPrice().abs(), LMBDevise.getCurrentDevise(), refundSelected.uuidTransaction, listener);
        }

    }

    @Override
    public void onNotFinished() {
        // Unlocks validation when the check did not finish, so the user can try again.
        unlockValidate();
    }

    @Override
    public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
        // Keeps the identity given by CheckBeforeAdding on the parent's field for the payment
        // being added.
        this.reglementIdentity = reglementIdentity;
    }

    @Override
    public void onBarCodeScanned(String contents) {
        // Scans are logged in both modes but acted on only in debit mode.
        Log_Dev.reglement.i(getClass(), "onBarCodeScanner", contents);
        if(isDebit){
            // An unrecognised code only shows a toast. Alipay codes must first be exchanged for a
            // LyfPay payment token through a consumer search, and only if the module accepts
            // Alipay. Any other recognised type is used directly as the identification and
            // launches the operation at once.
            LyfPayClientIdentification.ClientIdentificationType typeFromCode = LyfPayClientIdentification.getTypeFromCode(contents);
            if(typeFromCode == null){
                RCToast.makeText(this, getResources().getString(R.string.error_no_lyf_pay_code), Toast.LENGTH_SHORT);
            }else if (typeFromCode == LyfPayClientIdentification.ClientIdentificationType.ALIPAY){
                if(ModuleLyfPay.acceptAlipay()){
                    KeyboardUtils.hideKeyboard(PopupLyfPayActivity.this, inputPrice);
                    final LMBSVProgressHUD progress = new LMBSVProgressHUD(PopupLyfPayActivity.this);
                    progress.showTest(PopupLyfPayActivity.this, false, getString(R.string.recherche_du_client));
                    new LyfPayConsumerIdentificationRequest().search(contents, new LyfPayConsumerIdentificationRequest.ConsumerListener() {
                        @Override
                        public void onFound(JSONObject content) {
                            progress.dismiss();
                            String paymentToken = LyfPayConsumerIdentificationRequest.getPaymentToken(content);
                            identification = new LyfPayClientIdentification(LyfPayClientIdentification.ClientIdentificationType.PAYMENT_TOKEN, paymentToken);
                            // update hides the scan zone and unlocks validation. Validation is
                            // then locked again so it cannot be pressed while launchOperation's
                            // check is running.
                            update();
                            lockValidate();
                            launchOperation();
                        }

                        @Override
                        public void onNotFound() {
                            progress.dismiss();
                            MessagePopupNice.show(PopupLyfPayActivity.this.getActivity(), "L'opération n'a pas pu être effectuée.", R.string.error);
                        }
                    });
                }else{
                    MessagePopupNice.show(getActivity(), "Alipay n'est pas accepté comme paiement dans le module LyfPay configuré sur le back-office.", R.string.alert);
                }
            }else{
                identification = new LyfPayClientIdentification(typeFromCode, contents);
                launchOperation();
            }
        }
    }

    /**
     * Chooses the debit or refund setup from isDebit. It is called from fillContent and after an
     * Alipay lookup.
     */
    private void update(){
        if(isDebit) {
            manageDebit();
        }else{
            manageCredit();
        }
    }

    /**
     * Wraps one LyfPay transaction with a progress overlay and reports its end to a LyfPayResult.
     * Instances are created only through startDebit or startCredit, and each one is used for a
     * single transaction.
     */
    public static class UILyfPayPaymentProcess {

        public interface LyfPayResult{
            void onSuccess(BigDecimal amount, String transactionUUID, HashMap<String, Object> content);
            void onError(String message);
        }

        private Activity activity;
        private LMDocument document;
        private BigDecimal amount;
        private LMBDevise devise;
        private LyfPayClientIdentification identification;
        private String transactionUUID;

        private LMBSVProgressHUD progressHUD;
        /**
         * Holds the running LyfPay process and is set back to null when a refused, validated or
         * failed event arrives.
         */
        private LyfPayPaymentProcess process;

        private LyfPayResult listener;


        /**
         * The debit constructor leaves transactionUUID null.
         */
        private UILyfPayPaymentProcess(Activity activity, LMDocument document, BigDecimal amount, LMBDevise devise, LyfPayClientIdentification identification,LyfPayResult listener){
            this.activity = activity;
            this.document = document;
            this.amount = amount;
            this.devise = devise;
            this.identification = identification;
            this.listener = listener;
        }

        /**
         * The refund constructor leaves identification null, and start uses that to choose the
         * refund process.
         */
        private UILyfPayPaymentProcess(Activity activity, LMDocument document, BigDecimal amount, LMBDevise devise, String transactionUUID,LyfPayResult listener){
            this.activity = activity;
            this.document = document;
            this.amount = amount;
            this.devise = devise;
            this.transactionUUID = transactionUUID;
            this.listener = listener;
        }

        /**
         * Builds the progress overlay before the process, because the process can call
         * progressListener.onStart, which shows it. A non-null identification selects a debit, and
         * otherwise the stored transaction uuid is refunded.
         */
        private void start(){
            progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.lyfpay_demande_paiement));
            if(identification != null){
                process = new LyfPayPaymentProcess.LyfPayDebitProcess(activity, document, amount, devise, progressListener);
                process.startTransaction(activity, identification);
            }else{
                process = new LyfPayPaymentProcess.LyfPayRefundProcess(activity, document, amount, devise, progressListener);
                process.startCredit(activity, transactionUUID);
            }
        }

        public static void startDebit(Activity activity, LMDocument document, BigDecimal amount, LMBDevise devise, LyfPayClientIdentification identification, LyfPayResult listener){
            new UILyfPayPaymentProcess(activity, document, amount, devise, identification, listener).start();
        }

        public static void startCredit(Activity activity, LMDocument document, BigDecimal amount, LMBDevise devise, String transactionUUID, LyfPayResult listener){
            new UILyfPayPaymentProcess(activity, document, amount, devise, transactionUUID, listener).start();
        }


        /**
         * This field is initialised before any constructor body runs. The callbacks read
         * progressHUD, activity and listener only when they fire, after start has set them.
         */
        private LyfPayPaymentProcess.PaymentProgressListener progressListener = new LyfPayPaymentProcess.PaymentProgressListener() {
            @Override
            public void onStart() {
                progressHUD.showInView();
            }

            @Override
            public void onPending() {
                progressHUD.setComment(activity.getResources().getString(R.string.lyfpay_pending));
            }

            @Override
            public void onRefused() {
                process = null;
                progressHUD.dismiss();
                listener.onError(activity.getResources().getString(R.string.lyfpay_refused));
            }

            @Override
            public void onValidated(String transactionUUID, HashMap<String, Object> content) {
                process = null;
                progressHUD.dismiss();
                // Reports the amount that was requested rather than one read from the response.
                // The response content is passed on for extras and bill parsing.
                listener.onSuccess(amount, transactionUUID, content);
            }

            @Override
            public void onFail(String message) {
                // A failure also clears the identification and transaction uuid on this wrapper
                // before the error message reaches the popup.
                process = null;
                identification = null;
                transactionUUID = null;
                progressHUD.dismiss();
                listener.onError(message);
            }
        };

    }

}
