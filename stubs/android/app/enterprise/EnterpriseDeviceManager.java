// Stand-in for android.app.enterprise.EnterpriseDeviceManager of Samsung's Knox / enterprise SDK (closed, not served by any registry).
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();

    public EnterpriseDeviceManager(Context context) {
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }
}
