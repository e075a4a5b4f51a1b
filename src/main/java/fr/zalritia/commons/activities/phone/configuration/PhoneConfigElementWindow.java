/*
 * Phone variant of the configuration element list window. Both constructors pass their arguments
 * straight to ConfigElementsWindow, and the two overrides supply the phone layouts: one for the
 * whole window and one for each line.
 */
package fr.zalritia.commons.activities.phone.configuration;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigElementsWindow;

public abstract class PhoneConfigElementWindow extends ConfigElementsWindow {
    public PhoneConfigElementWindow(Activity activity, int titleId, ConfigurationWindowManager manager) {
        super(activity, titleId, manager);
    }

    public PhoneConfigElementWindow(Activity activity, int titleId, ConfigurationWindowManager windowManager, int buttonLibId) {
        super(activity, titleId, windowManager, buttonLibId);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.config_list_elements_window;
    }

    /**
     * Layout inflated for every row of the element list.
     */
    @Override
    protected int getLineResId() {
        return R.layout.p_config_groupe_item;
    }
}
