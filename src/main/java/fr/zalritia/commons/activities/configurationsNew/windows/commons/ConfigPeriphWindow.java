/*
 * Supplies the peripheral configuration windows through the Peripherique factory methods, each
 * returning a new window for the given activity and window manager with a size argument of 1. The
 * TPE and RFID entries choose a tablet or phone window at call time from CommonsCore.isTabMode.
 * The printer, cash drawer, devices-pole and cash-handling entries return one class in both modes.
 * The title string and window-manager wiring come from TabletConfigElementWindow through the
 * constructor.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.holders.NewRCConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.peripheriques.Peripherique;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigRFIDWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigTPEWindow;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.PrinterModel;

import java.util.List;

public class ConfigPeriphWindow extends TabletConfigElementWindow implements Peripherique {



    public ConfigPeriphWindow(Activity activity, ConfigurationWindowManager windowManager){
        super(activity, R.string.peripheriques, windowManager);
    }

    @Override
    public ConfigurationWindow getPrinterWindow(Activity activity, ConfigurationWindowManager windowManager) {
        // An anonymous subclass replaces only the adapter, so each printer row uses
        // NewRCConfigPrinterHolder while the rest of ConfigPrinterWindow behaves as before.
        return new ConfigPrinterWindow(activity, windowManager, 1) {
            @Override
            protected PrinterAdapter createPrinterAdapter(LinearLayout container, List<PrinterModel> items, PrinterAdapter.dataSetChangedListener listener, boolean isFor) {
                return new PrinterAdapter(container, items, listener, isFor){
                    @Override
                    public ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup parent) {
                        // The holder receives the activity argument and the row's parent, and the
                        // inflater passed in is not used.
                        return new NewRCConfigPrinterHolder(activity, parent);
                    }
                };
            }
        };
    }

    @Override
    public ConfigurationWindow getTPEConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        // The mode is checked on every call, so a change of tab mode between calls returns a
        // different window class.
        return (CommonsCore.isTabMode()) ? new TabletConfigTPEWindow(activity, windowManager, 1) : new PhoneConfigTPEWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getCashDrawerConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigCashDrawerWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getDevicesPoleConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigDevicesPoleWindow(activity, windowManager, 1);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        // The no-argument form forwards to the two-argument overload with the inherited activity
        // and windowManager fields.
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }

    @Override
    public ConfigurationWindow getRfidConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return (CommonsCore.isTabMode()) ? new ConfigRFIDWindow(activity, windowManager, 1) : new PhoneConfigRFIDWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getMonnayeurConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        // Returns the cash-handling device list window, with the same size argument of 1 as the
        // other entries.
        return new ConfigMonnayeurWindow(activity, windowManager, 1);
    }
}
