/*
 * Forwards the Knox license status broadcast to LMBKioskActivator: code 0 marks the Knox license
 * active, and any other code cancels activation.
 */
package fr.zalritia.core.marketPlace.modules.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KnoxLicenseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("edm.intent.action.knox_license.status")) {
            // Without the extra the code is -888, which reaches the error branch.
            int errorCode = intent.getIntExtra("edm.intent.extra.knox_license.errorcode", -888);

            if(errorCode == 0) {
                LMBKioskActivator.onKnoxLicenceActivated();
            }else {
                LMBKioskActivator.onKnoxLicenseError(errorCode);
            }
        }
    }
}
