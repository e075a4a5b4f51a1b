package fr.zalritia.core.utils;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small class to parse or get expected value easily
 */

public class GetterUtil {
    /**
     * Defaults returned by the lookups below when a value is missing or cannot be converted.
     */
    public static final boolean DEFAULT_BOOLEAN = false;
    public static final float DEFAULT_FLOAT=0f;
    public static final int DEFAULT_INT = 0;
    public static final String DEFAULT_STRING = "";
    /**
     * A Long of -1, not 0, so a missing id can be told apart from a zero id. The getDouble
     * variants without a default also return it, widened to -1.0.
     */
    public static final Long DEFAULT_LONG = -1l;
    public static final BigDecimal DEFAULT_BIG_DECIMAL = BigDecimal.ZERO;
    public static final BigInteger DEFAULT_BIG_INTEGER = BigInteger.ZERO;

    /** DOUBLE **/

    @SuppressWarnings("Double")
    public static double getDouble(JSONObject json, String key, double def){
        // The stored value may be a number or a String holding a number. def is returned for a
        // missing key, a null json or a value that does not parse as a number.
        try{
            String txt = json.get(key).toString();
            return Double.parseDouble(txt);
        }catch (JSONException | NullPointerException | NumberFormatException e){
            return def;
        }
    }

    @SuppressWarnings("Double")
    public static double getDouble(JSONObject json, String key){
        try{
            // Numbers and numeric strings both work because getDouble(Object) parses toString(). A
            // missing key yields -1.0.
            return getDouble(json.get(key));
        }catch (JSONException | NullPointerException e){
            return DEFAULT_LONG;
        }
    }

    @SuppressWarnings("Double")
    public static double getDouble(Object obj){
        try {
            return Double.parseDouble(obj.toString());
        }catch (NumberFormatException |NullPointerException e){
            return DEFAULT_LONG;
        }
    }

    /** STRING **/

    /**
     * <b></b>
     * @return A String from a LMBMetaModel row
     */
    public static String getString(LMBMetaModel model, String key){
        try{
            return model.getDataAsString(key);
        }catch(NullPointerException e){
            return DEFAULT_STRING;
        }
    }

    /**
     * <b></b>
     * @return A String from a JSONObject row
     */
    @SuppressWarnings("unchecked")
    public static String getString(JSONObject json, String key){
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so both give
            // the empty string.
            if(json.isNull(key)){
                return DEFAULT_STRING;
            }
            return json.get(key).toString();
        } catch (JSONException | NullPointerException e) {
            return DEFAULT_STRING;
        }
    }

    /**
     * <b></b>
     * @return A String from a JSONObject row
     */
    @SuppressWarnings("unchecked")
    public static String getString(JSONObject json, String key, String def){
        try {
            if(json.isNull(key)){
                return def;
            }
            return json.get(key).toString();
        } catch (JSONException | NullPointerException e) {
            return def;
        }
    }

    /**
     * <b></b>
     *
     * @return A String from a Map
     */
    @SuppressWarnings("unchecked")
    public static String getString(Map map, String key) {
        try {
            // A missing key or a null value still goes through getString(Object), which gives "".
            return getString(map.get(key));
        } catch (Exception e) {
            return DEFAULT_STRING;
        }
    }

    /**
     * <b></b>
     *
     * @return A String from a Map
     */
    @SuppressWarnings("unchecked")
    public static String getString(Map map, String key, String def) {
        try {
            // def is returned when the lookup itself throws (for example a null map), and also
            // for a missing key or a null value through getString(Object, String).
            return getString(map.get(key), def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * <b></b>
     * @return A String from an Object
     */
    public static String getString(Object obj){
        try {
            if(obj != null){
                return obj.toString();
            }else{
                return DEFAULT_STRING;
            }
        }catch (NullPointerException e){
            return DEFAULT_STRING;
        }
    }

    /**
     * <b></b>
     * @return A String from an Object
     */
    public static String getString(Object obj, String def){
        try {
            if(obj != null){
                return obj.toString();
            }else{
                return def;
            }
        }catch (NullPointerException e){
            return def;
        }
    }

    /**
     * <b></b>
     * @return A String from an Array
     */
    public static String getString(Object arr[], int row){
        try {
            // A null element also returns "", through the caught NullPointerException.
            return arr[row].toString();
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            return DEFAULT_STRING;
        }
    }

    /** LONG **/

    /**
     * <b>Retrive a <i>Long</i> from a model</b><br>
     * @return DEFAULT_LONG si null / error
     */
    public static Long getLong(LMBMetaModel model, String key) {
        try {
            return model.getDataAsLong(key);
        } catch (NullPointerException e) {
            return DEFAULT_LONG;
        }
    }

    /**
     * <b></b>
     * @return A Long from a JSONObject row
     */
    public static Long getLong(JSONObject json, String key){
        try {
            // A missing key yields DEFAULT_LONG. A present but unparseable value also yields -1,
            // through getLong(Object).
            return getLong(json.get(key));
        } catch (JSONException e) {
            return DEFAULT_LONG;
        }
    }

    /**
     * <b></b>
     * @return A Long from a JSONObject row
     */
    public static Long getLong(JSONObject json, String key, long def){
        try {
            // def applies only to a missing key. A present value that is not an integer still
            // yields DEFAULT_LONG (-1), not def.
            return getLong(json.get(key));
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * <b></b>
     * @return A Long from a HashMap row
     */
    public static Long getLong(Map map, String key){
        return getLong(map, key, DEFAULT_LONG);
    }


    /**
     * <b></b>
     * @return A Long from a Map row
     */
    public static Long getLong(Map map, String key, Long def){
        try {
            // def applies when map.get throws, and for a missing key or a value that is not a
            // whole number.
            Long v = getLongOrNull(map.get(key));
            return v == null ? def : v;
        }catch (Exception e){
            return def;
        }

    }

    /**
     * <b></b>
     * @return A Long from a Object
     */
    public static Long getLong(Object obj) {
        try {
            // Only whole numbers parse: 12 or "12" gives 12, while 12.5, "12.0" and "" give -1.
            return Long.parseLong(obj.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return DEFAULT_LONG;
        }
    }

    public static Long getLong(Object obj, long defaultValue) {
        try {
            return Long.parseLong(obj.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * Returns null instead of -1, so callers can tell a stored -1 from a missing or invalid value.
     */
    public static Long getLongOrNull(Object obj) {
        try {
            return Long.parseLong(obj.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** FLOAT **/

    public static float getFloat(JSONObject json, String key){
        return getFloat(json,key,DEFAULT_FLOAT);
    }

    public static float getFloat(JSONObject json, String key, float def){
        try{
            // def covers only a missing key. An unparseable value yields DEFAULT_FLOAT (0) through
            // getFloat(Object).
            return getFloat(json.get(key));
        }catch (JSONException e){
            return def;
        }
    }

    public static float getFloat(Map map, String key, float def){
        try{
            // def covers only a null map. A missing key parses null and yields DEFAULT_FLOAT (0).
            return getFloat(map.get(key));
        }catch (NullPointerException e){
            return def;
        }
    }

    public static float getFloat(Object obj){
        return getFloat(obj, DEFAULT_FLOAT);
    }

    public static float getFloat(Object obj, float def){
        try{
            return Float.parseFloat(obj.toString());
        }catch(NumberFormatException | NullPointerException e){
            return def;
        }
    }

    /** INTEGER **/

    /**
     * <b></b>
     * @return A Int from a LMBMetaModel row
     */
    public static int getInt(LMBMetaModel model, String key){
        try{
            return model.getDataAsInt(key);
        }catch(NullPointerException e) {
            return DEFAULT_INT;
        }
    }

    public static int getInt(JSONObject json, String key, int def){
        try {
            // def is passed on, so a missing key and an unparseable value both give def.
            return getInt(json.get(key), def);
        } catch (JSONException e){
            return def;
        }
    }

    /**
     * <b></b>
     * @return A Int from a HashMap row
     */
    public static int getInt(Map map, String key){
        return getInt(map, key, DEFAULT_INT);
    }


    /**
     * <b></b>
     * @return A Int from a HashMap row
     */
    @SuppressWarnings("unchecked")
    public static int getInt(Map map, String key, int def){
        try {
            // containsKey separates an absent key (def) from a stored null. A stored null becomes
            // "null", fails to parse, and also gives def.
            if(map.containsKey(key)){
                Object o = map.get(key);
                // Integer values are unboxed directly. Anything else must print as a plain
                // integer: Long 5 gives 5, but Double 5.0 prints "5.0" and gives def.
                if(o instanceof Integer) {
                    return (int) map.get(key);
                } else {
                    return Integer.parseInt(String.valueOf(o));
                }
            }
            return def;
        }catch (Exception e){
            return def;
        }

    }

    /**
     * <b></b>
     * @return A Int from a JSONObject row
     */
    public static int getInt(JSONObject json, String key){
        try {
            // Resolves to getInt(Object), so a present but unparseable value gives 0.
            return getInt(json.get(key));
        } catch (JSONException | NullPointerException e) {
            return DEFAULT_INT;
        }
    }

    /**
     * <b></b>
     * @return A Int from an Object
     */
    public static int getInt(Object obj){
        return getInt(obj, DEFAULT_INT);
    }

    public static int getInt(Float obj){
        try{
            // Truncates toward zero: 2.9f gives 2 and -2.9f gives -2. A null Float gives 0.
            return obj.intValue();
        }catch (Exception e){
            return DEFAULT_INT;
        }
    }

    public static int getInt(BigDecimal obj){
        try{
            // Drops the fraction, and for values beyond int range keeps only the low 32 bits. A
            // null gives 0.
            return obj.intValue();
        }catch (Exception e){
            return DEFAULT_INT;
        }
    }

    /**
     * <b></b>
     * @return A Int from an Object
     */
    public static int getInt(Object obj, int def){
        try {
            // Decimal text is rejected: "3" gives 3, "3.0" gives def.
            return Integer.parseInt(obj.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static Integer getIntegerOrNull(Object obj){
        try {
            return Integer.parseInt(obj.toString());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** BIG DECIMAL **/

    /**
     * <b></b>
     * @return A BigDecimal from a LMBMetaModel row
     */
    public static BigDecimal getBigDecimal(LMBMetaModel model, String key) {
        try {
            return model.getDataAsBigDecimal(key);
        } catch (NullPointerException | NumberFormatException e) {
            return DEFAULT_BIG_DECIMAL;
        }
    }

    /**
     * <b></b>
     * @return A BigDecimal from an Object
     */
    public static BigDecimal getBigDecimal(Object o){
        return getBigDecimal(o, DEFAULT_BIG_DECIMAL);
    }

    /**
     * <b></b>
     * @return A BigDecimal from an Object
     */
    public static BigDecimal getBigDecimalOrNull(Object o){
        // A null default lets callers detect a missing or invalid value instead of receiving ZERO.
        return getBigDecimal(o, null);
    }

    /**
     * <b></b>
     * @return A BigDecimal from an Object
     */
    public static BigDecimal getBigDecimal(Object o, BigDecimal def){
        try {
            String v = o.toString();
            // Commas are turned into dots to accept decimal commas: "12,50" gives 12.50. "1,234.5"
            // becomes "1.234.5" and gives def.
            return new BigDecimal(v.replaceAll(",","."));
        } catch (NullPointerException | NumberFormatException e) {
            return def;
        }
    }

    /**
     * <b></b>
     * @return A BigDecimal from a JSONObject row
     */
    public static BigDecimal getBigDecimal(JSONObject json, String key) {
        return getBigDecimal(json, key, DEFAULT_BIG_DECIMAL);
    }

    /**
     * <b></b>
     * @return A BigDecimal from a JSONObject row
     */
    public static BigDecimal getBigDecimal(JSONObject json, String key, BigDecimal def) {
        try {
            // def is passed down, so a missing key and unparseable text both give def.
            return getBigDecimal(json.get(key),def);
        } catch (JSONException e) {
            return def;
        }
    }

    /**
     * <b></b>
     * @return A BigDecimal from a Map row
     */
    public static BigDecimal getBigDecimal(Map<String,Object> map, String key){
        return getBigDecimal(map,key,DEFAULT_BIG_DECIMAL);
    }


    /**
     * <b></b>
     * @return A BigDecimal from a Map row
     */
    public static BigDecimal getBigDecimal(Map<String,Object> map, String key, BigDecimal def){
        try {
            // Both branches below use the one-argument getBigDecimal, so a present but unparseable
            // value gives ZERO, not def. A stored null becomes "null" and also gives ZERO. def is
            // returned only for an absent key or a thrown exception.
            if(map.containsKey(key)){
                Object o = map.get(key);
                if(o instanceof BigDecimal) {
                    return getBigDecimal(map.get(key));
                } else {
                    return getBigDecimal(String.valueOf(o));
                }
            }
            return def;
        }catch (Exception e){
            return def;
        }

    }

    /** BIG INTEGER **/

    public static BigInteger getBigInteger(Object o){
        return getBigInteger(o, DEFAULT_BIG_INTEGER);
    }

    public static BigInteger getBigIntegerOrNull(Object o){
        return getBigInteger(o, null);
    }

    public static BigInteger getBigInteger(Object o, BigInteger def){
        try {
            // Only integer text parses: "10" gives 10, "10.0" gives def.
            return new BigInteger(o.toString());
        } catch (NullPointerException | NumberFormatException e) {
            return def;
        }
    }

    public static BigInteger getBigInteger(JSONObject json, String key) {
        return getBigInteger(json, key, DEFAULT_BIG_INTEGER);
    }

    public static BigInteger getBigInteger(JSONObject json, String key, BigInteger def) {
        try {
            return getBigInteger(json.get(key),def);
        } catch (JSONException e) {
            return def;
        }
    }

    /** BOOLEAN **/

    public static boolean getBoolean(Object obj) {
        try {
            // Only "true" in any letter case gives true. "1", "yes" and JSON null all give false.
            return Boolean.valueOf(obj.toString());
        } catch (NullPointerException e) {
            return DEFAULT_BOOLEAN;
        }
    }

    public static boolean getBoolean(Object obj, boolean def) {
        try {
            String t = obj.toString();
            // Unlike the one-argument form, text other than true or false returns def: "1" gives
            // def, not false.
            if(t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")){
                return Boolean.valueOf(obj.toString());
            }
            return def;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        return getBoolean(map, key, DEFAULT_BOOLEAN);
    }

    @SuppressWarnings("unchecked")
    public static boolean getBoolean(Map<String, Object> map, String key, boolean def){
        try{
            // Accepts either a "true" text or the integer 1. "1" gives false from the first test
            // but 1 from getInt, so the result is true. A missing key gives false. def is returned
            // only when the map is null.
            return getBoolean(map.get(key)) || getInt(map, key, 0) == 1;
        }catch (NullPointerException e){
            return def;
        }
    }

    /**
     * <b>Retrive a <i>boolean</i> from a JSONObject</b><br>
     * @return false if null / error
     */
    public static boolean getBoolean(JSONObject json, String key) {
        try {
            Object o = json.get(key);
            // A JSON null prints "null" and gives false, and numeric 1 also gives false. Only a
            // missing key or null json is caught.
            return Boolean.valueOf(o.toString());
        } catch (JSONException | NullPointerException e) {
            return DEFAULT_BOOLEAN;
        }
    }

    /**
     * <b>Retrive a <i>boolean</i> from a model</b><br>
     */
    public static boolean getBoolean(LMBMetaModel model, String key){
        try {
            return model.getDataAsBoolean(key);
        } catch (NullPointerException e){
            return DEFAULT_BOOLEAN;
        }
    }

    /**
     * <b>Retrive a <i>boolean</i> from a JSONObject</b><br>
     * @return <i>def</i> if null / error
     */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        try {
            Object o = json.get(key);
            // def covers only a missing key or null json. Any present value other than "true"
            // gives false.
            return Boolean.valueOf(o.toString());
        } catch (JSONException | NullPointerException e) {
            return def;
        }
    }

    /** JSONOBJECT **/

    public static JSONObject getJson(Map map, String key){
        // A new empty object is created per call, so a caller mutating the result shares nothing.
        if(map.containsKey(key)){
            return getJson(map.get(key));
        }
        return new JSONObject();
    }

    public static JSONObject getJson(JSONObject json, String key){
        // The default is created per call, for the same reason as the Map form above.
        return getJson(json, key, new JSONObject());
    }

    public static JSONObject getJson(JSONObject json, String key, JSONObject def){
        JSONObject res = def;
        try {
            // getJSONObject fails when the value is a string holding JSON text. The fallback
            // parses that text instead.
            res = json.getJSONObject(key);
        } catch (JSONException e) {
            try {
                // If the key is missing, this get throws again and def is used. If the value is
                // present but not JSON, getJson(Object) returns a new empty object, not def.
                res = getJson(json.get(key));
            } catch (JSONException ex) {
                res = def;
            }
        }
        return res;
    }

    public static JSONObject getJson(Object obj){
        return getJson(obj, new JSONObject());
    }

    public static JSONObject getJson(Object obj, JSONObject def){
        try {
            return new JSONObject(obj.toString());
        } catch (JSONException | NullPointerException e) {
            return def;
        }
    }

    /** DATE **/

    public static Date getDate(JSONObject json, String key){
        return getDate(getObject(json, key));
    }

    public static Date getDate(Object obj){
        // A missing or unparseable date falls back to the current time, never to null.
        return getDate(obj, Calendar.getInstance().getTime());
    }

    public static Date getDate(Object obj, Date defaultValue){
        try{
            return LMBDateFormatters.getFormatterForRequest().parse(obj.toString());
        }catch (ParseException | NullPointerException e){
            return defaultValue;
        }
    }

    /** JSONARRAY **/

    /**
     * <b>Retrive a <i>JSONArray</i> from a Map</b><br>
     * @return An empty JSONArray if error
     */
    @SuppressWarnings("unchecked")
    public static JSONArray getJsonArray(Map map, String key){
        JSONArray arr = new JSONArray();
        // A missing key, or a value that is not JSON array text, gives an empty array. A stored
        // null becomes "" and fails to parse.
        if(map.containsKey(key)){
            try {
                String s = getString(map, key);
                arr = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public static JSONArray getJsonArray(JSONObject json, String key){
        JSONArray res = new JSONArray();
        try {
            String s = getString(json, key);
            res = new JSONArray(s);
        } catch (JSONException e) {
            res = new JSONArray();
        }
        return res;
    }

    public static JSONArray getJsonArray(Object o){
        JSONArray res = new JSONArray();
        try {
            // A JSONArray argument is printed and parsed again, so the result is a separate copy.
            String s = getString(o);
            res = new JSONArray(s);
        } catch (JSONException e) {
            res = new JSONArray();
        }
        return res;
    }

    /** OBJECT **/

    public static Object getObject(JSONObject json, String key){
        Object res = null;
        try {
            // A missing key or null json gives Java null. An explicit JSON null is returned as
            // JSONObject.NULL.
            res = json.get(key);
        } catch (JSONException | NullPointerException e) {
            res = null;
        }
        return res;
    }

    /** MISC **/

    public static List<Long> arrayAsLongs(JSONArray ja){
        List<Long> res = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++){
            try {
                // Non-integer elements become -1 rather than being skipped, so positions match
                // those in ja.
                res.add(getLong(ja.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * @param object the object to test and returns
     * @param defValue the default object to return if the tested object is found null.
     * @param <T>
     * @return the tested object or the default value
     */
    public static <T> T defaultIfNull(T object, T defValue){
        return object == null ? defValue : object;
    }
}
