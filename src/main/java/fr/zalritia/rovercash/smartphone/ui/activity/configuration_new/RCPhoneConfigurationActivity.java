/*
 * Shows the phone configuration screen and hands its content, back handling and teardown to a
 * PhoneConfigurationActivity helper. The helper is built in getContentLayout, where it gets this
 * app's configuration menu, PhoneConfigs.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration_new;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PhoneConfigurationActivity;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.rovercash.R;

public class RCPhoneConfigurationActivity extends LMBPhoneActivity {

   private PhoneConfigurationActivity phoneConfigurationActivity;

   @Override
   protected String getActivityTitle() {
      return CommonsCore.getResourceString(this, R.string.menu_conf);
   }

   @Override
   protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
      hideHeaderImgRight();
      setHeaderOnBackArrow();
      hideTxtBack();
      hideFooter();
      hideMenu();
      phoneConfigurationActivity = new PhoneConfigurationActivity(this);
      return phoneConfigurationActivity.getContentLayout(inflater, container, new PhoneConfigs(this));
   }

   @Override
   protected boolean executeOnBackPressed() {
      // Before the content is built the helper is null and the press is not consumed; after that,
      // the helper's answer decides.
      return phoneConfigurationActivity != null && phoneConfigurationActivity.onBackPressed();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Uses the helper created in getContentLayout.
      phoneConfigurationActivity.onDestroy();
   }

   /**
    * Adds no members; it builds the app's configuration menu with this activity.
    */
   private class PhoneConfigs extends RCPhoneConfigurationMenuFragment {

      PhoneConfigs(RCFragmentActivity activity) {
         super(activity);
      }
   }

}
