// Stand-in for android.app.enterprise.license.EnterpriseLicenseManager of Samsung's Knox / enterprise SDK (closed, not served by any registry).
// It exists only on Samsung devices (getInstance throws elsewhere). It never grants a licence: each activation is
// answered with the licence status broadcast carrying an error code (ERROR_INVALID_LICENSE), as the licence server
// does for a key it refuses.
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        if (context == null || !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new UnsupportedOperationException("Samsung enterprise SDK not available on this device");
        }
        return new EnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.setPackage(context.getPackageName());
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}
