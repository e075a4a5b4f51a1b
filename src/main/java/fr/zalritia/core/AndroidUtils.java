package fr.zalritia.core;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Outils liés au système Android : version de l'application, type d'appareil, permissions à
 * l'exécution, attentes.
 */
public class AndroidUtils {

    private static final String PERMISSION_FRAGMENT_TAG = "rc_permission_request";

    private AndroidUtils() {
    }

    /**
     * Nom de version déclaré par le paquet de l'application, ou une chaîne vide s'il est
     * introuvable.
     */
    public static String getAppVersionName() {
        Context context = CommonsCore.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log_Dev.general.e(AndroidUtils.class, "getAppVersionName", e);
            return "";
        }
    }

    /**
     * Une tablette est un écran de taille large ou plus (au moins 600dp environ).
     */
    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reconnaît les émulateurs et images génériques d'après les propriétés de build.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Met le thread courant en pause ; une interruption rétablit le drapeau d'interruption.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lance le runnable sur le thread principal après le délai donné.
     */
    public static void waitAndExecute(int millis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }

    /**
     * Vrai si toutes les permissions données sont accordées (celles que la version du système
     * n'accorde plus sont ignorées).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return getMissingPermissions(context, permissions).isEmpty();
    }

    /**
     * Ne demande rien : indique seulement si toutes les permissions sont déjà accordées.
     */
    public static boolean requestPermissions(String[] permissions, Context context) {
        return hasPermissions(context, permissions);
    }

    /**
     * Demande les permissions manquantes puis répond au listener, une seule fois. Sans activité
     * pour afficher la demande système, les permissions manquantes valent un refus.
     */
    public static void requestPermissions(Context context, final ActivityRequestPermissions.OnPermissionsResult listener, String... permissions) {
        List<String> missing = getMissingPermissions(context, permissions);
        if (missing.isEmpty()) {
            listener.onPermissionsGranted();
            return;
        }
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionsRefused();
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            listener.onPermissionsRefused();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static List<String> getMissingPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions == null) {
            return missing;
        }
        for (String permission : permissions) {
            if (!isRequestable(permission)) {
                continue;
            }
            if (context == null || context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Le stockage externe n'est plus une permission accordable : WRITE_EXTERNAL_STORAGE n'a plus
     * d'effet à partir d'Android 11 et READ_EXTERNAL_STORAGE à partir d'Android 13.
     */
    private static boolean isRequestable(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        }
        return true;
    }

    /**
     * Fragment sans vue qui porte la demande système et reçoit son résultat, puis se retire.
     */
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 4242;
        String[] permissions;
        ActivityRequestPermissions.OnPermissionsResult listener;
        private boolean answered = false;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null || listener == null) {
                // Recréé par le système sans sa demande : rien à faire.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || answered) {
                return;
            }
            answered = true;
            boolean granted = grantResults != null && grantResults.length > 0;
            if (grantResults != null) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            remove();
            if (granted) {
                listener.onPermissionsGranted();
            } else {
                listener.onPermissionsRefused();
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
