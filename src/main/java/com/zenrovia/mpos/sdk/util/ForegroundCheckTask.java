/*
 * Walks the running processes the activity manager reports. It answers true only when one of them
 * has foreground importance and is named exactly like the package. A process whose name adds a
 * suffix to the package name does not count.
 */
package com.zenrovia.mpos.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the application is the one in the foreground.
 */
public class ForegroundCheckTask {

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service and a null process list both count as not in the foreground.
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
