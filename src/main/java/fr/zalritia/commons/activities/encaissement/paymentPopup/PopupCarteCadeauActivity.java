/*
 * Runs a gift-card payment popup whose behaviour depends on the operator read from the payment
 * mode's params. For prosodie operators it offers the usable terminals that support prosodie,
 * favourite first. The prosodie_demat variant also collects a barcode from a scanner, from a
 * focus-holding text field that receives typed or wedge input, or from the camera. When no
 * terminal is kept, a manual operation-number field appears instead, and validation goes through
 * CheckBeforeAdding and onCompleteNeedingListener before startExecute runs. startExecute then
 * either sends the amount to the terminal or builds a result from the typed number, and
 * createReglement turns it into a ReglementCarteCadeau.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupCarteCadeauActivity extends PopupPayDeviceActivity {

    /**
     * Created only for prosodie_demat. It stays null otherwise, and onPause and onResume skip it
     * in that case.
     */
    private ScannerUtils scanner;
    /**
     * First non-blank barcode received. While it is set, further scans and enter presses are
     * ignored, until startExecute sends it to the terminal and clears it.
     */
    private String barcode;

    /**
     * Created only in the no-device branch of fillContent. Before that it is null.
     */
    private TextView inputNumOperation;
    private ReglementCarteCadeau.Operateur operateur;

    /**
     * Builds the intent for this class with the mode and amount, then hands it to the parent's
     * open, which receives the amount again and null as its last argument.
     */
    public static void open(Activity activity, ReglementMode reglementMode, BigDecimal montant) {
        Intent intent = createIntent(activity, PopupCarteCadeauActivity.class, reglementMode, montant);
        PopupPayDeviceActivity.open(activity, intent, montant, null);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // If the params manager is not a gift-card manager the popup finishes, and the rest of
        // the set-up is skipped.
        try {
            Object cadeauManager = reglementMode.getReglementParamsManager();
            operateur = ((ReglementParamsManager.CarteCadeauParamsManager) cadeauManager).getOperateur();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        if(operateur.isProsodie()){
            // Demat cards need a barcode. The validate button is relabelled to scan when a camera
            // exists, and locked otherwise, so only scanner or typed input can trigger validation.
            if(operateur == ReglementCarteCadeau.Operateur.prosodie_demat){
                setMessage(getString(R.string.scan_carte_cadeau));
                if(CameraScanner.hasCamera(getActivity())){
                    setValidateText(getString(R.string.scan));
                }else{
                    lockValidate();
                }
                scanner = new ScannerUtils(new BarCodeListener() {
                    @Override
                    public void onBarCodeScanned(String barCode) {
                        // Drops repeated scans: only the first non-blank code is kept and triggers
                        // validate.
                        if (StringUtils.isNotBlank(PopupCarteCadeauActivity.this.barcode)) {
                            return;
                        }
                        PopupCarteCadeauActivity.this.barcode = barCode;
                        if (StringUtils.isNotBlank(barCode)) {
                            validate();
                        }
                    }
                });
                scanner.start(getActivity());

                final TextView dummyForScan = findViewById(R.id.dummy_for_scan);
                // Returning false leaves every key event to the field's normal handling, so
                // scanner keystrokes still fill its text.
                dummyForScan.setOnKeyListener((view, keyCode, keyEvent) -> false);
                dummyForScan.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        System.err.println(dummyForScan.getText().toString());
                    }
                });
                dummyForScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                        // Text in the field becomes the barcode only when enter or the editor
                        // action is pressed and no barcode is held yet.
                        if (StringUtils.isBlank(barcode)) {
                            if (KeyboardUtils.pressedEnter(actionId, keyEvent)) {
                                barcode = dummyForScan.getText().toString();
                                if (StringUtils.isNotBlank(barcode)) {
                                    validate();
                                }
                            }
                        }
                        return false;
                    }
                });
                dummyForScan.requestFocus();
                // When the amount input loses focus, focus is handed back to the scan field on the
                // next main-loop pass, so later scanner keystrokes land in that field again.
                input.setOnLoseFocusListener(new Runnable() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dummyForScan.setFocusable(true);
                                dummyForScan.setFocusableInTouchMode(true);
                                dummyForScan.requestFocus();
                            }
                        });
                    }
                });
            }
            // Collects terminals that support prosodie. The favourite goes first and is also made
            // the current device through updatePaymentDevice.
            List<RCPaymentDevice> orderedPrinters = new ArrayList<>();
            RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            if(favori != null && favori.hasProsodie()){
                orderedPrinters.add(favori);
                updatePaymentDevice(favori);
            }
            for (RCPaymentDevice paymentDevice : RCPaymentDevice.Utils.getPaymentDevicesUtilisables()) {
                // Skips the favourite so it is not listed twice.
                if(!paymentDevice.isFavori() && paymentDevice.hasProsodie()) {
                    orderedPrinters.add(paymentDevice);
                }
            }
            // The device picker is shown only if at least one terminal qualifies.
            if(!orderedPrinters.isEmpty()) {
                affichePaymentDevices(orderedPrinters);
            }

        }
        // A virtual device cannot take a card, and the terminal only takes prosodie cards: either
        // way it is treated like having no device and manual entry is used.
        if (paymentDevice.isVirtual() || !operateur.isProsodie()) {
            paymentDevice = null;
        }
        // Manual entry path: a single-line field with a Done action. Validation unlocks when the
        // text is non-blank and locks again when it is blank.
        if(paymentDevice == null) {
            FrameLayout frame = new FrameLayout(this);
            frame.setPadding(50, 10, 50, 0);
            inputNumOperation = (TextView) getLayoutInflater().inflate(R.layout.line_edit, null);
            inputNumOperation.setMaxLines(1);
            inputNumOperation.setSingleLine(true);
            inputNumOperation.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputNumOperation.setHint(R.string.num_op);
            inputNumOperation.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtils.isNotBlank(s.toString())) {
                        unlockValidate();
                    } else {
                        lockValidate();
                    }
                }
            });
            frame.addView(inputNumOperation);
            ViewGroup addContent = findViewById(R.id.add_content);
            addContent.addView(frame);
            // Starts locked because the new field is empty.
            lockValidate();
        }

    }

    @Override
    public void validate() {
        // With a device, the parent's validate flow runs. Without one, CheckBeforeAdding checks
        // the entered price and reports back through onCompleteNeedingListener.
        if (paymentDevice != null) {
            super.validate();
        } else {
            CheckBeforeAdding.checkAddReglement(this, document, reglementMode, input.getPrice(), onCompleteNeedingListener);
        }
    }

    /**
     * Receives the outcome of CheckBeforeAdding. Nothing to add closes the popup, a payment to add
     * freezes the UI and runs startExecute, and an identity is stored on the activity.
     */
    CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onFinishWithReglementToAdd() {
            // validate hands this listener over in its no-device branch, where fillContent has
            // created inputNumOperation. The field is dimmed and disabled so the number cannot
            // change while the payment is recorded.
            showValidateButton(false);
            Log_User.logClick(getElementOnClickValidate(), paymentOperation.name(), input.getPrice().toPlainString());
            message.setText(getResources().getString(R.string.validation));
            inputNumOperation.setEnabled(false);
            inputNumOperation.setAlpha(0.3f);
            startExecute();
        }

        @Override
        public void onNotFinished() {

        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupCarteCadeauActivity.this.reglementIdentity = reglementIdentity;
        }
    };

    @Override
    protected Log_User.Element getElementOnClickValidate() {
        return Log_User.Element.POPUP_PAYMENT_CARTE_CADEAU_CLICK_VALIDER;
    }

    @Override
    protected void startExecute() {
        // Three paths: demat with a terminal, other prosodie operators with a terminal, and manual
        // entry with no terminal.
        if (paymentDevice != null) {
            if (operateur.isProsodie()) {
                // Amount in minor units: 12.345 rounds half-up to 12.35, and with 2 currency
                // decimals that gives 1235. The scale follows the currency's decimal count, so
                // rounding happens before the shift.
                long montant = input.getPrice().setScale(currency.getNbDecimals(), RoundingMode.HALF_UP).movePointRight(currency.getNbDecimals()).longValue();
                if (operateur == ReglementCarteCadeau.Operateur.prosodie_demat){
                    // With no barcode yet, the camera is opened if one exists, and nothing is sent
                    // without a camera. alreadyScanned makes sure only the first camera result
                    // starts a transaction.
                    if(StringUtils.isBlank(barcode)){
                        if(CameraScanner.hasCamera(getActivity())){
                            ScannerUtils.startCamera(getActivity(), CameraScanner.SCAN_MODE.Popup, new BarCodeListener() {
                                private boolean alreadyScanned = false;
                                @Override
                                public void onBarCodeScanned(String barCode) {
                                    if(alreadyScanned){
                                        return;
                                    }
                                    alreadyScanned = true;
                                    paymentDevice.executeProsodieDemat(PopupCarteCadeauActivity.this, new PaymentDeviceHandler(), paymentOperation, montant, currency.getRCCurrency(), ticketNbr, VendeurHolder.getCurrentID(), barCode);
                                }
                            }, true);
                        }

                    }else{
                        paymentDevice.executeProsodieDemat(PopupCarteCadeauActivity.this, new PaymentDeviceHandler(), paymentOperation, montant, currency.getRCCurrency(), ticketNbr, VendeurHolder.getCurrentID(), barcode);
                        // Cleared after sending, so the next validation needs a fresh scan.
                        barcode = null;
                    }
                }else {
                    // Non-demat prosodie operators send a generic prosodie transaction with the
                    // same minor-unit amount and no barcode.
                    paymentDevice.executeOperation(PopupCarteCadeauActivity.this, new PaymentDeviceHandler(), PaymentDevice.Operation.TransactionProsodie(paymentOperation, VendeurHolder.getCurrentID(), montant, ticketNbr));
                }
            }
        } else if (StringUtils.isNotBlank(inputNumOperation.getText().toString())) {
            OperationResult opRes = new OperationResult(input.getPrice());
            opRes.setNumeroOperation(inputNumOperation.getText().toString());
            setReglementForFinish(createAndManageReglement(opRes));
            waitAndFinish();
        }
    }

    @Override
    protected Reglement createReglement(OperationResult operationResult, BigDecimal montant) {
        Log_Dev.tpe.d(getClass(), "createReglement", "");
        // The card payment takes the operation number from the result, which comes either from the
        // terminal or from the manual field.
        return new ReglementCarteCadeau(reglementMode, operationResult.getNumeroOperation(), montant);
    }

    @Override
    public void onPause() {
        // Releases the scanner while paused; onResume starts it again before the parent resumes.
        if (scanner != null) {
            scanner.destroy();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (scanner != null) {
            scanner.start(getActivity());
        }
        super.onResume();
    }
}
