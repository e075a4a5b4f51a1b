/*
 * Lets the user pick one device from a list by spinner, by camera or typed barcode scan, or by NFC
 * tag. initView inflates the layout named by the view holder, starts the scanner and NFC reader,
 * and focuses a hidden edit field so that text entered into it and ended with Enter is handled as
 * a scanned code. Scanned codes and NFC ids become a DeviceIdentification. This is looked up among
 * printers or payment devices, depending on the kind of the first list entry, and then the spinner
 * is moved to the match and OnDeviceSelected is told. initView must run before requestFocus or any
 * scan, because they use the views it binds.
 */
package fr.zalritia.commons.graphics.componants;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.ArrayList;
import java.util.List;

import nfc.NFC;

public class SelectDeviceViewItem<DEVICE extends WithIdentification> implements BarCodeListener {


    public interface OnDeviceSelected<DEVICE extends WithIdentification> {
        void selectedDevice(DEVICE device);
    }

    /**
     * Supplies the layout and view ids. Subclasses of SelectDeviceViewItem can return their own
     * holder to use another layout.
     */
    public static class SelectedPrinterViewHolder {
        protected int getLayoutResId() {
            return R.layout.select_device_view_item;
        }

        public int getScanResId() {
            return R.id.search_bar_code_scan;
        }

        public int getSpinnerResId() {
            return R.id.spinner_list_imprimantes;
        }

        public int getDummyForScan() {
            return R.id.dummy_for_scan;
        }
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set
     * and must not depend on them.
     */
    protected SelectedPrinterViewHolder getViewHolder() {
        return new SelectedPrinterViewHolder();
    }

    private NFC.ActivityListenable listenable;
    private List<DEVICE> devices;
    private DEVICE defaultDevice;
    private OnDeviceSelected onDeviceSelected;

    private Spinner spinnerDevices;
    private EditText dummyForScan;
    private NFC nfcReader;
    private SelectedPrinterViewHolder viewHolder;

    public SelectDeviceViewItem(NFC.ActivityListenable listenable, List<DEVICE> devices, DEVICE defaultDevice, OnDeviceSelected onDeviceSelected) {
        this.listenable = listenable;
        this.devices = devices;
        this.defaultDevice = defaultDevice;
        this.onDeviceSelected = onDeviceSelected;
        this.viewHolder = getViewHolder();
    }

    public View initView(ViewGroup container) {
        View mView = LayoutInflater.from(container.getContext()).inflate(viewHolder.getLayoutResId(), container, false);
        // Registers this object as the BarCodeListener for the activity's scanner, so codes arrive
        // in onBarCodeScanned.
        new ScannerUtils(this).start(listenable.getActivity());

        mView.findViewById(viewHolder.getScanResId()).setOnClickListener((v) -> {
            ScannerUtils.startCamera(listenable.getActivity(), this);
        });

        spinnerDevices = (Spinner) mView.findViewById(viewHolder.getSpinnerResId());
        initSpinnerDevices();

        dummyForScan = mView.findViewById(viewHolder.getDummyForScan());
        dummyForScan.setOnEditorActionListener((v, actionId, keyEvent) -> {
            // Only an Enter key-down counts as a finished code. The field is then emptied so the
            // next code starts clean.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onBarCodeScanned(v.getText().toString());
                v.setText("");
                return true;
            }
            return false;
        });
        // Keeping focus on the hidden field sends typed input there, and the keyboard is hidden
        // below.
        dummyForScan.requestFocus();

        // NFC ids go through the same search as barcodes.
        nfcReader = NFC.start(listenable, new ActivityListener(), new NFC.OnReceivedID() {
            @Override
            protected void run(String id) {
                searchDevice(new DeviceIdentification(id));
            }
        });

        // The reader keeps listening after the first tag, so several tags can be read in turn.
        nfcReader.setStopAfterRead(false);
        KeyboardUtils.hideKeyboard(listenable.getActivity());
        return mView;
    }

    public void requestFocus() {
        dummyForScan.requestFocus();
    }

    private void initSpinnerDevices() {
        // With one device or none, the spinner is left as the layout defines it, and a choice can
        // come only from a scan or NFC.
        if (devices.size() > 1) {
            List<Object> spinnerPrintersItemsList = new ArrayList<>();
            for (DEVICE device : devices) {
                // Each wrapper shows the device label, and its position in the adapter matches the
                // device's index in devices.
                spinnerPrintersItemsList.add(new Object() {
                    @Override
                    public String toString() {
                        return device.getLabel();
                    }
                });
            }
            spinnerDevices.setVisibility(View.VISIBLE);
            spinnerDevices.setAdapter(new LMBAdvancedSpinnerAdapter(spinnerPrintersItemsList));
            // The default is found with equals. Its selection is set before the listener is
            // attached.
            if (devices.contains(defaultDevice)) {
                spinnerDevices.setSelection(devices.indexOf(defaultDevice), false);
            }
            spinnerDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes devices directly because the adapter list was built in
                    // the same order.
                    onDeviceSelected.selectedDevice(devices.get(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    @Override
    public void onBarCodeScanned(String code) {
        searchDevice(new DeviceIdentification(code));
    }

    private void searchDevice(DeviceIdentification deviceIdentification) {
        WithIdentification device;
        if (devices.isEmpty()) {
            return;
        }
        // The device kind is judged from the first entry, so an empty list cannot be searched.
        if(devices.get(0) instanceof LMBAbstractPrinter){
            // The lookup returns its own instance; it is matched against the list with equals
            // below.
            device = LMBPrinterUtils.get(deviceIdentification);
        } else {
            device = RCPaymentDevice.Utils.get(deviceIdentification);
        }
        if (device != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).equals(device)) {
                    spinnerDevices.setSelection(i);
                    break;
                }
            }

            // The device found by the lookup is reported even when no list entry equals it.
            onDeviceSelected.selectedDevice(device);
        } else {
            // An unknown code or tag only shows a short toast, and the current selection is kept.
            RCToast.makeText(listenable.getActivity(), CommonsCore.getResourceString(listenable.getActivity(), R.string.printer_no_identity), Toast.LENGTH_SHORT);
        }
    }
}
