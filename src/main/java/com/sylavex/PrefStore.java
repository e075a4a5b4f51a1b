/*
 * Stores and reads string settings in the app-private SharedPreferences file "Sylavex"; both
 * methods need a non-null Context.
 */
package com.sylavex;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
    public static String getPref(Context context, String key, String defaultValue) {
        // The "Sylavex" file is shared by every caller.
        return context.getSharedPreferences("Sylavex", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("Sylavex", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getPref sees the value but no write failure is reported.
        editor.apply();
    }
}
