/*
 * Preferences section of the tablet configuration. It combines the shared ConfigPreferenceWindow
 * with the RC PreferencesGenerales interface, which provides the variable bloc windows.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPreferenceWindow;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences.PreferencesGenerales;

import java.util.List;

public class RCConfigPreferenceWindow extends ConfigPreferenceWindow implements PreferencesGenerales {

    public RCConfigPreferenceWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        // Delegates to the two-argument overload, passing this window's activity and window
        // manager.
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }

}
