/*
 * Turns codes from three sources into a universal payment search: text typed into the barcode
 * field, the camera, and an NFC reader. It then passes the search callbacks on to the screen's
 * listener, or shows them as popups and toasts. init must run first to wire the field, the button
 * and NFC. onBarCodeScanned opens a progress HUD that onNothingFound or onDone later dismiss, so
 * these methods share the progressHUD field. onDestroy stops the NFC reader that init started.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.universalSearch.UniversalSearchEncaissement;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.activity.ActivityListener;

import nfc.NFC;

public class ReglementsScanZone implements UniversalSearchEncaissementListener, BarCodeListener {
    /**
     * Replaced by a new HUD on every scan and dismissed by onNothingFound or onDone.
     */
    private LMBSVProgressHUD progressHUD;
    private Activity activity;
    /**
     * Assigned only by init when the universal QR payment option is on; it stays null otherwise,
     * which is why onDestroy checks it.
     */
    private NFC nfc;

    private OnReglementScanZoneListener onReglementScanZoneListener;

    public ReglementsScanZone(Activity activity, OnReglementScanZoneListener onReglementScanZoneListener) {
        this.activity = activity;
        this.onReglementScanZoneListener = onReglementScanZoneListener;
    }

    /**
     * Returns whether the zone was activated, which depends only on
     * GESTION_PAIEMENT_QR_CODE_UNIVERSEL; when it is off, nothing is wired and the views keep
     * their old listeners.
     */
    public boolean init(EditText txtBarcode, View btnBarcode) {
        if (RoverCashVariableInstance.GESTION_PAIEMENT_QR_CODE_UNIVERSEL.get()) {
            DisplayUtils.addRippleEffect(btnBarcode);
            btnBarcode.setOnClickListener(v -> {
                onClickBarcode();
            });
            txtBarcode.setOnEditorActionListener((v, actionId, event) -> {
                // Accepts either a hardware Enter key-down, which has a non-null event, or the IME
                // Done action; the listener returns true for every action, so other editor actions
                // are consumed as well.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    onBarCodeScanned(txtBarcode.getText().toString());
                    // Clearing the field and taking focus back readies it for the next scan
                    // without touching the keyboard.
                    txtBarcode.setText("");
                    txtBarcode.requestFocus();
                    KeyboardUtils.hideKeyboard(activity);
                }
                return true;
            });

            Log_Dev.nfc.d(ReglementsScanZone.class, "init", "NFC START");
            // The activity is cast to NFC.ActivityListenable, so init throws ClassCastException
            // for an activity that does not implement it; a tag's content goes through the same
            // search path as typed or camera codes.
            nfc = NFC.start((NFC.ActivityListenable) activity, new ActivityListener(), new NFC.OnReceivedID() {
                @Override
                protected void run(String content) {
                    onBarCodeScanned(content);
                }
            });
            return true;
        }
        return false;
    }

    private void onClickBarcode() {
        ScannerUtils.startCamera(activity, barcode -> {
            onBarCodeScanned(barcode);
        });
    }

    public void onDestroy() {
        if (nfc != null) {
            Log_Dev.nfc.d(ReglementsScanZone.class, "onDestroy", "NFC STOP");
            nfc.stop();
        }
    }

    @Override
    public void onBarCodeScanned(String barcode) {
        // Only the HUD is posted to the UI thread, because scans can arrive from NFC or camera
        // callbacks; the search itself starts right away on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHUD = new LMBSVProgressHUD(activity);
                progressHUD.showInView();
            }
        });

        UniversalSearchEncaissement.executeSearch(activity, barcode, ReglementsScanZone.this);
    }

    @Override
    public void onNeedPaymentDevice() {
        RCToast.makeText(activity, activity.getString(R.string.aucun_tpe_connecte));
    }

    @Override
    public void onPaymentToAdd(Reglement reg) {
        onReglementScanZoneListener.onPaymentToAdd(reg);
    }

    @Override
    public void onDeviceSelected(WithIdentification device) {
        onReglementScanZoneListener.onDeviceSelected(device);
        // The listener is told before the success popup is shown.
        MessagePopupNice.show(activity, activity.getString(R.string._selectionne, device.getLabel()), activity.getString(R.string.success));
    }

    @Override
    public void onDeviceFailedToSelect(WithIdentification device) {
        MessagePopupNice.show(activity, activity.getString(R.string.non_selectionne, device.getLabel()), activity.getString(R.string.echec));
    }

    @Override
    public void afficheMessage(String title, String message) {
        MessagePopupNice.show(activity, message, title);
    }

    @Override
    public void afficheMessage(int resMessage, Object... data) {
        // The resource is formatted with data as format arguments and shown under the generic
        // warning title.
        MessagePopupNice.show(activity, activity.getString(resMessage, data), activity.getString(R.string.warning));
    }

    @Override
    public void onNothingFound() {
        // Closes the HUD opened by onBarCodeScanned before reporting that no payment mode matched.
        progressHUD.dismiss();
        RCToast.makeText(activity, activity.getString(R.string.aucun_mode_paiement));
    }

    @Override
    public void onDone() {
        progressHUD.dismiss();
    }

    @Override
    public void onPoleSelected(LMBPolePeripherique.PoleSelectionResult result) {
        // The popup title is built from the pole name and its body from the result's message; the
        // listener is notified afterwards.
        MessagePopupNice.show(activity, result.getMessage(), activity.getString(R.string.pole_periph_selectionne_, result.poleName));
        onReglementScanZoneListener.onPoleDeviceSelected(result);
    }

    /**
     * Only onPaymentToAdd must be implemented; device and pole selection default to no-ops.
     */
    public interface OnReglementScanZoneListener {
        void onPaymentToAdd(Reglement reg);

        default void onDeviceSelected(WithIdentification device) {

        }

        default void onPoleDeviceSelected(LMBPolePeripherique.PoleSelectionResult result) {

        }
    }
}
