/*
 * Wraps a ConfigurationMenuFragment. It passes back-press handling to the fragment and stops the
 * fragment's licence task on destroy. With no fragment, back is reported as handled (true).
 * onDestroy needs getContentLayout to have been called first, since it dereferences the fragment
 * without checking.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuFragment;

/**
 * Configuration
 */
public class PhoneConfigurationActivity {

    Activity activity;
    private ConfigurationMenuFragment configurationMenuFragment;

    public PhoneConfigurationActivity(Activity activity) {
        this.activity = activity;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent, ConfigurationMenuFragment menuFragment) {
        configurationMenuFragment = menuFragment;
        return configurationMenuFragment.initConfigs(inflater, parent);
    }

    public final boolean onBackPressed() {
        if(configurationMenuFragment != null) {
            return configurationMenuFragment.onBackPressed();
        }
        return true;
    }

    public void onDestroy() {
        configurationMenuFragment.stopGetLicenceTask();
    }

}
