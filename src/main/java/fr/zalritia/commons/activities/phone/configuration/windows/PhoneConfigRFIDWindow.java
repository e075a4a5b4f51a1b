/*
 * Phone RFID configuration window that wraps the shared RFID view: getView creates that view
 * object and returns its Android view, and the resume and destroy callbacks forward to it before
 * the parent's own handling.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigRFIDWindow;

public class PhoneConfigRFIDWindow extends ConfigurationWindow {
    /**
     * Only assigned in getView, so getView must run before onResume or onDestroy; a later getView
     * replaces it and lifecycle calls then reach the newest one.
     */
    private ConfigRFIDWindow.ConfigRFIDView configRFID;

    public PhoneConfigRFIDWindow(Activity activity, ConfigurationWindowManager configWindowManager, int profileId) {
        super(activity, R.string.config_rfid, configWindowManager, profileId);
    }

    @Override
    public View getView() {
        configRFID = new ConfigRFIDWindow.ConfigRFIDView();
        return configRFID.getView(getActivity());
    }

    @Override
    public void onResume() {
        configRFID.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        configRFID.onDestroy();
        super.onDestroy();
    }
}
