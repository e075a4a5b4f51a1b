/*
 * Keeps the cloud registration values in an in-memory EnumMap and mirrors them to private
 * SharedPreferences, one string per key named "parameter." plus the key name. load replaces the
 * map from storage and save writes it back, so changes made with put exist only in memory until
 * save is called.
 */
package com.starmicronics.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/**
 * The retailer and device registration given by the cloud service, kept in the
 * "AllReceiptsParameters" preferences.
 */
public class CloudServiceParameters {

    public enum ParameterKey {
        RETAILER_SESSION, RETAILER_NAME, RETAILER_KEY, RETAILER_ID, DEVICE_SESSION, DEVICE_NAME, DEVICE_ID
    }

    private static final String PREFERENCES = "AllReceiptsParameters";
    private static final String PREFIX = "parameter.";

    private final Map<ParameterKey, String> values = new EnumMap<ParameterKey, String>(ParameterKey.class);

    public String get(ParameterKey key) {
        return values.get(key);
    }

    /**
     * A null value deletes the key, so the map never holds null and a later save removes the
     * stored entry too.
     */
    public void put(ParameterKey key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void putAll(Map<ParameterKey, String> map) {
        for (Map.Entry<ParameterKey, String> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /** True while no device is registered (no device id). */
    public boolean isEmpty() {
        String deviceId = values.get(ParameterKey.DEVICE_ID);
        return deviceId == null || deviceId.isEmpty();
    }

    public void load(Context context) {
        // Cleared first, so with a null context the object ends up empty instead of keeping old
        // values.
        values.clear();
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (ParameterKey key : ParameterKey.values()) {
            String value = preferences.getString(PREFIX + key.name(), null);
            if (value != null) {
                values.put(key, value);
            }
        }
    }

    public boolean save(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // Each key is either written or removed, so the stored values match the map exactly; for
        // example DEVICE_ID goes under "parameter.DEVICE_ID".
        for (ParameterKey key : ParameterKey.values()) {
            String value = values.get(key);
            if (value == null) {
                editor.remove(PREFIX + key.name());
            } else {
                editor.putString(PREFIX + key.name(), value);
            }
        }
        return editor.commit();
    }
}
