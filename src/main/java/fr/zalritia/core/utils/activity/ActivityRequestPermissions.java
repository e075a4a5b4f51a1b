package fr.zalritia.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the user for runtime permissions from an {@link ActivityListenable} activity and reports
 * the answer once: granted when every permission is granted, refused otherwise.
 */
public class ActivityRequestPermissions {

    public interface OnPermissionsResult {
        void onPermissionsGranted();

        void onPermissionsRefused();
    }

    /** Request codes of the permission requests, kept in the low 16 bits as Android wants. */
    private static final AtomicInteger NEXT_REQUEST_CODE = new AtomicInteger(0x4200);

    /**
     * The permissions among the given ones that are not granted yet.
     */
    public static String[] getMissingPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Grants at once when nothing is missing. Otherwise the request is made through the activity,
     * which must be an {@link ActivityListenable} to hear the answer; from any other activity the
     * missing permissions count as refused.
     */
    public static void request(Activity activity, final OnPermissionsResult result, String... permissions) {
        if (result == null) return;
        String[] missing = getMissingPermissions(activity, permissions);
        if (missing.length == 0) {
            result.onPermissionsGranted();
            return;
        }
        if (!(activity instanceof ActivityListenable)) {
            result.onPermissionsRefused();
            return;
        }
        final ActivityListenable listenable = (ActivityListenable) activity;
        final int requestCode = NEXT_REQUEST_CODE.getAndIncrement() & 0xFFFF;
        final ActivityListener listener = new ActivityListener();
        listener.setOnRequestPermissionsResultListener(new ActivityListener.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
                if (code != requestCode) return;
                listenable.removeActivityListener(listener);
                boolean granted = grantResults != null && grantResults.length > 0;
                if (granted) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                if (granted) {
                    result.onPermissionsGranted();
                } else {
                    result.onPermissionsRefused();
                }
            }
        });
        listenable.addActivityListener(listener);
        activity.requestPermissions(missing, requestCode);
    }
}
