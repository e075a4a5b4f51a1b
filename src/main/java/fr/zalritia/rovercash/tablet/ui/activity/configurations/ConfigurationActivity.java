/*
 * Tablet configuration screen. It hosts a TabletConfigurationMenuFragment subclass that supplies
 * the RC-specific windows for each configuration section. The fragment's window manager is copied
 * into activityWindowManager when the lines are initialised. That copy lets onResume forward
 * resume events to it and lets finish read its refresh codes. Switching vendeur re-checks the
 * admin right, and leaving the screen can mark the result as "catalogue changed".
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuFragment;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationMenuFragment;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigBadgesNFCWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPeriphWindow;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

public class ConfigurationActivity extends LMBTabletActivity {

    /**
     * Stays null until rcConfigs.initConfigurationLines runs. onResume checks for null before
     * using it.
     */
    private ConfigurationWindowManager activityWindowManager;
    private ConfigurationMenuFragment configurationMenuFragment;

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_configuration);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The inner fragment subclass sets activityWindowManager as a side effect of building its
        // lines.
        configurationMenuFragment = new rcConfigs(this);
        return configurationMenuFragment.initConfigs(inflater, container);
    }

    @Override
    protected void onVendeurSwitched() {
        // A vendeur without the config right is sent to the home screen. refreshDroits still runs
        // afterwards.
        if(!VendeurHolder.getCurrentVendeur().canAdminConfig()){ AccueilActivity.open(this); }
        configurationMenuFragment.refreshDroits();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVendeur();
        if(activityWindowManager!=null) activityWindowManager.onResume();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // The activity closes only when the fragment's onBackPressed returns true. Either way this
        // method returns true.
        if(configurationMenuFragment.onBackPressed()){
            finish();
        }
        return true;
    }

    /**
     * Supplies RC-specific windows for the entreprise, preferences, catalogue and certification
     * sections, plus shared ones for peripherals and NFC badges.
     */
    private class rcConfigs extends TabletConfigurationMenuFragment{
        rcConfigs(RCFragmentActivity activity) {
            super(activity);
        }

        @Override
        protected void initConfigurationLines() {
            super.initConfigurationLines();
            // Runs after super, so windowManager is already built when it is copied to the outer
            // field.
            activityWindowManager = windowManager;
        }

        @Override
        protected ConfigurationWindow getEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new RCConfigEntrepriseWindow(activity, windowManager);
        }

        @Override
        protected ConfigurationWindow getPreferencesWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new RCConfigPreferenceWindow(activity, windowManager);
        }

        @Override
        protected ConfigurationWindow getCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new RCConfigCatalogueWindow(activity, windowManager);
        }

        @Override
        protected ConfigurationWindow getPeriphWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new ConfigPeriphWindow(activity, windowManager);
        }

        @Override
        protected ConfigurationWindow getCertificationWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new RCConfigCertificationWindow(activity, R.string.config_certification, windowManager);
        }

        @Override
        protected ConfigurationWindow getBadgesNFCLine(Activity activity, ConfigurationWindowManager windowManager) {
            return new ConfigBadgesNFCWindow(activity, windowManager);
        }

        @Override
        public void refreshAccueilCatalogue() {
            // Sets the activity result that callers can compare against
            // CONFIG_CATALOGUE_CHANGES_RESULT_CODE.
            setResult(CONFIG_CATALOGUE_CHANGES_RESULT_CODE);
        }
    }

    public static final int CONFIG_REQUEST_CODE = 0xB0;
    public static final int CONFIG_CATALOGUE_CHANGES_RESULT_CODE = 0xA7;
    public static final String CONFIG_PAGE_ACTIVE = "config_page_active";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fragment's licence task so it does not outlive the activity.
        configurationMenuFragment.stopGetLicenceTask();
    }

    @Override
    public void finish() {
        // setResult must happen before super.finish, or the result is not delivered. For example,
        // refresh codes [5, 102] set the result once; [102, 102] call refreshAccueilCatalogue
        // twice, with the same effect.
        for (int code : activityWindowManager.getConfigRefreshCodes()) {
            if(code == 102){
                configurationMenuFragment.refreshAccueilCatalogue();
            }
        }
        super.finish();
    }

}
