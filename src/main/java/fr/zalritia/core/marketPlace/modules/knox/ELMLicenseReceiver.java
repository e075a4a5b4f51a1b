/*
 * Listens for the enterprise license status broadcast and hands its result to LMBKioskActivator,
 * which either continues or cancels kiosk setup.
 */
package fr.zalritia.core.marketPlace.modules.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ELMLicenseReceiver extends BroadcastReceiver {
    private static final String TAG = ELMLicenseReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("edm.intent.action.license.status")) {
            // If the extra is missing, the code defaults to -888 and takes the error branch; only
            // 0 counts as success.
            int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -888);

            if(errorCode == 0) {
                LMBKioskActivator.onELMLicenseActivated();
            }else {
                LMBKioskActivator.onELMLicenseError(errorCode);
            }
        }
    }

}
