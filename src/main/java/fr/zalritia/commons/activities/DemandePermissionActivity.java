/*
 * Shows a popup whose message is a formatted string filled with the app name, started for a result
 * by the calling activity. The caller may pass a forced orientation value, which sets phone or
 * tablet mode before the layout is inflated; otherwise the mode is worked out from the device. The
 * validate button closes the popup the same way a back press does.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.CommonsCore;

public class DemandePermissionActivity extends RCPopupActivity {

    public static final String FORCE_ORIENTATION = "force_orientation";

    /**
     * Request code under which the caller receives this popup's result in onActivityResult.
     */
    public static final int REQUEST_DEMANDE_PERMISSION = 567;

    public static void open(Activity activity){
        Intent intentShowDemandePermission = new Intent(activity, DemandePermissionActivity.class);
        activity.startActivityForResult(intentShowDemandePermission, REQUEST_DEMANDE_PERMISSION);
    }

    public static void open(Activity activity, String orientation){
        Intent intentShowDemandePermission = new Intent(activity, DemandePermissionActivity.class);
        intentShowDemandePermission.putExtra(FORCE_ORIENTATION, orientation);
        activity.startActivityForResult(intentShowDemandePermission, REQUEST_DEMANDE_PERMISSION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when the intent has no extras, which leads to the device-based mode below.
        String forceOrientation = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            forceOrientation = bundle.getString(FORCE_ORIENTATION);
        }
        // Null, empty and unrecognised values all fall back to working out the mode from the
        // device.
        if(forceOrientation == null || forceOrientation.isEmpty()){
            CommonsCore.updateOrientationMode(this);
        } else {
            if(forceOrientation.equals("rovercash_phone")){
                CommonsCore.setPhoneMode();
            } else if(forceOrientation.equals("rovercash_tablet")){
                CommonsCore.setTabletMode();
            } else {
                CommonsCore.updateOrientationMode(this);
            }
        }
        // Runs after the mode choice above, so it reflects any forced value.
        if (!CommonsCore.isTabMode()) {
            //Impose l'orientation portrait pour le terminal
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.layout_demande_permission);

        TextView txtDemandePermissionMessage = findViewById(R.id.txt_demande_permission_message);
        // The app name is passed as the single format argument of the message string.
        String demandePermissionFormatted = CommonsCore.getResourceString(this, R.string.message_ask_permission_formatted, new Object[]{RCCommons.getAppName(this)});
        txtDemandePermissionMessage.setText(demandePermissionFormatted);

        // The button goes through onBackPressed, so closing behaves the same as the system back
        // key.
        findViewById(R.id.validate_button).setOnClickListener(v -> onBackPressed());
    }

   @Override
   protected  boolean vendeurHasToBeLogged(){
        return false;
   }
}
