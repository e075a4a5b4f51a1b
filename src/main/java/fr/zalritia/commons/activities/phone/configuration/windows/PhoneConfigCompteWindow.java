/*
 * Phone account configuration window. Both constructors reach ConfigCompteWindow, the short one
 * with onlyFonctions set to true, and getResLayoutId supplies the phone layout.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigCompteWindow;

public class PhoneConfigCompteWindow extends ConfigCompteWindow {

    public PhoneConfigCompteWindow(Activity activity, ConfigurationWindowManager manager) {
        this(activity, true, manager);
    }

    public PhoneConfigCompteWindow(Activity activity, boolean onlyFonctions, ConfigurationWindowManager manager) {
        super(activity, onlyFonctions, manager);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.phone_fragment_config_compte;
    }

}
