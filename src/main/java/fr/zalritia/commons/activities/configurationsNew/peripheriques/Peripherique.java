/*
 * Gathers the peripheral configuration windows that an implementation supplies, keeping only those
 * allowed by access rights, licensed features, the active profile and the shared-till state.
 * Implementers provide one factory per peripheral, and the default method calls them in a fixed
 * order, so the list comes out as printer, TPE, cash drawer, RFID, pole devices, monnayeur.
 */
package fr.zalritia.commons.activities.configurationsNew.peripheriques;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public interface Peripherique {
    /**
     * A factory is called only when its check passes, so disallowed windows are never built; if no
     * check passes, an empty list is returned.
     */
    default List<ConfigurationWindow> getConfigurationVariableBlocWindows(Activity activity, ConfigurationWindowManager windowManager) {
        List<ConfigurationWindow> wdw = new ArrayList<>();
        if (ActionAccess.getInstance().imprimantes()) {
            wdw.add(getPrinterWindow(activity, windowManager));
        }
        // The TPE window also appears on the demo profile, even without the payment-terminal
        // feature.
        if (Fonctionnalites.materiel.terminalPaiement.get() || ProfileHolder.isActiveProfileDemo()) {
            wdw.add(getTPEConfigWindow(activity, windowManager));
        }
        if (TerminalCaisseHolder.getInstance().isCaissePartage()) {
            wdw.add(getCashDrawerConfigWindow(activity, windowManager));
        }
        if (ActionAccess.getInstance().gestionRfid()) {
            wdw.add(getRfidConfigWindow(activity, windowManager));
        }
        // The pole getter is called once to test for null and again to get the window that is
        // added. A null result is the only way a factory here keeps its window out of the list.
        if (ActionAccess.getInstance().polePerifs() && getDevicesPoleConfigWindow(activity, windowManager) != null) {
            wdw.add(getDevicesPoleConfigWindow(activity, windowManager));
        }
        if (ActionAccess.getInstance().monnayeur()) {
            wdw.add(getMonnayeurConfigWindow(activity, windowManager));
        }
        return wdw;
    }

    ConfigurationWindow getPrinterWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getCashDrawerConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getTPEConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getRfidConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getDevicesPoleConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getMonnayeurConfigWindow(Activity activity, ConfigurationWindowManager windowManager);
}
