package fr.zalritia.core.marketPlace.modules.knox;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin component of the kiosk mode; it reports the admin being granted or withdrawn to
 * LMBKioskActivator, which then goes on with the licence activation steps.
 */
public class LMBAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        LMBKioskActivator.onAdminEnabled();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        LMBKioskActivator.onAdminDisabled();
    }
}
