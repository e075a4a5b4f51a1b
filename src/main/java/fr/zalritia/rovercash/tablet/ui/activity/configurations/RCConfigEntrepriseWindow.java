/*
 * Named RC subclass of the tablet entreprise window; it adds no behaviour, so the RC screens can
 * refer to one concrete type.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigEntrepriseWindow;

public class RCConfigEntrepriseWindow extends TabletConfigEntrepriseWindow {

    public RCConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

}
