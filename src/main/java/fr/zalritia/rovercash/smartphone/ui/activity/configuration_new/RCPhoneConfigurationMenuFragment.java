/*
 * Gives the phone configuration menu the windows it shows. The base menu calls each factory method
 * with an activity and a window manager and gets back one ConfigurationWindow. Preferences,
 * catalogue and certification use this app's RC windows, while the company, peripheral and NFC
 * badge entries reuse common windows. Each call creates a new window object, and the window
 * manager is passed to each one unchanged.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration_new;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPeriphWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.PhoneConfigBadgesNFCWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigurationMenuFragment;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigEntrepriseWindow;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows.RCPhoneCertificationWindow;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows.RCPhoneConfigCatalogueWindow;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows.RCPhoneConfigPreferenceWindow;

class RCPhoneConfigurationMenuFragment extends PhoneConfigurationMenuFragment {


   /**
    * Package-private, so it can only be built inside this package, where
    * RCPhoneConfigurationActivity does so through PhoneConfigs.
    */
   RCPhoneConfigurationMenuFragment(Activity activity) {
      super(activity);
   }

   @Override
   protected ConfigurationWindow getEntrepriseWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      // The company entry reuses the common phone window with no app-specific version.
      return new PhoneConfigEntrepriseWindow(activity, configurationWindowManager);
   }

   @Override
   protected ConfigurationWindow getPreferencesWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      return new RCPhoneConfigPreferenceWindow(activity, configurationWindowManager);
   }

   @Override
   protected ConfigurationWindow getCatalogueWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      return new RCPhoneConfigCatalogueWindow(activity, configurationWindowManager);
   }

   @Override
   protected ConfigurationWindow getPeriphWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      // Peripheral settings use the common window, which is not specific to phones.
      return new ConfigPeriphWindow(activity, configurationWindowManager);
   }

   @Override
   protected ConfigurationWindow getCertificationWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      return new RCPhoneCertificationWindow(activity, configurationWindowManager);
   }

   /**
    * Although the method is called a line, it returns a full ConfigurationWindow like the other
    * factory methods.
    */
   @Override
   protected ConfigurationWindow getBadgesNFCLine(Activity activity, ConfigurationWindowManager configurationWindowManager) {
      return new PhoneConfigBadgesNFCWindow(activity, configurationWindowManager);
   }
}
