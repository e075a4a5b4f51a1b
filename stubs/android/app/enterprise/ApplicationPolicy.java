// Stand-in for android.app.enterprise.ApplicationPolicy of Samsung's Knox / enterprise SDK (closed, not served by any registry).
// No Knox licence is ever granted here, so, as on a device without one, every policy change is refused with a SecurityException.
package android.app.enterprise;

public class ApplicationPolicy {
    static final String NO_LICENSE = "Admin does not have a Knox license";

    ApplicationPolicy() {
    }

    public boolean addHomeShortcut(String packageName, String homePackageName) {
        throw new SecurityException(NO_LICENSE);
    }

    public boolean deleteHomeShortcut(String packageName, String homePackageName) {
        throw new SecurityException(NO_LICENSE);
    }
}
