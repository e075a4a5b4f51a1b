/*
 * Keeps every preference in one in-memory JSON object, saved as a single string under the package
 * name in a private SharedPreferences file of that same name; getPref and savePref each load it on
 * first use.
 */
package fr.zalritia.tpe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fr.zalritia.tpe.RCTpe;

import org.json.JSONObject;

public class SharedPrefs {


    private static JSONObject prefs;
    private static String appName;

    public static void init() {
        appName = RCTpe.getPackageName();
    }

    public static void loadPrefs(Context c) {
        init();
        SharedPreferences prefs = c.getSharedPreferences(appName, Context.MODE_PRIVATE);
        try {
            // Unreadable stored text falls back to an empty object so later puts still work, and
            // the next save then replaces the old string.
            SharedPrefs.prefs = new JSONObject(prefs.getString(appName, "{}"));
        } catch (Exception e) {
            e.printStackTrace();
            SharedPrefs.prefs = new JSONObject();
        }
    }


    public static Object getPref(Context c, String cle, Object defaut) {
        if (prefs == null) {
            loadPrefs(c);
        }
        if (prefs.has(cle)) {
            try {
                return prefs.get(cle);
            } catch (Exception e) {
                e.printStackTrace();
                return defaut;
            }
        } else {
            return defaut;
        }
    }

    public static void savePref(Context c, String cle, Object val) {
        if (prefs == null) {
            loadPrefs(c);
        }
        try {
            // With org.json a null val removes the key; commit writes synchronously, so the caller
            // waits for the file write.
            prefs.put(cle, val);
            SharedPreferences pref = c.getSharedPreferences(appName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(appName, prefs.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
