/*
 * Typed handle on one configuration value, identified by a key and a scope; get and set delegate
 * storage to the MappingManager singleton. castValue, isConsistent and getDefaultValue convert and
 * check raw values, subclasses override them per type, and formatForSave reuses castValue. One
 * Runnable can be attached, and onValueSet runs it. The nested helpers convert loose objects to
 * numbers, booleans, JSON arrays and strings, and several of them map null to a fixed fallback
 * instead of failing.
 */
package fr.zalritia.core.config.variable.definition;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.utils.GetterUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class RoverCashVariable<T> {

    private String mKey;
    private RoverCashScope mScope;
    private Class<? extends T> mMeta;

    public RoverCashVariable(String key, RoverCashScope scope, Class<? extends T> meta){
        mKey = key;
        mScope = scope;
        mMeta = meta;
    }

    public void set(T value){
        MappingManager.getInstance().setVariableValue(this, value);
    }

    public final RoverCashScope getScope() {
        return mScope;
    }

    public final Class<? extends T> getMeta() {
        return mMeta;
    }

    public final String getKey() {
        return mKey;
    }

    public final T get(){
        return MappingManager.getInstance().getVariableValue(this);
    }

    public boolean isConsistent(Object testValue) {
        // Only Boolean variables are checked: a String must be true, false, 1 or 0 ignoring case,
        // so "TRUE" passes and "yes" fails; other types and null count as consistent.
        if(testValue!=null && getMeta() == Boolean.class){
            if(testValue instanceof String){
                String val = testValue.toString().toLowerCase();
                return val.equals("true") || val.equals("false") || val.equals("1") || val.equals("0");
            }
            else if(testValue instanceof Integer){

            }
        }

        return true;
    }


    /**
     * Single slot: each addVariableSetListener call replaces the previous runnable.
     */
    private Runnable onVariableSet;
    public void addVariableSetListener(Runnable runnable){
        onVariableSet = runnable;
    }

    public void onValueSet(Object value){
        if(onVariableSet != null){
            onVariableSet.run();
        }
    }

    /**
     * Integer variables go through IntegerUtils, so null becomes -1. For other types Class.cast
     * returns null for null and throws ClassCastException on a mismatch, which is caught and
     * turned into null.
     */
    public T castValue(Object value){
        try{
            if(getMeta() == Integer.class){
                return (T) IntegerUtils.castValue(value);
            }

            return getMeta().cast(value);
        }catch (ClassCastException e){
            return null;
        }
    }

    /**
     * Reads the value kept under the other scope through a temporary variable with the same key
     * and class. It writes that value, or this variable's default when it is absent, to this
     * scope, and removes the old entry only after the copy.
     */
    public void migrateFrom(RoverCashScope anotherScope){
        RoverCashVariable anotherVar = new RoverCashVariable(getKey(), anotherScope, getMeta());
        Object anotherValue = anotherVar.get();
        set((T) ((anotherValue!=null) ? anotherValue : getDefaultValue()));
        MappingManager.getInstance().removeVariable(getKey(), anotherScope);
    }

    /**
     * Subclasses that override castValue change the saved form as well.
     */
    public Object formatForSave(Object valueToSave) {
        return castValue(valueToSave);
    }

    public T getDefaultValue() {
        return null;
    }

    public boolean isDisplayable(){return true;}

    public boolean canBeEdit(){return true;}


    public static class IntegerUtils{

        public static Integer castValue(Object value){
            if(value==null){
                return -1;
            }
            return GetterUtil.getInt(value);
        }

        /**
         * Accepts an optional leading minus followed by at least one ASCII digit: "-12" and "007"
         * pass, while "-", "", "+3" and "1.5" fail.
         */
        public static boolean isInteger( String input) {
            if (null == input) {
                return false;
            }
            int length = input.length();
            if (length == 0) {
                return false;
            }
            int i = 0;
            if ('-' == input.charAt(0)) {
                if (length == 1) {
                    return false;
                }
                i = 1;
            }
            for (; i < length; i++) {
                char c = input.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            return true;
        }
    }

    public static class JSONArrayUtils{

        /**
         * True when the value's string form parses as a JSON array, e.g. "[1,2]" but not "{}".
         */
        public static boolean isConsistent(Object value){
            try{
                new JSONArrayParcelable(value.toString());
                return true;
            }catch (JSONException e){}

            return false;
        }

        /**
         * Null, blank strings and text that fails to parse all yield a new empty array, so this
         * never returns null.
         */
        public static JSONArray castValue(Object value){
            if(value==null){
                return new JSONArrayParcelable();
            }

            if(value instanceof  String && StringUtils.isBlank(value.toString())){
                return new JSONArrayParcelable();
            }

            try{
                return new JSONArrayParcelable(value.toString());
            }catch (JSONException e){}

            return new JSONArrayParcelable();
        }

    }

    public static class BooleanUtils{

        /**
         * Null is false, an Integer is true only when 1, and other text is true for "true" in any
         * case or "1", the values isConsistent accepts.
         */
        public static Boolean castValue(Object value){
            if(value==null){
                return false;
            }

            if(value instanceof Boolean){
                return (Boolean)value;
            }

            if(value instanceof Integer){
                return (Integer)value == 1;
            }

            return value.toString().equals("1") || Boolean.parseBoolean(value.toString().toLowerCase());
        }


    }

    public static class LongUtils{

        /**
         * Null maps to -1. Anything that is not a Long is parsed from its string form, so an
         * Integer 5 becomes 5L while "abc" throws NumberFormatException.
         */
        public static Long castValue(Object value){
            if(value==null){
                return -1L;
            }
            if(value instanceof Long){
                return (Long)value;
            }
            return Long.parseLong(value.toString());
        }
    }

    public static class FloatUtils{

        public static Float castValue(Object value){
            if(value==null){
                return -1f;
            }
            if(value instanceof Float){
                return (Float) value;
            }
            return Float.parseFloat(value.toString());
        }
    }

    public static class BigDecimalUtils {

        /**
         * Compares numeric value with compareTo, so 2.0 and 2.00 are equal even though
         * BigDecimal.equals would say otherwise.
         */
        public static boolean equals(Object a, Object b){
            BigDecimal aDec = GetterUtil.getBigDecimal(a);
            BigDecimal bDec = GetterUtil.getBigDecimal(b);
            return aDec.compareTo(bDec) == 0;
        }

        /**
         * A null argument yields the other one, so min(null, null) is null.
         */
        public static BigDecimal min(BigDecimal a, BigDecimal b){
            if(a == null){
                return b;
            }
            if(b == null){
                return a;
            }
            return (a.compareTo(b) > 0) ? b : a;
        }

        public static String getSimpleStr(BigDecimal value) {
            // Drops the fraction only when the value is whole: 3.00 truncates to 3, compares equal
            // and prints "3", while 3.25 goes through toPlainString as "3.25".
            if(new BigDecimal(value.intValue()).compareTo(value)==0){
                return String.valueOf(value.intValue());
            }
            else{
                return value.toPlainString();
            }
        }
    }

    public static class StringArrayUtils{

        public static boolean isInArray(String a, String[] b){
            // Uses StringUtils.equals, so a null a matches a null element.
            for (String match : b) {
                if(StringUtils.equals(a, match)){
                    return true;
                }
            }
            return false;
        }

        public static String toString(Object...params){
           return StringUtils.join(params, " , ");
        }

        public static String bytesToString(byte[] bytes){
            try {
                return new String(bytes,"UTF-8");
            } catch (UnsupportedEncodingException e) {}
            return new String(bytes);
        }
    }
}
