/*
 * Tablet variant of the element list window, still abstract, so each concrete list must extend it.
 * Both constructors forward unchanged to the shared window; the second also passes a back-button
 * text id. This class fixes only the window layout and the per-row layout resource.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigElementsWindow;

public abstract class TabletConfigElementWindow extends ConfigElementsWindow{

    public TabletConfigElementWindow(Activity activity, int idTitle, ConfigurationWindowManager windowListener) {
        super(activity, idTitle, windowListener);
    }

    public TabletConfigElementWindow(Activity activity, int idTitle, ConfigurationWindowManager windowListener, int btnBackText) {
        super(activity, idTitle, windowListener, btnBackText);
    }


    @Override
    protected int getResLayoutId() {
        return R.layout.config_list_elements_window;
    }

    @Override
    protected int getLineResId() {
        return R.layout.config_groupe_item;
    }
}
