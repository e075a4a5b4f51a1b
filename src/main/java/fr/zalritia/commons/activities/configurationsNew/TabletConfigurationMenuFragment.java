/*
 * Tablet form of the configuration menu: supplies the menu layout and list ids, a tablet account
 * window, and a tablet window manager built inside the window_manager layout. Once the base
 * content exists, it opens the window at currentIndex, then shows the maintenance line only when
 * the debug flag is on.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigCompteWindow;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DebugHolder;

public abstract class TabletConfigurationMenuFragment extends ConfigurationMenuFragment {


    public TabletConfigurationMenuFragment(Activity context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.configuration_menu_fragment_layout;
    }

    @Override
    protected int getListViewResId() {
        return R.id.layout_configuration_menu;
    }

    /**
     * Declared final so tablet subclasses cannot replace the account window.
     */
    @Override
    protected final ConfigurationWindow getCompteWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new TabletConfigCompteWindow(activity, windowManager);
    }

    @Override
    protected ConfigurationWindowManager initWindowManager() {
        return new TabletConfigurationWindowManager(activity, (LinearLayout) mainLayout.findViewById(R.id.window_manager));
    }

    @Override
    protected void initMoreContent() {

        // Opens the window chosen by currentIndex before the maintenance row is set up.
        initWindow(currentIndex);

        // With the debug flag off, the maintenance separator and line are hidden and get no
        // listener. Otherwise, a click opens whatever activity the bridge returns.
        if(!DebugHolder.DEBUG.get()){
            mainLayout.findViewById(R.id.separator_maintenance).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.line_maintenance).setVisibility(View.GONE);
        }else {
            mainLayout.findViewById(R.id.line_maintenance).setOnClickListener(new GoTo(ActivityBridge.getInstance().getMaintenanceActivity()));
        }

    }

}
