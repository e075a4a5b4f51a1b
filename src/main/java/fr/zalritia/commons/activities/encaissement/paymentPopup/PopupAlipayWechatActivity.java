/*
 * Collects an Alipay or WeChat mobile-money payment and sends it to a payment device. For a
 * credit, fillContent takes the operation number and amount from a matching mobile-money
 * settlement of the source sales. For a debit, it asks for a QR code, read either by the camera or
 * through a hidden text field fed by a keyboard-emulating scanner. Both paths run
 * CheckBeforeAdding with their own listener, and when a settlement is to be added, execute starts
 * the device transaction. The inTransaction flag blocks a second transaction until the result
 * handler clears it.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.math.BigDecimal;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class PopupAlipayWechatActivity extends PopupMobileMoneyActivity {

    // Hidden field that receives the input of a keyboard-emulating barcode scanner
    private EditText dummyForScan;
    /**
     * Builds the intent carrying the payment mode and amount, then hands it to
     * PopupPayDeviceActivity.open together with the device that will run the transaction.
     */
    public static void open(final Activity activity, ReglementMode reglementMode, BigDecimal amount, RCPaymentDevice paymentDevice){
        Intent intent = createIntent(activity, PopupAlipayWechatActivity.class, reglementMode, amount);
        PopupPayDeviceActivity.open(activity, intent, amount, paymentDevice);
    }
    /**
     * Operation number found in the source sales during a credit; on that path it is passed to
     * execute instead of a scanned code.
     */
    private String retourBarcode;
    /**
     * Set just before executeOperation and cleared in AlipayPaymentDeviceHandler.onResult, so a
     * repeated scan or validate cannot start a second transaction.
     */
    private boolean inTransaction = false;

    @Override
    protected void fillContent() {
        super.fillContent();
        initDummyForScan();
        if(paymentOperation == PayCodes.PaymentOperation.CREDIT){
            ReglementMobileMoney.Operateur operateur = ((ReglementParamsManager.MobileMoneyParamsManager) reglementMode.getReglementParamsManager()).getOperateur();

            // Walks the source sales in order and stops at the first settlement whose operator
            // matches this mode. Its amount is shown as negative whatever its sign, so 10.00 or
            // -10.00 both display as -10.00.
            Iterator<LMBVente> iterator = ((LMBVente) document).getVentesSources().iterator();
            while (iterator.hasNext()){
                LMBVente vente = iterator.next();
                for (Reglement reglement : vente.getReglements().getList()) {
                    if(reglement instanceof ReglementMobileMoney && ((ReglementMobileMoney)reglement).getOperateur() == operateur){
                        retourBarcode = ((ReglementMobileMoney)reglement).getNumeroOperation();
                        input.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount().abs().negate()));
                        // Reached with a matching settlement; if its operation number is blank,
                        // the check still shows the error and closes the popup.
                        checkNumDossier();
                        return;
                    }
                }
            }
            // No matching settlement was found, so retourBarcode is still unset and the check
            // shows the error popup.
            checkNumDossier();
        }else{
            // With a camera, validate becomes a camera-scan button. Without one, validate is
            // locked and only the hidden scan field can start a payment.
            if(CameraScanner.hasCamera(this)){
                setValidateText(getString(R.string.scan_camera));
            }else {
                lockValidate();
            }
            setMessage(getString(R.string.scan_qr_code));
        }
    }

    void initDummyForScan(){
        dummyForScan = (EditText) findViewById(R.id.dummy_for_scan);
        // Only an Enter key-down carried by a real key event counts as the end of a scan. Editor
        // actions that arrive with a null event return false and are left to the default handling.
        dummyForScan.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onCheckWithoutBarCode();
                return true;
            }
            return false;
        });
        // Focus goes to the hidden field so scanner keystrokes land there rather than in the
        // amount input; inputLoseFocus puts it back.
        dummyForScan.requestFocus();
    }
    @Override
    protected void inputLoseFocus() {
        dummyForScan.requestFocus();
    }



    private void checkNumDossier() {
        if(StringUtils.isBlank(retourBarcode)){
            // Confirming the error finishes the activity, since no transaction can be made without
            // an operation number.
            MessagePopupNice.show(this, getString(R.string.num_dossier_introuvable), CommonsCore.getResourceString(this, R.string.error_occur))
                    .setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                        @Override
                        public void onValidated() {
                            finish();
                        }
                    });
        }
    }
    @Override
    public void validate() {
        // Camera and credit path: CheckBeforeAdding reports back through
        // onCompleteNeedingListener.
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, input.getPrice(), onCompleteNeedingListener);
    }
    /**
     * Hidden-field scan path, using the listener that reads the scanned text from dummyForScan.
     */
    private void onCheckWithoutBarCode(){
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, input.getPrice(), onCompleteNeedingListenerWithoutBarCode);
    }

    private CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
        @Override
        public void onNotFinished() {

        }

        @Override
        public void onFinishWithReglementToAdd() {
            // For a debit, validate is hidden and cancel is shown; cancel restores the listeners
            // and the validate button while the camera scans.
            showValidateButton(false);
            if(paymentOperation == PayCodes.PaymentOperation.DEBIT){
                btnAnnuler.setText(R.string.cancel);
                btnAnnuler.setVisibility(View.VISIBLE);
                btnAnnuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initListeners();
                        showValidateButton(true);
                    }
                });
                ScannerUtils.startCamera(getActivity(), CameraScanner.SCAN_MODE.Fullscreen, new BarCodeListener() {
                    // Keeps only the first decoded code, so later detections from the same camera
                    // session are ignored.
                    private boolean done = false;
                    @Override
                    public void onBarCodeScanned(String text) {
                        if(done){
                            return;
                        }
                        done = true;
                        Log_User.logSaisie(Log_User.Element.POPUP_PAYMENT_ALIPAY_WECHAT_BARCODE_SCANNED, text);
                        // Clicking cancel restores the buttons before the scanned code is
                        // processed.
                        btnAnnuler.performClick();
                        onBarcode(text);
                    }
                }, true);
            }else {
                // Credit: no scan is needed, so the stored operation number goes straight to the
                // device.
                execute(retourBarcode);
            }

        }

        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupAlipayWechatActivity.this.reglementIdentity = reglementIdentity;
        }
    };
    private CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListenerWithoutBarCode = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
        @Override
        public void onNotFinished() {

        }

        @Override
        public void onFinishWithReglementToAdd() {
            // Reads the scanned text and then clears the field, so the next scan starts from an
            // empty field.
            onBarcode(dummyForScan.getText().toString());
            dummyForScan.setText("");
        }

        @Override
        public void onFinishWithNothingToAdd() {
            close();
            dummyForScan.setText("");
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupAlipayWechatActivity.this.reglementIdentity = reglementIdentity;
        }
    };

    private void onBarcode(String barcode){
        // A blank code re-enables validate so the user can scan again; otherwise execute runs only
        // if onStartTransaction allows it.
        if(StringUtils.isBlank(barcode)){
            unlockValidate();
            showValidateButton(true);
        }else {
            if(onStartTransaction()){
                execute(barcode);
            }
        }
    }

    /**
     * Left empty because transactions here start from execute with a barcode, not through the
     * parent's start step.
     */
    @Override
    protected void startExecute() {

    }

    private void execute(String retourBarcode){
        if(inTransaction){
            return;
        }
        // Rounds the entered price to the currency's decimals, drops the sign, then shifts it into
        // minor units of the currency. With 2 decimals, 12.345 becomes 12.35 and then 1235. With 0
        // decimals the same price becomes 12.
        long amount = input.getPrice().setScale(currency.getNbDecimals(), BigDecimal.ROUND_HALF_UP).abs().movePointRight(currency.getNbDecimals()).longValue();
        ReglementMobileMoney.Operateur operateur = ((ReglementParamsManager.MobileMoneyParamsManager) reglementMode.getReglementParamsManager()).getOperateur();

        // Only the alipay and wechat operators start a transaction; for any other operator
        // inTransaction stays false and nothing is sent.
        if(operateur == ReglementMobileMoney.Operateur.alipay) {
            inTransaction = true;
            // Built from the operation type, the current seller, the amount in minor units, the
            // device currency, the document key as a reference, and the scanned code or operation
            // number.
            PaymentDevice.Operation operation = PaymentDevice.Operation.TransactionAlipay(paymentOperation, VendeurHolder.getCurrentID(), amount, currency.getRCCurrency(), String.valueOf(document.getKeyValue()), retourBarcode);
            paymentDevice.executeOperation(this, new AlipayPaymentDeviceHandler(), operation);
        }
        if(operateur == ReglementMobileMoney.Operateur.wechat){
            inTransaction = true;
            PaymentDevice.Operation operation = PaymentDevice.Operation.TransactionWechat(paymentOperation, VendeurHolder.getCurrentID(), amount, currency.getRCCurrency(), String.valueOf(document.getKeyValue()), retourBarcode);
            // WeChat uses the same handler class, so the flag is cleared the same way when its
            // result arrives.
            paymentDevice.executeOperation(this, new AlipayPaymentDeviceHandler(), operation);
        }
    }

    @Override
    protected Log_User.Element getElementOnClickValidate() {
        return Log_User.Element.POPUP_PAYMENT_ALIPAY_WECHAT_CLICK_VALIDER;
    }

    protected class AlipayPaymentDeviceHandler extends PopupPayDeviceActivity.PaymentDeviceHandler {
        @Override
        public void onResult(OperationResult result) {
            // The flag is cleared before the parent handles the result, so anything the parent
            // triggers can start a new transaction.
            inTransaction = false;
            super.onResult(result);
        }
    }
}
