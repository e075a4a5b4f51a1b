/*
 * Certification window whose entreprise sub-window is the RC tablet variant, not the base one.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigCertificationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;

public class RCConfigCertificationWindow extends ConfigCertificationWindow {

    public RCConfigCertificationWindow(Activity activity, int resourceTitle, ConfigurationWindowManager windowManager) {
        super(activity, resourceTitle, windowManager);
    }

    @Override
    protected ConfigEntrepriseWindow getEntrepriseWindow() {
        // A new RCConfigEntrepriseWindow is built on each call and shares this window's manager.
        return new RCConfigEntrepriseWindow(getActivity(), windowManager);
    }
}
