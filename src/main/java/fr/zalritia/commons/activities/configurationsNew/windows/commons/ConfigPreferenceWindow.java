/*
 * Abstract base for the general-preferences window that fixes its title to the general preferences
 * string and leaves its content to subclasses through TabletConfigElementWindow.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;

public abstract class ConfigPreferenceWindow extends TabletConfigElementWindow {

    public ConfigPreferenceWindow(Activity activity, ConfigurationWindowManager windowManager){
        super(activity, R.string.config_menu_preferences_generales, windowManager);
    }

}
