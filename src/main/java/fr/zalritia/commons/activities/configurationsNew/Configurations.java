/*
 * Starts the configurations activity that ActivityBridge provides, optionally passing a TAG name
 * under CODE_TAG so the menu preselects the matching line.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.core.appBridge.ActivityBridge;

public class Configurations {

    public static void open(Activity activity){
        open(activity, null);
    }

    public static void open(Activity activity, ConfigurationMenuLine.TAG tag){
        Intent i = new Intent(activity, ActivityBridge.getInstance().getConfigurationsActivity());
        if(tag != null) {
            i.putExtra(ConfigurationMenuFragment.CODE_TAG, tag.name());
        }
        activity.startActivity(i);
    }
}
