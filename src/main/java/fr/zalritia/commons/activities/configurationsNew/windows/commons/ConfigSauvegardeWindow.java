/*
 * Configuration window, titled with the sauvegardes string, whose content is the view of a new
 * SauvegardesFragment built on every getView call. Unlike the other windows here, it calls the
 * superclass constructor without a position.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.SauvegardesFragment;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

public class ConfigSauvegardeWindow extends ConfigurationWindow {

    public ConfigSauvegardeWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
        super(activity, R.string.sauvegardes, configurationWindowManager);
    }

    @Override
    public View getView() {
        SauvegardesFragment sauvegardesFragment = new SauvegardesFragment(activity);
        return sauvegardesFragment.getView();
    }
}
