// Stand-in for android.app.enterprise.kioskmode.KioskMode of Samsung's Knox / enterprise SDK (closed, not served by any registry).
// No Knox licence is ever granted here, so, as on a device without one, every policy change is refused with a SecurityException. Kiosk mode is therefore never on.
package android.app.enterprise.kioskmode;

import android.content.Context;

import java.util.List;

public class KioskMode {
    private static final String NO_LICENSE = "Admin does not have a Knox license";
    private static final KioskMode INSTANCE = new KioskMode();

    private KioskMode() {
    }

    public static KioskMode getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isKioskModeEnabled() {
        return false;
    }

    public void enableKioskMode() {
        throw new SecurityException(NO_LICENSE);
    }

    public void disableKioskMode() {
        throw new SecurityException(NO_LICENSE);
    }

    public List<Integer> allowHardwareKeys(List<Integer> keys, boolean allow) {
        throw new SecurityException(NO_LICENSE);
    }

    public boolean allowMultiWindowMode(boolean allow) {
        throw new SecurityException(NO_LICENSE);
    }

    public boolean clearAllNotifications() {
        throw new SecurityException(NO_LICENSE);
    }

    public boolean allowEdgeScreen(int edgeFunctions, boolean allow) {
        throw new SecurityException(NO_LICENSE);
    }
}
