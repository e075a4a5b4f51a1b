package com.telbelia.preferences;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Editor that stages changes against a snapshot of the shared store and, on commit, writes only
 * the keys that differ to the remote service.
 */
class AeviSharedPreferencesEditor implements SharedPreferences.Editor {

    private static final String TAG = "AeviSharedPreferencesEditor";
    private final Map<String, Object> newValues;
    private final Map<String, Object> currentValues;
    private final ISharedPreferencesService service;
    private List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners;
    private SharedPreferences sharedPreferences;

    AeviSharedPreferencesEditor(ISharedPreferencesService service,
                                Map<String, Object> currentValues,
                                List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners,
                                SharedPreferences sharedPreferences) {
        this.service = service;
        this.currentValues = currentValues;
        this.changeListeners = changeListeners;
        this.sharedPreferences = sharedPreferences;
        // The copy keeps staged puts and removes out of the shared store until commit writes them.
        newValues = new HashMap<>(currentValues);
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        if (value == null) {
            newValues.remove(key);
        } else {
            newValues.put(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> value) {
        if (value == null) {
            newValues.remove(key);
        } else {
            newValues.put(key, value);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        newValues.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        newValues.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        newValues.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        newValues.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        newValues.remove(key);
        return this;
    }

    @Override
    public SharedPreferences.Editor clear() {
        newValues.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // The union of old and new keys is needed so keys removed or cleared from the staged map
        // still reach the delete branch.
        Set<String> allKeys = new HashSet<>();
        allKeys.addAll(newValues.keySet());
        allKeys.addAll(currentValues.keySet());
        try {
            for (String key : allKeys) {
                // if not deleted and is in both old store and new, compare values with equals to see which needs saving
                if (newValues.containsKey(key) && currentValues.containsKey(key)
                        && !newValues.get(key).equals(currentValues.get(key))) {
                    Log.d(TAG, "Updating key " + key);
                    writeValue(key, newValues.get(key));
                    currentValues.put(key, newValues.get(key));
                    notifyListeners(key);
                }

                // if not deleted and is in new store and not old, this is new entry, save it
                if (newValues.containsKey(key) && !currentValues.containsKey(key)) {
                    Log.d(TAG, "Creating key " + key);
                    writeValue(key, newValues.get(key));
                    currentValues.put(key, newValues.get(key));
                    notifyListeners(key);
                }

                // if is absent from new store, we need to delete on persistent store
                if (!newValues.containsKey(key)) {
                    Log.d(TAG, "Deleting key " + key);
                    service.remove(key);
                    currentValues.remove(key);
                    notifyListeners(key);
                }
            }
        } catch (RemoteException e) {
            return false;
        }

        // Dropping the keys deleted in this commit before copying in the staged values makes the
        // shared store match the staged map exactly.
        currentValues.keySet().retainAll(newValues.keySet());
        currentValues.putAll(newValues);
        return true;
    }

    private void notifyListeners(String key) {
        // Listeners run on the calling thread once for each changed key, after the local store is
        // updated for that key. A listener that reads the preferences during this call sees the
        // new value.
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : changeListeners) {
            listener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    private void writeValue(String key, Object val) throws RemoteException {
        if (val instanceof Integer) {
            service.setInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            service.setBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            service.setLong(key, (Long) val);
        } else if (val instanceof Float) {
            service.setFloat(key, (Float) val);
        } else if (val instanceof String) {
            service.setString(key, (String) val);
        } else if (val instanceof Set) {
            // The service stores lists, so the set is converted. The element order follows the
            // set's iteration order.
            service.setStringList(key, new ArrayList<>((Set<String>) val));
        } else {
            // A null value reaching this branch throws NullPointerException from getClass, and
            // commit does not catch it.
            String msg = String.format("value of type %s is not recognized", val.getClass());
            throw new IllegalArgumentException(msg);
        }
    }

    @Override
    public void apply() {
        // call commit for convenience as we cannot return anything
        this.commit();
    }
}
