// Stand-in for com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager of Samsung's Knox / enterprise SDK (closed, not served by any registry).
// It exists only on Samsung devices (getInstance throws elsewhere). It never grants a licence: each activation is
// answered with the Knox licence status broadcast carrying an error code (ERROR_INVALID_LICENSE).
package com.sec.enterprise.knox.license;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.knox_license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.knox_license.errorcode";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.knox_license.status";
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (context == null || !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new UnsupportedOperationException("Knox SDK not available on this device");
        }
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.setPackage(context.getPackageName());
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}
