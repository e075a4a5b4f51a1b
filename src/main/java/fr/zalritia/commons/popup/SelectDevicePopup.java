/*
 * Shows a dialog for choosing a printer or payment device by spinner, barcode scan or NFC tag.
 * show() inflates a phone or tablet layout, starts barcode scanning and an NFC reader and wires
 * the buttons. A scan, an Enter press in a hidden text field or an NFC id goes through
 * searchDevice, which looks up the id; on a match it dismisses the dialog and passes the device to
 * the listener. The validate button instead passes the spinner's current item. NFC reading
 * continues after each read and stops when the dialog is dismissed.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.List;

import nfc.NFC;

public class SelectDevicePopup<T extends WithIdentification> implements BarCodeListener {

    /**
     * Supplies the activity for inflation, the dialog, scanning and NFC.
     */
    private NFC.ActivityListenable listenable;
    private List<T> devices;
    private AlertDialog alertDialog;
    private Spinner spinnerDevices;
    private String title;
    /**
     * When false, the dialog has no cross and ignores back presses and outside touches.
     */
    private boolean cancellable;

    /**
     * Kept as a field so the dismiss listener can stop it.
     */
    private NFC nfc;


    private OnDeviceSelectedListener listener;

    public SelectDevicePopup(NFC.ActivityListenable listenable, List<T> devices, OnDeviceSelectedListener listener) {
        // The default title is the payment-device prompt.
        this(listenable, CommonsCore.getResourceString(listenable.getActivity(), R.string.select_payment_device), devices, listener);
    }

    public SelectDevicePopup(NFC.ActivityListenable listenable, String title, List<T> devices, OnDeviceSelectedListener listener) {
        this(listenable, title, devices, true, listener);
    }

    public SelectDevicePopup(NFC.ActivityListenable listenable, String title, List<T> devices, boolean cancellable, OnDeviceSelectedListener listener) {
        this.listenable = listenable;
        this.devices = devices;
        this.title = title;
        this.cancellable = cancellable;
        this.listener = listener;
    }

    public void show() {
        // Tab mode selects the tablet layout, otherwise the phone one.
        LinearLayout view = (LinearLayout) listenable.getActivity().getLayoutInflater().inflate(CommonsCore.isTabMode()? R.layout.select_device_popup : R.layout.p_select_device_popup, null, false);
        alertDialog = new AlertDialog.Builder(this.listenable.getActivity()).create();
        alertDialog.setView(view, 0, 0, 0, 0);

        spinnerDevices = view.findViewById(R.id.spinner_list_imprimantes);
        initSpinnerLstImprimantes();

        new ScannerUtils(this).start(listenable.getActivity());

        ((TextView) view.findViewById(R.id.popup_title)).setText(title);
        view.findViewById(R.id.search_bar_code_scan).setOnClickListener((v) -> ScannerUtils.startCamera(listenable.getActivity(), this));
        if (cancellable) {
            view.findViewById(R.id.cross).setOnClickListener(view1 -> {
                Log_User.logClick(Log_User.Element.POPUP_SELECT_DEVICE_CROSS);
                KeyboardUtils.hideKeyboard(listenable.getActivity(), view1);
                alertDialog.dismiss();
            });
        } else {
            view.findViewById(R.id.cross).setVisibility(View.GONE);
        }


        EditText scanDummyView = view.findViewById(R.id.dummy_for_scan);
        // An Enter key-down sends the field's text as a scan and empties the field; any other
        // event returns false, so the field handles it normally.
        scanDummyView.setOnEditorActionListener((textView, actionId, event) -> {
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        onBarCodeScanned(textView.getText().toString());
                        textView.setText("");
                        return true;
                    }
                }
            }
            return false;
        });
        // Focus is put here so text ending with Enter lands in this field.
        scanDummyView.requestFocus();

        view.findViewById(R.id.validate).setBackground(RCCommons.getColoredDrawable(listenable.getActivity(), R.drawable.dr_arrondi_bot_green));
        view.findViewById(R.id.validate).setOnClickListener(view1 -> {
            Log_User.logClick(Log_User.Element.POPUP_SELECT_DEVICE_VALIDATE, spinnerDevices.getSelectedItem().toString());
            KeyboardUtils.hideKeyboard(listenable.getActivity(), view1);
            alertDialog.dismiss();
            // The dialog is dismissed before the callback, so NFC is already stopping when the
            // listener runs.
            listener.onDeviceSelected((T) spinnerDevices.getSelectedItem());
        });

        nfc = NFC.start(listenable, new ActivityListener(), new NFC.OnReceivedID() {
            @Override
            protected void run(String id) {
                searchDevice(new DeviceIdentification(id));
            }
        });
        // Reading continues after each tag, so a tag that matches no device can be followed by
        // another.
        nfc.setStopAfterRead(false);

        KeyboardUtils.hideKeyboard(listenable.getActivity());
        listenable.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Tied to dismiss, so the cross, a cancel, validate or a match all stop NFC.
        alertDialog.setOnDismissListener(dialogInterface -> {
            nfc.stop();
        });
        alertDialog.setCancelable(cancellable);
        alertDialog.setCanceledOnTouchOutside(cancellable);
        alertDialog.show();
    }

    @Override
    public void onBarCodeScanned(String result) {
        searchDevice(new DeviceIdentification(result));
    }

    /**
     * The first listed device's type picks the lookup: a printer list searches printers, anything
     * else searches payment devices. The found device need not be in devices. With no match a
     * toast is shown and the dialog stays open.
     */
    private void searchDevice(DeviceIdentification deviceIdentification) {
        WithIdentification device = null;
        if (devices.get(0) instanceof LMBAbstractPrinter) {
            device = LMBPrinterUtils.get(deviceIdentification);
        } else {
            device = RCPaymentDevice.Utils.get(deviceIdentification);
        }
        if (device != null) {
            alertDialog.dismiss();
            listener.onDeviceSelected(device);
        } else {
            RCToast.makeText(listenable.getActivity(), CommonsCore.getResourceString(listenable.getActivity(), R.string.printer_no_identity), Toast.LENGTH_SHORT);
        }
    }

    private void initSpinnerLstImprimantes() {
        // With one device or none the spinner keeps the visibility the layout sets; scan and NFC
        // still work.
        if (devices.size() > 1) {
            spinnerDevices.setVisibility(View.VISIBLE);
        }
        // The adapter is set only for a non-empty list.
        if (!devices.isEmpty()) {
            spinnerDevices.setAdapter(new LMBAdvancedSpinnerAdapter<T>(devices));
        }
    }

    /**
     * Implemented by callers to receive the chosen device.
     */
    public interface OnDeviceSelectedListener<T extends WithIdentification> {
        void onDeviceSelected(T device);
    }

}
