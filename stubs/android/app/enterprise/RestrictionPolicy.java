// Stand-in for android.app.enterprise.RestrictionPolicy of Samsung's Knox / enterprise SDK (closed, not served by any registry).
// No Knox licence is ever granted here, so, as on a device without one, every policy change is refused with a SecurityException.
package android.app.enterprise;

public class RestrictionPolicy {
    RestrictionPolicy() {
    }

    public boolean allowActivationLock(boolean allow) {
        throw new SecurityException(ApplicationPolicy.NO_LICENSE);
    }

    public boolean allowStatusBarExpansion(boolean allow) {
        throw new SecurityException(ApplicationPolicy.NO_LICENSE);
    }

    public boolean setCameraState(boolean enable) {
        throw new SecurityException(ApplicationPolicy.NO_LICENSE);
    }
}
