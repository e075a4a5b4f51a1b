/*
 * Builds a dialog where the user types or scans a code identifying a device. The hint and label
 * switch between QR code and barcode wording according to the given type. A camera scan comes back
 * through `onBarCodeScanned`, which only fills the field, so the user still has to validate.
 * Validation hands a non-blank value to the listener given in the constructor and then closes the
 * dialog.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.DeviceIdentification;

import org.apache.commons.lang3.StringUtils;

public class PopUpScanDevice extends IPopup implements BarCodeListener {

    private final Activity activity;

    private TextView btnValider;

    private EditText edtIdentification;

    private final DeviceIdentification.DeviceIdentificationType type;
    private final BarCodeListener scanBarCodeListener;

    public PopUpScanDevice(Activity activity, BarCodeListener listener, DeviceIdentification.DeviceIdentificationType type) {
        this.activity = activity;
        scanBarCodeListener = listener;
        this.type = type;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout;
        // Tab mode uses its own layout; the other layout must define the same view ids.
        if (CommonsCore.isTabMode()) {
            layout = R.layout.popup_scan_device;
        } else {
            layout = R.layout.p_popup_scan_device;
        }
        View popupView = inflater.inflate(layout, null, false);
        btnValider = popupView.findViewById(R.id.btnValider);
        edtIdentification = popupView.findViewById(R.id.edt_identification);
        TextView label = popupView.findViewById(R.id.label_saisie_scan_cheque_ticket);

        // The dialog can be cancelled with back but not by touching outside it.
        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setView(popupView, 0, 0, 0, 0);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        if (type == DeviceIdentification.DeviceIdentificationType.QR_CODE) {
            edtIdentification.setHint(activity.getResources().getString(R.string.qr_code));
            label.setText(activity.getResources().getString(R.string.enter_or_scan_qr_code));

        } else {
            edtIdentification.setHint(activity.getResources().getString(R.string.barcode));
            label.setText(activity.getResources().getString(R.string.enter_or_scan_code_barre));
        }

        // Enter triggers the validate button, so submitting from the keyboard follows the same
        // path as tapping it. Returning false leaves the default editor handling in place.
        edtIdentification.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (KeyboardUtils.pressedEnter(actionId, keyEvent)) {
                btnValider.performClick();
            }
            return false;
        });

        // This popup itself is passed as the scan listener, so camera results land in
        // `onBarCodeScanned` below.
        popupView.findViewById(R.id.img_scan_code).setOnClickListener(view -> ScannerUtils.startCamera(activity, this));

        btnValider.setOnClickListener(view -> {
            String ident = edtIdentification.getText().toString();
            // Blank input closes the dialog without notifying the listener.
            if (StringUtils.isNotBlank(ident)) {
                scanBarCodeListener.onBarCodeScanned(ident);
            }
            alertDialog.dismiss();
        });

        return alertDialog;
    }

    @Override
    public void onBarCodeScanned(String code) {
        // Replaces any typed text with the scanned code.
        edtIdentification.setText(code);
    }
}
