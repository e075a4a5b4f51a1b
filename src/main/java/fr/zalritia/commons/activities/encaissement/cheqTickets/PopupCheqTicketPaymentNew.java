/*
 * Popup activity that collects voucher payments either by scanning or by manual entry, switching
 * between the two views with a header action. Both views report through one OnChangeValeur
 * callback, which stores the running total, unlocks validation and shows a padlock when the total
 * is above the payment mode's maximum. validate takes the payments from the active mode, sums them
 * and passes the sum to CheckBeforeAdding. CheckBeforeAdding's listener then closes the popup or
 * finishes with those payments; open stores the payment mode statically before the activity
 * starts.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;

import java.math.BigDecimal;
import java.util.List;

public abstract class PopupCheqTicketPaymentNew extends PopupAbstractPayActivity implements BarCodeListener {
    private boolean modeScan = true;
    private ScannerUtils scanner;
    private List<ReglementLite> reglementsToAdd;
    protected BigDecimal toPayAmt;
    /**
     * Static so that open can hand the payment mode to the activity instance started afterwards;
     * each call to open overwrites it.
     */
    private static ReglementMode reglementMode;
    private AddCheqTicketsView scanMode;
    private AddCheqTicketsView inputMode;
    /**
     * Last total reported by either mode; it drives the validate lock and the maximum-amount
     * padlock.
     */
    private BigDecimal value = BigDecimal.ZERO;

    public static void open(Activity activity, ReglementMode reglementMode, BigDecimal toPayAmt) {
        PopupCheqTicketPaymentNew.reglementMode = reglementMode;
        // Chooses the tablet or phone subclass, which differ only in the scan view they build.
        open(activity, reglementMode, toPayAmt, CommonsCore.isTabMode() ? TabletPopupCheqTicketPaymentView.class : PhonePopupCheqTicketPaymentView.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hardware scanning restarts on each resume once initContent has created the scanner.
        if (scanner != null) {
            scanner.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.destroy();
    }

    @Override
    protected void initContent() {
        initTitle();
        initTicketInputMode();
        scanner = new ScannerUtils(this);
    }

    @Override
    public void onBarCodeScanned(String barcode) {
        // Hardware barcodes reach the scan view only while it is shown; in manual mode they are
        // dropped.
        if (modeScan && scanMode instanceof CheqTicketScanMode) {
            ((CheqTicketScanMode) scanMode).onBarCodeScanned(barcode);
        }
    }

    abstract CheqTicketScanMode getCheqTicketScanMode(Activity activity, ReglementMode reglementMode, OnChangeValeur onChangeValeur);

    private boolean enableFreeInput() {
        // Only params of the CheqCadeauParamsManager type can forbid free input; any other params
        // allow it.
        if (reglementMode.getReglementParamsManager() instanceof ReglementParamsManager.CheqCadeauParamsManager) {
            return ((ReglementParamsManager.CheqCadeauParamsManager) reglementMode.getReglementParamsManager()).enableFreeInput();
        }
        return true;
    }

    private void initTicketInputMode() {
        // Shared by both modes, so every total reported by either view lands here.
        OnChangeValeur onChange = (fromScan, value) -> {
            this.value = value;
            // A nonzero total unlocks validation; a zero total does not lock it again here.
            if (value.compareTo(BigDecimal.ZERO) != 0){
                unlockValidate();
            }
            // The padlock shows only when the max-amount limit is on, the sale has a maximum and
            // the total exceeds it, e.g. 60 against a maximum of 50.
            frameViewHolder.cadenasValider.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement() && reglementMode.getMontantMaxForCurrentVente() != null && reglementMode.getMontantMaxForCurrentVente().compareTo(this.value) < 0 ? View.VISIBLE : View.GONE);
            // A fromScan report while manual entry is shown validates at once.
            if (!modeScan && fromScan){
                validate();
            }
        };
        // Starts in scan mode when the payment mode is set to scan or when free input is disabled.
        modeScan = reglementMode.getTypeSaisie() == ReglementMode.TypeSaisie.scan || !enableFreeInput();
        scanMode = getCheqTicketScanMode(PopupCheqTicketPaymentNew.this, reglementMode, onChange);
        inputMode = new CheqTicketInputMode(reglementMode, onChange);
        if (!modeScan){
            lockValidate();
        }
        setHeaderAction(getString(modeScan ? R.string.saisie_manuelle : R.string.saisie_scan), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to scan unlocks validation; switching to manual locks it only if the
                // last reported total is zero.
                modeScan = !modeScan;
                if (modeScan) {
                    unlockValidate();
                } else {
                    if (value.compareTo(BigDecimal.ZERO) == 0){
                        lockValidate();
                    }
                }
                updateView();
            }
        });
        updateView();
    }

    private void updateView() {
        updateHeaderActionLib(getString(modeScan ? R.string.saisie_manuelle : R.string.saisie_scan));
        if (!enableFreeInput()){
            setHeaderLibelle("");
        }
        frameViewHolder.container.removeAllViews();
        frameViewHolder.container.addView((modeScan ? scanMode : inputMode).getView(frameViewHolder.container));
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Only scanned vouchers count as unsaved work; if any are listed, leaving asks for
        // confirmation first.
        if (!scanMode.getTicketsToAdd().isEmpty()) {
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.quitter_sans_valider), "");
            yesNoPopupNice.setOnValidateListener((success) -> {
                if (success) {
                    finishNoPaymentAdded();
                }
            });
            yesNoPopupNice.show(this);
        } else {
            finishNoPaymentAdded();
        }
        return true;
    }

    @Override
    protected void validate() {
        super.validate();
        // Manual entry is used only when it is shown and free input is allowed; every other case
        // takes the scanned list.
        reglementsToAdd = !modeScan && enableFreeInput() ? inputMode.getTicketsToAdd() : scanMode.getTicketsToAdd();
        BigDecimal total = BigDecimal.ZERO;
        for (ReglementLite lite : reglementsToAdd){
            total = total.add(lite.getAmount());
        }
        // The sum, e.g. three vouchers of 10 giving 30, is checked against the current document,
        // and the outcome arrives in onCompleteNeedingListener.
        CheckBeforeAdding.checkAddReglement(this, DocHolder.getInstance().getCurrentDoc(), reglementMode, total, onCompleteNeedingListener);
    }

    CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {

        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onFinishWithReglementToAdd() {
            finishWithListPaymentAddedLite(reglementsToAdd);
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupCheqTicketPaymentNew.this.reglementIdentity = reglementIdentity;
        }

        @Override
        public void onNotFinished() {

        }
    };

    /**
     * fromScan true asks the popup to validate when manual entry is shown; value is the reporting
     * mode's current total.
     */
    public interface OnChangeValeur {
        void onChangeValeur(boolean fromScan, BigDecimal value);
    }

    public static class TabletPopupCheqTicketPaymentView extends PopupCheqTicketPaymentNew {
        @Override
        CheqTicketScanMode getCheqTicketScanMode(Activity activity, ReglementMode reglementMode, OnChangeValeur onChangeValeur) {
            return new CheqTicketScanMode.TabletCheqTicketScanMode(activity, reglementMode, onChangeValeur);
        }
    }

    public static class PhonePopupCheqTicketPaymentView extends PopupCheqTicketPaymentNew {
        @Override
        CheqTicketScanMode getCheqTicketScanMode(Activity activity, ReglementMode reglementMode, OnChangeValeur onChangeValeur) {
            return new CheqTicketScanMode.PhoneCheqTicketScanMode(activity, reglementMode, onChangeValeur);
        }
    }
}
