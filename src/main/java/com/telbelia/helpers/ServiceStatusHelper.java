package com.telbelia.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.telbelia.authentication.AuthenticationRequest;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;
import com.telbelia.payment.PaymentRequest;

import java.math.BigDecimal;
import java.util.List;

/**
 * Helper class to check availability of AEVI Services.
 * This must be used to check available/supported status before proceeding to use them.
 *
 * Example usage:
 * ServiceState serviceState = ServiceStatusHelper.getServiceStatus(LocationService.class, context);
 * boolean canUseLocationService = serviceState == ServiceState.AVAILABLE;
 */
public final class ServiceStatusHelper {

    private static final String TAG = ServiceStatusHelper.class.getSimpleName();

    private ServiceStatusHelper() {
    }

    /**
     * Helper to get the current status of AEVI Service.
     * Checks that service is installed and if required permission is present (if the provided class is in a permission group).
     *
     * @param clazz   Service Interface you wish to check
     * @param context application context
     * @return service status
     */
    public static ServiceState getServiceStatus(Class<? extends AeviService> clazz, Context context) {
        // Installation is checked first, so a missing service reports NOT_INSTALLED even when the
        // permission is also absent.
        if (!isServiceInstalled(clazz, context)) {
            return ServiceState.NOT_INSTALLED;
        }

        // A null permission means the service is in no permission group and needs no check.
        String permission = Permissions.ServicesGroup.getPermission(clazz);

        // checkCallingOrSelfPermission also passes when the calling process in an IPC holds the
        // permission, not only this app.
        if (permission != null
            && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            return ServiceState.NO_PERMISSION;
        }

        return ServiceState.AVAILABLE;
    }

    /**
     * Check if Authentication service is installed.
     *
     * @param context application context
     * @return true if it is installed, false if not
     */
    public static boolean isAuthenticationServiceInstalled(Context context) {
        // Any number of matching activities counts as installed, unlike services, which must
        // resolve to exactly one.
        List<ResolveInfo> components = context.getPackageManager().queryIntentActivities(
                new AuthenticationRequest().createIntent(), 0);
        return components.size() > 0;
    }

    /**
     * Check if Payment service is installed.
     *
     * @param context application context
     * @return true if it is installed, false if not
     */
    public static boolean isPaymentServiceInstalled(Context context) {
        List<ResolveInfo> components = context.getPackageManager().queryIntentActivities(
                new PaymentRequest(BigDecimal.TEN).createIntent(), 0);
        return components.size() > 0;
    }

    /**
     * Zero matching services and several matching services both count as not installed, and each
     * case is logged.
     */
    private static boolean isServiceInstalled(Class<? extends AeviService> clazz, Context context) {
        return hasUniqueServiceResolver(AeviServiceProvider.getServiceIntent(context, clazz),
                                        "service " + clazz.getSimpleName(), context);
    }

    private static boolean hasUniqueServiceResolver(Intent serviceIntent, String phrase, Context context) {
        List<ResolveInfo> providers = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (providers == null || providers.size() == 0) {
            Log.e(TAG, "Did not find any providers for " + phrase);
            return false;
        } else if (providers.size() > 1) {
            Log.e(TAG, String.format("Only a single provider is allowed: found %s providers for %s", providers.size(), phrase));
            return false;
        }
        return true;
    }
}
