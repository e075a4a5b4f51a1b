/*
 * Phone certification window that fixes the title to the certification string and supplies the
 * phone layout; the class stays abstract for its subclasses.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigCertificationWindow;

public abstract class PhoneCertificationWindow extends ConfigCertificationWindow {

    public PhoneCertificationWindow(Activity activity, ConfigurationWindowManager manager) {
        super(activity, R.string.config_certification, manager);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.p_fragment_config_certification;
    }
}
