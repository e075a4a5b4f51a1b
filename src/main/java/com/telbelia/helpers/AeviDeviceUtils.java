package com.telbelia.helpers;

import android.os.Build;

/**
 * Tells which AEVI device the SDK runs on.
 */
public final class AeviDeviceUtils {

    private AeviDeviceUtils() {
    }

    /**
     * @return true on an Albert terminal
     */
    public static boolean isAlbert() {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("albert") && !isEmulatorBuild();
    }

    /**
     * @return true on the Albert emulator image
     */
    public static boolean isAlbertEmulator() {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("albert") && isEmulatorBuild();
    }

    private static boolean isEmulatorBuild() {
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        String product = Build.PRODUCT != null ? Build.PRODUCT : "";
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || product.contains("sdk") || product.contains("emulator");
    }
}
