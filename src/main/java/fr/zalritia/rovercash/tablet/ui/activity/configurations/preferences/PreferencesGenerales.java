/*
 * Builds the ordered list of preference windows for the tablet's general settings screen. The
 * display, basket, payment, client, language and miscellaneous windows are always added. The
 * statistics and pricing windows are added only when a licence or feature flag allows them. Every
 * window gets the same activity, the same window manager and a column value of 1, and the list
 * order is the order callers receive.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesDivers;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesLangages;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesScreenDisplay;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

import java.util.ArrayList;
import java.util.List;

public interface PreferencesGenerales {

    default List<ConfigurationWindow> getConfigurationVariableBlocWindows(Activity activity, ConfigurationWindowManager windowManager) {
        List<ConfigurationWindow> windows = new ArrayList<>();
        windows.add(new PreferencesScreenDisplay(activity, windowManager, 1));
        windows.add(new RCPreferencesPanier(activity, windowManager, 1));
        windows.add(new RCPreferencesEncaissement(activity, windowManager, 1));
        windows.add(new RCPreferencesClients(activity, windowManager, 1));
        // Both the licence check and the multi-price flag are read each time this method runs, so
        // the list only matches their state at the moment it is built.
        if (LMBLicencesFonctionnalites.statsObjectifs()) windows.add(new RCPreferencesStats(activity, windowManager, 1));
        if (Fonctionnalites.tarifs.multiTarif.get()) {
            windows.add(new RCPreferencesTarification(activity, windowManager, 1));
        }
        windows.add(new PreferencesLangages(activity, windowManager, 1));
        windows.add(new PreferencesDivers(activity, windowManager, 1));

        return windows;
    }
}
