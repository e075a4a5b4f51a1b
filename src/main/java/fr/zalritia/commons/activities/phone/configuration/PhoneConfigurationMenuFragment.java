/*
 * Phone configuration menu that inflates the phone menu layout and builds a
 * PhoneConfigurationWindowManager from two views inside it: the window area and the menu
 * container. Opening a window can then fade the menu out and the window in. Account settings open
 * in PhoneConfigCompteWindow. initMoreContent reopens a window when currentIndex is above zero and
 * wires the maintenance line, which is shown only in debug mode.
 */
package fr.zalritia.commons.activities.phone.configuration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuFragment;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigCompteWindow;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DebugHolder;

public abstract class PhoneConfigurationMenuFragment extends ConfigurationMenuFragment {

    private ViewGroup windowManagerContainer;

    public PhoneConfigurationMenuFragment(Activity activity) {
        super(activity);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.phone_configuration_menu_fragment;
    }

    @Override
    protected int getListViewResId() {
        return R.id.phone_config_list;
    }

    @Override
    protected ConfigurationWindowManager initWindowManager() {
        // The lookup runs against mainLayout, so the fragment layout must already be inflated;
        // both views are found by id inside it.
        windowManagerContainer = mainLayout.findViewById(R.id.phone_window_manager);
        // The cast requires the host activity to be an LMBPhoneActivity; any other activity throws
        // ClassCastException here.
        return new PhoneConfigurationWindowManager(
                (LMBPhoneActivity) activity,
                windowManagerContainer,
                mainLayout.findViewById(R.id.phone_window_menu_container)
        );
    }

    @Override
    protected ConfigurationWindow getCompteWindow(Activity activity, ConfigurationWindowManager manager) {
        return new PhoneConfigCompteWindow(activity, manager);
    }

    @Override
    protected void initMoreContent() {
        // Only an index above zero opens a window here; zero or a negative index opens none.
        if (currentIndex > 0) {
            initWindow(currentIndex);
        }
        // Outside debug mode the maintenance line is removed with GONE; in debug mode a tap on it
        // starts the maintenance activity that ActivityBridge supplies.
        if (!DebugHolder.DEBUG.get()) {
            mainLayout.findViewById(R.id.line_maintenance).setVisibility(View.GONE);
        } else {
            mainLayout.findViewById(R.id.line_maintenance).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getMaintenanceActivity()));
                        }
                    }
            );
        }
    }

    @Override
    public void refreshAccueilCatalogue() {

    }
}
