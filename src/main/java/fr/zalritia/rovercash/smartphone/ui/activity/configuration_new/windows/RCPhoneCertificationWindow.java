/*
 * Phone version of the certification configuration window that keeps all of its parent's behaviour
 * and changes only the company-settings window it supplies through getEntrepriseWindow.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneCertificationWindow;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigEntrepriseWindow;

public class RCPhoneCertificationWindow extends PhoneCertificationWindow {

    public RCPhoneCertificationWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

    /**
     * Builds a new window on each call and hands it this window's activity and window manager, so
     * both windows belong to the same configuration manager.
     */
    @Override
    protected ConfigEntrepriseWindow getEntrepriseWindow(){
        return new RCConfigEntrepriseWindow(activity, windowManager);
    }
}
