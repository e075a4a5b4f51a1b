/*
 * Maintenance window that prints an identification ticket for a chosen peripheral. getView
 * inflates the layout, keeps the two spinners and fills the type spinner. Choosing a type rebuilds
 * the name spinner from that type's device source. The print button queues an identification job
 * for the selected device and starts printing. The spinner fields are only set in getView, so the
 * listeners depend on it having run first.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.AdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.IdentificationWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImpressionIdentifiantTest extends TestWindow {

    public ImpressionIdentifiantTest(Activity activity) {
        super(activity);
    }

    private enum DeviceType{
        IMPRIMANTE,
        TPE,
        TIROIR_CAISSE,
        POLE
    }

    /**
     * Both spinners are assigned in getView. The print listener and initDeviceName read them, so
     * they are null until the view is built.
     */
    private AppCompatSpinner deviceTypeSpinner;
    private AppCompatSpinner deviceNameSpinner;

    @Override
    public View getView() {
        View view = activity.getLayoutInflater().inflate(R.layout.impression_identifiant_test_window, null, false);
        deviceTypeSpinner = view.findViewById(R.id.device_type);
        deviceNameSpinner = view.findViewById(R.id.device_name);
        view.findViewById(R.id.do_print).setOnClickListener(doPrint);
        initDeviceType();
        return view;
    }

    private View.OnClickListener doPrint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // If the device list for the chosen type is empty, the selection is null and
                // getLabel throws a NullPointerException, which the catch below turns into an
                // error popup.
                WithIdentification i = (WithIdentification) deviceNameSpinner.getSelectedItem();
                MessagePopupNice.show(activity, "Impression de l'identifiant de " + i.getLabel(), "Information");
                RCSinglePrinterManager.Queue(new IdentificationWrapper(i));
                RCSinglePrinterManager.Print();
            }catch (Exception e){
                // Any failure while casting, queuing or printing ends here, so the click never
                // propagates an exception.
                MessagePopupNice.show(activity, "Erreur inconnue : " + e.getMessage(), "Attention");
            }
        }
    };

    private void initDeviceType() {
        // Spinner position i is mapped back with deviceTypes.get(i), so this list and the adapter
        // must keep the enum declaration order.
        List<DeviceType> deviceTypes = Arrays.asList(DeviceType.values());
        new AdvancedSpinnerAdapter<DeviceType>(activity.getLayoutInflater(), deviceTypeSpinner, deviceTypes).build();
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                initDeviceName(deviceTypes.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void initDeviceName(DeviceType deviceType) {
        // The list is raw because each source returns its own device type. All items are then
        // shown as WithIdentification and labelled through getLabel.
        List idlist = new ArrayList<>();
        switch (deviceType){
            case TIROIR_CAISSE :
                idlist.addAll(TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable());
                break;
            case IMPRIMANTE :
                idlist.addAll(LMBPrinterUtils.getUsablePrinterDevices());
                break;
            case POLE :
                idlist.addAll(UIFront.getListOf(LMBPolePeripherique.class));
                break;
            case TPE :
                idlist.addAll(RCPaymentDevice.Utils.getPaymentDevicesUtilisables());
                break;
        }
        // A new adapter replaces the previous name list each time a type is selected, so the name
        // spinner only shows devices of the current type.
        new AdvancedSpinnerAdapter<WithIdentification>(activity.getLayoutInflater(),deviceNameSpinner, idlist, WithIdentification::getLabel).build();
    }
}
