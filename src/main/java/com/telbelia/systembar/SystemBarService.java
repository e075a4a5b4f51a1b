package com.telbelia.systembar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * The system bar service controls the visibility of the system bar buttons.
 * <p>
 * On Lollipop and above calls to it only log a message and have no effect
 *
 * @deprecated This feature is not supported in Android 5.0+
 */
@Deprecated
public class SystemBarService implements AeviService {

    private static final String TAG = SystemBarService.class.getSimpleName();

    /**
     * Intent action used by createIntent to address this service.
     */
    private static final String SERVICE_NAME = AeviServiceProvider.getServiceAction(SystemBarService.class);

    /**
     * Bundle extra that disables restore on activity start
     */
    private static final String DISABLE_RESTORE_ON_ACTIVITY_START = "disable_restart";

    private ISystemBarService service;

    /**
     * Deliberately empty, so no internal service is ever stored in the service field.
     */
    protected void setInternalService(ISystemBarService serviceInternal) {
        // This operation is not supported in Lollipop
    }

    protected SystemBarService() {
    }

    /**
     * Sets the visibility of the home button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    public void setHomeButtonVisibility(boolean visible) {
        // No call is made and no button changes visibility; the method only logs.
        Log.i(TAG, "SystemBarService is not supported on Lollipop");
    }

    /**
     * Sets the visibility of the back button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    public void setBackButtonVisibility(boolean visible) {
        Log.i(TAG, "SystemBarService is not supported on Lollipop");
    }

    /**
     * Sets the visibility of the recent apps button
     *
     * @param visible the visibility
     * @deprecated This feature is not supported in Android 5.0+
     */
    public void setRecentAppsButtonVisibility(boolean visible) {
        Log.i(TAG, "SystemBarService is not supported on Lollipop");
    }

    /**
     * Creates an intent to the system bar service
     *
     * @deprecated This feature is not supported in Android 5.0+
     */
    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    /**
     * Sets the flag that disables restore on activity start in the given bundle,
     * creating a new bundle if none is given.
     *
     * @deprecated This feature is not supported in Android 5.0+
     */
    public static Bundle disableRestore(Bundle bundle) {
        // Accepts null so callers can chain it when building new extras.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(DISABLE_RESTORE_ON_ACTIVITY_START, true);
        return bundle;
    }
}
