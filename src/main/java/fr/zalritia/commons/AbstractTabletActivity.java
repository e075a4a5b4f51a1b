/*
 * Base activity for tablet screens that handles the shared header, alerts, reboot prompts and
 * barcode input. onCreate sets the subclass's content view, then binds the optional header logo (a
 * click opens the system status screen), and only then calls the subclass's initBasicContents.
 * Each onResume offers a restart when the config-reboot flag is set and shows or hides the alert
 * label from the backup and sync checks. Barcodes come from onActivityResult or from the listener
 * built in requestBarcodeScan, and both paths end in onBarcodeScanned, which subclasses override.
 * ShowPITSolde runs a GarviMex balance query behind a progress HUD.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.TabletActivity;
import fr.zalritia.commons.activities.devis.DocumentHeaderCompoundView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.garvimex.GarviMexDevice;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe de base pour l'ensemble des activités tablettes.
 *
 * @see TabletActivity
 */
public abstract class AbstractTabletActivity extends RCFragmentActivity implements TabletActivity {

    /**
     * Request code that onActivityResult checks to recognise a camera scan result, whose barcode
     * is read from the "SCAN_RESULT" extra.
     */
    public static final int SCAN_REQUEST_CODE = 49374;

    /**
     * Simple name of the concrete runtime subclass, so log lines such as the reboot detection name
     * the actual screen, not this base class.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Stays null when the layout has no view with getHeaderLogoId(); showAppIcon, hideAppIcon and
     * initContents all check for that.
     */
    private ViewGroup appLogo;
    protected DocumentHeaderCompoundView documentHeader;
    /**
     * Never assigned in this class; a subclass must set it before calling showPitGetSolde.
     */
    protected ImageView pitSolde;
    /**
     * While true, showPitGetSolde leaves the balance icon hidden even when GarviMex is activated.
     */
    protected boolean isShowModifyButton = false;
    private Boolean codeBarReaderActive = false;

    /**
     * Opens the system status screen from the header logo; PerformedClickListener receives the
     * GLOBAL_CLICK_HOME element and calls performClick.
     */
    private View.OnClickListener buttonHomeListener = new PerformedClickListener(Log_User.Element.GLOBAL_CLICK_HOME) {
        @Override
        public void performClick(View v) {
            Accueil.VerificationSysteme.EtatSystemeActivity.open(AbstractTabletActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initContents, because findViewById can only find the
        // logo once the view is attached; initBasicContents runs last so subclasses see the logo
        // already bound.
        setContentView(getContentView());
        initContents();
        initBasicContents();
    }

    private void initContents() {
        appLogo = findViewById(getHeaderLogoId());
        if (appLogo != null) {
            appLogo.setOnClickListener(buttonHomeListener);
        }
    }

    public void showAppIcon() {
        if (appLogo != null) {
            appLogo.setVisibility(View.VISIBLE);
        }

    }

    protected void hideAppIcon() {

        if (appLogo != null) {
            appLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the popup through PopupView.popInPopup, with this activity as its host.
     */
    @Override
    public void pop(PopupView pPopupView) {
        PopupView.popInPopup(this, pPopupView);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    protected void showPitGetSolde() {
        // Hidden first so the icon only shows while the modify button is off and GarviMex is
        // activated; pitSolde must already be bound, or this throws NullPointerException.
        pitSolde.setVisibility(View.GONE);
        if (!isShowModifyButton && ReglementMode.GarviMex.isActivated()) {
            pitSolde.setClickable(true);
            pitSolde.setImageResource(R.drawable.pit_loop);
            pitSolde.setVisibility(View.VISIBLE);
            // Each call replaces the listener; each click starts a new ShowPITSolde query with
            // this activity as host.
            pitSolde.setOnClickListener(view -> new ShowPITSolde().start(AbstractTabletActivity.this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reboot check runs before the alert refresh, so a restart suggestion appears on every
        // resume while the flag is set.
        checkConfigRebootIsNeeded();
        updateAlertSynchroOrSauvegarde();
    }

    /**
     * Met juste à jour les alertes liées à la sauvegarde ou la synchro
     */
    private void updateAlertSynchroOrSauvegarde() {

        boolean blockAlertSauvegarde = Accueil.VerificationSysteme.AlertOrBlockSauvegarde.IsValid();
        boolean blockAlertSynchro = Accueil.VerificationSysteme.AlertOrBlockSychro.IsValid();
        // Looked up through the inherited mainLayout with the subclass's resource id; null when
        // that id is absent from the layout, in which case nothing changes.
        View tvAlert = this.mainLayout.findViewById(getLayoutAlertResId());
        if (tvAlert != null) {
            //Si l'un des deux test retourne faux on affiche le label
            tvAlert.setVisibility(blockAlertSauvegarde && blockAlertSynchro ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This method does not clear APP_NEED_CONFIG_REBOOT, so the restart popup is offered again on
     * each resume for as long as the variable stays true.
     */
    private void checkConfigRebootIsNeeded() {
        boolean isNeeded = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.APP_NEED_CONFIG_REBOOT);
        if (isNeeded) {
            LMBLog.d(TAG, "Detected needed reboot");
            suggestRebootApp();
        }
    }

    /**
     * Answering yes restarts the app through CommonsCore.restartApp; answering no only logs the
     * choice, and the activity carries on.
     */
    private void suggestRebootApp() {
        YesNoPopupNice popup = new YesNoPopupNice(getResources().getString(R.string.reboot_text), getResources().getString(R.string.warning));
        popup.setNoButtonText(getResources().getString(R.string.reboot_not));
        popup.setYesButtonText(getResources().getString(R.string.restart));
        popup.setOnValidateListener(restart -> {
            Log_User.logClick(Log_User.Element.GLOBAL_VALIDATE_REBOOT_APP, restart);
            if (restart) {
                CommonsCore.restartApp(this);
            }
        });
        popup.show(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result with data takes this branch; a result with
        // SCAN_REQUEST_CODE but a cancelled status falls through to the device check below.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String barcode = data.getStringExtra("SCAN_RESULT");
            // A blank or missing SCAN_RESULT is dropped, and it is not passed to super either.
            if (StringUtils.isNotBlank(barcode)) {
                onBarcodeScanned(barcode);
            }
        } else {
            // Other results are offered to the device model, which extracts a barcode from its own
            // scan intents; when it returns null, the result is not a scan and goes to super.
            String barcode = DeviceModel.get().getDataFromScanIntent(requestCode, data);
            if (barcode != null) {
                onBarcodeScanned(barcode);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Default handler only logs the code; screens that act on scans override it.
     */
    protected void onBarcodeScanned(String pBarcode) {
        Log_Dev.general.i(getClass(), "onBarcodeScanned", pBarcode);
    }

    /**
     * Lance le lecteur de code-barre de l'appareil, sinon la caméra.
     */
    public final void requestBarcodeScan() {
        // The same listener serves the hardware reader and the camera fallback, so both routes end
        // in onBarcodeScanned.
        BarCodeListener listener = barcode -> onBarcodeScanned(barcode);
        // A false return means the device could not start its reader, so the camera is used
        // instead.
        if (!DeviceModel.get().startBarcodeReader(this, listener)) {
            ScannerUtils.startCamera(this, listener);
        }
    }

    @Override
    protected void onDestroy() {
        // The scanner is stopped before super.onDestroy, so no scan callback reaches an activity
        // that is being torn down.
        DeviceModel.get().stopScanner();
        System.gc();
        super.onDestroy();
    }

    protected abstract View getContentView();

    protected abstract void initBasicContents();

    protected abstract int getLayoutAlertResId();

    /**
     * Subclasses that have a header logo override this to give its view id.
     */
    protected int getHeaderLogoId() {
        return 0;
    }

    /**
     * The title, menu, back and pit-solde hooks are empty defaults here; only subclasses with
     * those views override them.
     */
    @Override
    public void setPageTitle(String pTitleText) {
        //Do nothing here
    }

    @Override
    public void refreshPageTitle() {
        //Do nothing here
    }

    public void hideMenuButton() {
        //Do nothing here
    }

    public void showMenuButton() {
        //Do nothing here
    }

    public void hideBackButton() {
        //Do nothing here
    }

    public void showBackButton() {
       //Do nothing here
    }

    protected void initPitSoldeButton() {
        //Do nothing here
    }

    /**
     * Queries the balance of a GarviMex card and shows it in a message popup; it keeps no state
     * between calls.
     */
    public static class ShowPITSolde {

        public void start(final Activity activity) {

            final GarviMexDevice device = new GarviMexDevice();
            final LMBSVProgressHUD waitingIradium = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.garvimex_popup_show_card), true, true);
            waitingIradium.showInView();
            // Tapping the HUD cancels the query: the HUD is dismissed and the device is stopped.
            waitingIradium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    waitingIradium.dismiss();
                    device.stop();
                }
            });

            // Used as the TPE UI listener, so the device call has a UI callback target that does
            // nothing.
            TpeHandler.EmptyUITpeListener emptyTpeListener = new TpeHandler.EmptyUITpeListener();
            OperationListener operationListener = new OperationListener() {
                @Override
                public void onResult(OperationResult result) {
                    // The HUD is dismissed first on success and on failure alike, so the popup is
                    // never hidden behind it.
                    waitingIradium.dismiss();
                    if (result.type == OperationResult.Type.SUCCESS) {
                        // The "solde" extra is an integer in the currency's smallest unit; for
                        // example "1250" with 2 decimals becomes 12.50 before it is formatted with
                        // the currency.
                        BigDecimal solde = new BigDecimal(String.valueOf(result.getExtras().get("solde")))
                                .movePointLeft(LMBDevise.getCurrentDevise().getNbDecimals());
                        MessagePopupNice.show(activity, LMBPriceDisplay.getDisplayablePriceWithDevise(solde), activity.getResources().getString(R.string.garvimex_popup_solde));
                    } else {
                        // On any non-success result, the device's error label is shown under the
                        // same popup title.
                        MessagePopupNice.show(activity, result.errorLabel, activity.getResources().getString(R.string.garvimex_popup_solde));
                    }
                }
            };

            // Starts the asynchronous query; the HUD stays up until operationListener receives a
            // result or the user taps the HUD.
            device.getSolde(activity, emptyTpeListener, operationListener);

        }


    }

}
