package com.valvidex.fcc.service;

import java.util.Map;

/**
 * Small lookups used by the serialization envelope.
 */
public class Helper
{
    /**
     * The first key mapped to the given value, or null when no key maps to it.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
