/*
 * Resolves, caches and writes configuration variables across three scoped stores: GLOBAL values
 * live in SharedPreferences with RoverCashConfig.DEFAULT_CONFIG as fallback, ENTREPRISE values in
 * the per-profile EntrepriseCache, and USER values in UserCache. Reads check the in-memory mapping
 * first and fall back to the store chosen by the variable's scope. Writes first drop the cached
 * entry, then write to the store, and re-cache the value only once the store reports success. The
 * profile used for ENTREPRISE access is filled from the active profile the first time it is needed
 * and kept until setProfile replaces it.
 */
package fr.zalritia.core.config;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MappingManager {

    private static MappingManager SINGLETON;

    private RoverCashProfile profile = null;
    /**
     * Maps each key to its last resolved or written value; a key present with a null value still
     * counts as cached, so the stores are not read again for it.
     */
    private HashMap<String, Object> mapping = new HashMap<>();

    public static MappingManager getInstance() {
        if (SINGLETON == null) SINGLETON = new MappingManager();
        return SINGLETON;
    }

    /**
     * Gives an instance with its own empty cache that getInstance never returns.
     */
    public static MappingManager newInstance() {
        return new MappingManager();
    }


    private MappingManager() {

    }

    public void clearMap(){
        // Swaps in a fresh shared instance instead of emptying this one; code that already holds
        // the old instance keeps its cache and profile, and the new one starts with no profile.
        MappingManager.SINGLETON = new MappingManager();
        Log_Dev.general.i(getClass(), "clearMap", "We clear the MappingManager");
    }

    public void setProfile(RoverCashProfile profile) {
        this.profile = profile;
    }

    public <T> boolean hasVariableValue(RoverCashVariable<T> variable) {
        // GLOBAL counts as set when the stored text, or its DEFAULT_CONFIG fallback, is not blank;
        // e.g. an unset "id_tarif" still reports true because its default is "0".
        switch (variable.getScope()) {
            case GLOBAL:
                String configGlobal = getValue(variable.getKey());
                return !StringUtils.isBlank(configGlobal);
            case ENTREPRISE:
                if (profile == null) profile = ProfileHolder.getInstance().getActiveProfile();
                return EntrepriseCache.getCache(profile).hasVariableValue(variable);
            case USER:
                return UserCache.getCache().hasVariableValue(variable);
        }
        return false;
    }

    /**
     * Scans RoverCashVariableInstance by reflection for fields declared exactly as
     * RoverCashVariable (subtype fields fail the == test) and returns the first whose key equals
     * variableKey, or null if none matches.
     */
    public RoverCashVariable getVariable(String variableKey) {
        Class<RoverCashVariableInstance> variableTypeClass = RoverCashVariableInstance.class;
        Field[] declaredFields = variableTypeClass.getDeclaredFields();
        RoverCashVariable foundVariable = null;
        for (Field declaredField : declaredFields) {
            Class<?> classType = declaredField.getType();
            if (classType == RoverCashVariable.class) {
                try {
                    // For a static field the argument to get is ignored, so this reads the shared
                    // variable itself; an inaccessible field is printed and skipped.
                    RoverCashVariable variable = (RoverCashVariable) declaredField.get(RoverCashVariable.class);
                    if (variableKey.equals(variable.getKey())) {
                        foundVariable = variable;
                        break;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return foundVariable;
    }

    public Object getVariableValue(String variableKey) {
        if (mapping.containsKey(variableKey)) {
            return mapping.get(variableKey);
        } else {
            // A miss is resolved but not stored in mapping, so it is looked up in the stores again
            // on every call.
            return loadVariableValue(variableKey);
        }
    }

    public <T> T getVariableValue(RoverCashVariable<T> variable) {
        if (mapping.containsKey(variable.getKey())) {
            T result = (T) mapping.get(variable.getKey());
            return variable.castValue(result);
        } else {
            return loadVariableValue(variable);
        }
    }

    /**
     * Tries the stores in a fixed order without knowing the scope: global preferences with
     * defaults, then the profile's enterprise cache, then the user cache, returning the first
     * value found or null. A non-blank global default therefore wins over any enterprise or user
     * value for the same key.
     */
    private Object loadVariableValue(String key) {
        Object configGlobal = getValue(key);
        if (!StringUtils.isBlank(configGlobal.toString())) {
            return configGlobal;
        }


        if (profile == null) profile = ProfileHolder.getInstance().getActiveProfile();
        Object valuesEntreprise = EntrepriseCache.getCache(profile).getVariableValue(key);
        if (valuesEntreprise != null) {
            return valuesEntreprise;
        }


        Object userValue = UserCache.getCache().getVariableValue(key);
        if (userValue != null) {
            return userValue;
        }
        return null;
    }

    /**
     * Drops the key from the map, then clears it only from the store of the given scope.
     */
    public void removeVariable(String key, RoverCashScope scope) {
        mapping.remove(key);
        switch (scope) {
            case USER:
                UserCache.getCache().remove(key);
                break;
            case GLOBAL:
                SharedPreferences.Editor editorLocal = CommonsCore.getSharedPreferences().edit();
                editorLocal.remove(key);
                editorLocal.apply();
                break;
            case ENTREPRISE:
                QueryExecutor.rawQuery("DELETE FROM entreprise_configurations WHERE configuration_key = " +
                        DatabaseUtils.sqlEscapeString(key));
                break;
        }
    }

    private <T> T loadVariableValue(RoverCashVariable<T> variable) {
        T result = null;
        // Every outcome below except the null-database early return is stored in mapping,
        // including null or a default that replaced a failed read.
        switch (variable.getScope()) {
            case GLOBAL:
                String configGlobal = getValue(variable.getKey());
                // Blank covers both a missing key without a default and an empty stored value;
                // e.g. an unset "stock2" maps to "" and so yields the variable's default.
                if (StringUtils.isBlank(configGlobal)) {
                    result = variable.getDefaultValue();
                } else {
                    result = variable.castValue(configGlobal);
                }
                break;
            case ENTREPRISE:
                if (DatabaseMaster.getInstance().isActiveDatabaseNull()) {
                    Log_Dev.configuration.e(MappingManager.class, "loadVariableValue", "Demande chargement de la variable " + variable.getKey() + " alors que la bdd est nulle");
                    // Returned without caching, so a later call retries once a database is active.
                    return variable.getDefaultValue();
                }
                if (profile == null) profile = ProfileHolder.getInstance().getActiveProfile();
                try {
                    result = EntrepriseCache.getCache(profile).getVariableValue(variable);
                } catch (Exception e) {
                    Log_Dev.configuration.w(MappingManager.class, "loadVariableValue", "Problème de récupération de la variable " + variable.getKey() + " : " + e.getMessage());
                    result = variable.getDefaultValue();
                }
                break;
            case USER:
                result = UserCache.getCache().getVariableValue(variable);
                break;
        }
        mapping.put(variable.getKey(), result);
        return result;
    }


    /**
     * Clears the cached entry, then writes null into the store of the variable's scope; for
     * GLOBAL, putString with null removes the key from SharedPreferences, so later reads fall back
     * to DEFAULT_CONFIG. Returns the store's success flag, or false for an unknown scope.
     */
    public <T> boolean eraseVariableValue(RoverCashVariable<T> variable) {

        if (mapping != null && variable != null) {
            mapping.remove(variable.getKey());
        }

        boolean result;
        switch (variable.getScope()) {
            case GLOBAL:
                result = setValue(variable, null);
                break;
            case ENTREPRISE:
                if (profile == null) profile = ProfileHolder.getInstance().getActiveProfile();
                result = EntrepriseCache.getCache(profile).setVariableValue(variable, null);
                break;
            case USER:
                result = UserCache.getCache().setVariableValue(variable, null);
                break;
            default:
                result = false;
        }
        return result;
    }

    public <T> boolean setVariableValue(RoverCashVariable<T> variable, T value) {

        // A value rejected by isConsistent is logged with its runtime type and returns false
        // before the cache or any store is touched.
        if (!variable.isConsistent(value)) {
            String valueType = value != null ? value.getClass().getSimpleName() : "NULL";
            Log_Dev.configuration.w(MappingManager.class, "setVariableValue", "New variable value " + value + " (" + valueType + ") is inconsistent for variable "
                    + variable.getKey() + " (" + variable.getMeta().getSimpleName() + ")");
            return false;
        }

        boolean result = false;

        // Dropped before writing so that a failed write leaves no stale cached value; the next
        // read reloads from the store.
        mapping.remove(variable.getKey());

        switch (variable.getScope()) {
            case GLOBAL:
                Log_Dev.configuration.d(MappingManager.class, "setVariableValue", "Set de la variable globale " + variable.getKey() + " valeur : " + value);
                // GLOBAL values are stored as text, e.g. Boolean.TRUE becomes "true", and
                // castValue converts it back when loaded.
                String objString = String.valueOf(value);
                result = setValue(variable, objString);
                break;
            case ENTREPRISE:
                if (profile == null) profile = ProfileHolder.getInstance().getActiveProfile();
                // Without any active profile the write is skipped and the method returns false.
                if (profile != null) {
                    String variableKey = variable.getKey();
                    Log_Dev.configuration.d(MappingManager.class, "setVariableValue", "Set de la variable entreprise " + variableKey + " valeur : " + variable.formatForSave(value));
                    result = EntrepriseCache.getCache(profile).setVariableValue(variable, variable.formatForSave(value));
                }
                break;
            case USER:
                Log_Dev.configuration.d(MappingManager.class, "setVariableValue", "Set de la variable user " + variable.getKey() + " valeur : " + value);
                result = UserCache.getCache().setVariableValue(variable, variable.castValue(value));
                break;
        }

        // Only a successful write re-caches the value as given, not its saved form, and fires the
        // variable's onValueSet hook.
        if (result) {
            T currentValue = value;
            mapping.put(variable.getKey(), currentValue);
            variable.onValueSet(currentValue);
        }

        return result;
    }


    /**
     * TODO : ATTENTION ne fonctionne pas sur le mapping
     */
    private boolean setValues(Map<String, Object> values) {
        SharedPreferences sharedPreferences = CommonsCore.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> allKeys = values.keySet();
        for (String key : allKeys) {
            editor.putString(key, values.get(key).toString());
        }
        return editor.commit();
    }

    private <T> boolean setValue(RoverCashVariable<T> variable, String value) {
        SharedPreferences.Editor editor = CommonsCore.getSharedPreferences().edit();
        editor.putString(variable.getKey(), value);
        boolean result = editor.commit();
        editor.clear();
        return result;
    }

    private boolean eraseValue(String key) {
        SharedPreferences sharedPreferences = CommonsCore.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, null);
        return editor.commit();
    }

    private String getValue(String key) {
        String result;
        try {
            // The stored string wins; when none exists the DEFAULT_CONFIG entry is used, and a
            // blank result, an unknown key or any exception from the preferences all give "".
            result = CommonsCore.getSharedPreferences().getString(key, RoverCashConfig.DEFAULT_CONFIG.get(key));
            if (StringUtils.isNotBlank(result)) {
                return result;
            }
        } catch (Exception e) {
        }
        return "";
    }

    private Map<String, String> getAllValues() {
        Map<String, String> allValues = new HashMap<>(0);
        Map<String, ?> all = CommonsCore.getSharedPreferences().getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            allValues.put(entry.getKey(), entry.getValue() == null ? "null" : entry.getValue().toString());
        }
        return allValues;
    }

    /**
     * CELA ERASE TOUT
     */
    public boolean clearAllValues() {
        // Commits synchronously and removes every SharedPreferences entry; defaults survive since
        // they live in DEFAULT_CONFIG, and the in-memory mapping is left as is.
        SharedPreferences.Editor editor = CommonsCore.getSharedPreferences().edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Applies raw key/value pairs: pairs with a null key or value and keys with no matching
     * variable are skipped, each value is converted by castValue, and a failed write is ignored.
     */
    public static void setValues(List<Pair<String, Object>> list) {
        MappingManager mappingManager = MappingManager.getInstance();
        for (Pair<String, Object> variable : list) {
            if (variable.first != null && variable.second != null) {
                RoverCashVariable simpleVar = RoverCashVariableInstance.getRoverCashVariableByKey(variable.first);
                if (simpleVar == null) continue;
                mappingManager.setVariableValue(simpleVar, simpleVar.castValue(variable.second));
            }
        }
    }

    public static HashMap<String, Object> getValues() {
        // Returns the shared cache map itself, so changes made by the caller alter what
        // getVariableValue returns.
        return getInstance().mapping;
    }

    public static HashMap<String, Object> getValues(List<String> localKeys) {
        HashMap<String, Object> result = new HashMap<>();
        MappingManager mappingManager = MappingManager.getInstance();
        for (String key : localKeys) {
            // Reads only the cache; a key never loaded or written maps to null.
            result.put(key, mappingManager.mapping.get(key));
        }
        return result;
    }
}
