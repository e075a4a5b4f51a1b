/*
 * Phone variant of the enterprise configuration window: it passes the activity and window manager
 * straight to the shared parent and only swaps in the phone layout resource.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;

public class PhoneConfigEntrepriseWindow extends ConfigEntrepriseWindow {

    public PhoneConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager configWindowManager) {
        super(activity, configWindowManager);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.phone_config_entreprise_window;
    }

}
