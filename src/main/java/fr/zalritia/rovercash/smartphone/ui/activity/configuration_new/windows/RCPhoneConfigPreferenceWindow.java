/*
 * Phone window for the general preferences, titled from its string resource and implementing
 * PreferencesGenerales. It reports its variable bloc windows by calling the two-argument overload
 * with its own activity and window manager.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigElementWindow;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences.PreferencesGenerales;

import java.util.List;

public class RCPhoneConfigPreferenceWindow extends PhoneConfigElementWindow implements PreferencesGenerales {

    public RCPhoneConfigPreferenceWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.config_menu_preferences_generales, windowManager);
    }

    /**
     * Same delegation as in RCPhoneConfigCatalogueWindow: this form only supplies this window's
     * own context to the overload.
     */
    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }
}
