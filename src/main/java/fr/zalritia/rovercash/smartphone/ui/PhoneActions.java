/*
 * Starts a phone call or opens the messaging app for a given number, asking for runtime
 * permissions through AndroidUtils.requestPermissions first. Each method builds its URI by putting
 * a prefix string resource (R.string.tel or R.string.sms) in front of the raw number, and reports
 * failures through the shared single-method callListener. The intent is started only from the
 * permission callbacks, so the call or message screen opens after the permission dialog, not
 * during the method call.
 */
package fr.zalritia.rovercash.smartphone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;
import fr.zalritia.rovercash.R;

public class PhoneActions {

    public static void launchCall(Activity activity, String number, final callListener listener) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        final String prefixToParse = activity.getResources().getString(R.string.tel);

        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                try {
                    // The number is concatenated as it is, with no trimming or encoding, so a null
                    // number becomes the text null after the prefix.
                    intent.setData(Uri.parse(prefixToParse+number));
                    // This repeats the CALL_PHONE check; if it still fails here, the method
                    // returns quietly with no call and no listener notification.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    activity.startActivity(intent);
                } catch (Exception e ) {
                    listener.impossibleOperation();
                }

            }
            // A refusal notifies the listener.
            @Override
            public void onPermissionsRefused() {
                listener.impossibleOperation();
            }
        }, Manifest.permission.CALL_PHONE);
    }

    /**
     * This is the callback shared by launchCall and sendMessage, and impossibleOperation is its
     * only signal that an operation failed.
     */
    public interface callListener {
        void impossibleOperation();
    }

    public static void sendMessage(Activity activity, String number, final callListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        final String prefixToParse = activity.getResources().getString(R.string.sms);

        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                try {
                    // Both the granted and refused callbacks reach this line, so the listener
                    // hears only of exceptions, such as ActivityNotFoundException when no app
                    // handles the URI.
                    intent.setData(Uri.parse(prefixToParse+number));
                    activity.startActivity(intent);
                } catch (Exception e ) {
                    listener.impossibleOperation();
                }

            }
            @Override
            public void onPermissionsRefused() {
                // ACTION_VIEW needs no permission, so the messaging app is opened anyway.
                onPermissionsGranted();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }
}
