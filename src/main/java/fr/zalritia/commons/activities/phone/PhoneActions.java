/*
 * Starts a phone call or opens a messaging screen for a number. In both cases the intent's URI is
 * a string-resource prefix followed by the number. The intent is fired only after
 * AndroidUtils.requestPermissions reports the permissions as granted; refusal does nothing. Any
 * exception while building or starting the intent is reported to the caller through
 * callListener.impossibleOperation.
 */
package fr.zalritia.commons.activities.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

public class PhoneActions {

    public static void launchCall(Activity context, String number, callListener listener) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        String prefixToParse = CommonsCore.getResourceString(context, R.string.tel);
        AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                try {
                    intent.setData(Uri.parse(prefixToParse + number));

                    // CALL_PHONE is checked again before ACTION_CALL is fired; without it the
                    // method returns silently and the listener is not called.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Covers both a URI that fails to parse and a startActivity failure, for
                    // example when no app handles the intent.
                    listener.impossibleOperation();
                }
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    public static void sendMessage(Activity context, String number, callListener listener) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        String prefixToParse = CommonsCore.getResourceString(context, R.string.sms);
        AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                try {
                    intent.setData(Uri.parse(prefixToParse + number));
                    // ACTION_VIEW needs no call permission of its own, so unlike launchCall there
                    // is no second check here.
                    context.startActivity(intent);
                } catch (Exception e) {
                    listener.impossibleOperation();
                }
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    public interface callListener {
        void impossibleOperation();
    }
}
