/*
 * Both public methods go through show and differ only in the icon they pass. The dialog is built
 * inside a Runnable given to runOnUiThread, so callers need not be on the UI thread. Each call
 * opens a new dialog whose single close button only dismisses it.
 */
package com.zenrovia.mpos.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrovia.mpos.sdk.R;

/**
 * Message boxes shown over an activity, on its UI thread.
 */
public class Popup {

    public static void infoPopup(String message, Activity activity) {
        show(message, activity, android.R.drawable.ic_dialog_info);
    }

    public static void warnPopup(String message, Activity activity) {
        show(message, activity, android.R.drawable.stat_sys_warning);
    }

    private static void show(final String message, final Activity activity, final int icon) {
        // The message is dropped silently when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setIcon(icon)
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }
}
