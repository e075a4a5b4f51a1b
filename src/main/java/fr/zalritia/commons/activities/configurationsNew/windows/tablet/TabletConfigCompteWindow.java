/*
 * Tablet variant of the account configuration window. It passes its arguments straight to the
 * shared window and only supplies the layout resource id that the shared window asks for.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigCompteWindow;

public class TabletConfigCompteWindow extends ConfigCompteWindow {

    public TabletConfigCompteWindow(Activity activity, ConfigurationWindowManager windowManagerListener) {
        super(activity, windowManagerListener);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.fragment_config_compte;
    }
}
