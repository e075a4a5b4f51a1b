package fr.zalritia.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilitaires pour {@link java.util.Map}
 *
 */
public final class MapUtils {

    public static String getMapValue(Map<String, Object> map, String keyKeplerLine, String defValue) {
        return map.containsKey(keyKeplerLine) && map.get(keyKeplerLine) != null ? map.get(keyKeplerLine).toString() : defValue;
    }

    public static Object getMapValue(Map<String, Object> map, String keyKeplerLine, Object defValue) {
        // The value is returned as a String even in this Object overload; the default is only used
        // when the key is missing or maps to null.
        return map.containsKey(keyKeplerLine) && map.get(keyKeplerLine) != null ? map.get(keyKeplerLine).toString() : defValue;
    }

    /**
     * Ajoute la valeur à la map si celle-ci ne sont pas null.
     *
     * @param map       La {@link Map} .
     * @param key       La clef.
     * @param value     La valeur.
     */
    public static void putIfNotNull(HashMap map, String key, Object value){
        if(value != null){
            map.put(key, value);
        }
    }

}
