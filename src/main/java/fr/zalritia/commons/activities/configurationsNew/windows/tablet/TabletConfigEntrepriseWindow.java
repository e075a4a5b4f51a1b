/*
 * Abstract tablet variant of the company configuration window. Its constructor forwards unchanged,
 * and it fixes only the layout resource id, leaving the rest to a concrete subclass and the shared
 * parent.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;

public abstract class TabletConfigEntrepriseWindow extends ConfigEntrepriseWindow {
    public TabletConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowListener) {
        super(activity, windowListener);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.fragment_config_entreprise;
    }
}
