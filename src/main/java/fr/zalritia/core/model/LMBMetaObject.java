/*
 * Copies values in both directions between the inherited key/value data map and the typed fields
 * of a subclass, using reflection. Only fields whose names appear in getDBModel take part, and
 * they are searched on the class and all its superclasses. loadMetaObject reads the map and calls
 * the public setX method, or loadX for JSON-typed fields, and setDatas runs it after every
 * replacement of the map. mapMetaObject goes the other way through public getX methods. A failure
 * on one field is printed and that field is skipped.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import com.google.gson.GsonBuilder;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe consiste tout simplement en une factorisation de toutes les fonctions utilisées pour 'transformer'
 * un LMBMetaModel en un bean Java normal (ou POJO Plain Object Java) et inversement.
 * Elle peut à ce titre offrir de la réflexivité sur l'objet.
 */
public abstract class LMBMetaObject extends LMBMetaModel{

    public LMBMetaObject(){
        super();
    }

    public LMBMetaObject(HashMap<String,Object> datas){
        super(datas);
    }

    protected LMBMetaObject(Parcel in){
        super(in);
    }

    public void loadMetaObject(){
        // The list holds this class's own fields first, then each superclass's fields up to
        // Object, private and static ones included.
        final List<Field> fields = getDeclaredFields((Class) getClass());
        for (Field currentField : fields) {
            try {
                Class fieldType = currentField.getType();
                String fieldName = currentField.getName();
                if (Arrays.asList(getDBModel()).contains(fieldName)) {
                    // Method names come from the field name with its first letter upper-cased, so
                    // a field total maps to setTotal, getTotal or loadTotal. getMethod finds only
                    // public methods, so a non-public accessor ends in NoSuchMethodException for
                    // that field.
                    String fieldNameForMethodName = (fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
                    String setterName = "set" + fieldNameForMethodName;
                    Class str = Class.forName("java.lang.String");
                    Class js = Class.forName("org.json.JSONObject");
                    Class array = Class.forName("org.json.JSONArray");
                    Class date = Class.forName("java.util.Date");
                    Class bd = Class.forName("java.math.BigDecimal");
                    if (fieldType.equals(long.class)) {
                        long valeur = getDataAsLong(fieldName);
                        Method setter = getClass().getMethod(setterName, long.class);
                        setter.invoke(this, valeur);
                    } else if (fieldType.equals(int.class)) {
                        int valeur = getDataAsInt(fieldName);
                        Method setter = getClass().getMethod(setterName, int.class);
                        setter.invoke(this, valeur);
                    } else if (fieldType.equals(boolean.class)) {
                        boolean valeur = getDataAsBoolean(fieldName);
                        Method setter = getClass().getMethod(setterName, boolean.class);
                        setter.invoke(this, valeur);
                    } else if (fieldType.equals(date)) {
                        Date valeur = GetterUtil.getDate(getData(fieldName));
                        Method setter = getClass().getMethod(setterName, date);
                        setter.invoke(this, valeur);
                    } else if (fieldType.equals(bd)) {
                        BigDecimal valeur = GetterUtil.getBigDecimal(getData(fieldName));
                        Method setter = getClass().getMethod(setterName, bd);
                        setter.invoke(this, valeur);
                    } else if (fieldType.equals(str)) {
                        String valeur = getDataAsString(fieldName);
                        Method setter = getClass().getMethod(setterName, str);
                        setter.invoke(this, valeur);
                    } else {
                        // Any other field type is treated as JSON text. A value starting with "{"
                        // is parsed as an object and passed to loadX(JSONObject); anything else is
                        // parsed as an array for loadX(JSONArray), and text that is not a valid
                        // array is printed and skipped.
                        String json = getDataAsString(fieldName);
                        boolean isObject = json.startsWith("{");
                        if(isObject){
                            JSONObject jsonObject = GetterUtil.getJson(json);
                            Method setter = getClass().getMethod("load" + fieldNameForMethodName, js);
                            setter.invoke(this, jsonObject);
                        }else {
                            try {
                                JSONArray jsonArray = new JSONArray(json);
                                Method setter = getClass().getMethod("load" + fieldNameForMethodName, array);
                                setter.invoke(this, jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDatas(HashMap<String, Object> datas){
        super.setDatas(datas);
        // Fields are refreshed from the new map each time it is replaced, so the setters run with
        // the values that were just stored.
        loadMetaObject();
    }

    /**
     * Recurses until getSuperclass returns null, which for Object happens at the first call.
     */
    private static List<Field> getDeclaredFields(Class<? extends Object> clazz){
        List<Field> fields = new ArrayList<>();
        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        if(clazz.getSuperclass() == null){
            return fields;
        }
        Class superClass = clazz.getSuperclass();
        fields.addAll(getDeclaredFields(superClass));
        return fields;
    }

    public void mapMetaObject(){
        final List<Field> fields = getDeclaredFields((Class) getClass());
        for (Field currentField : fields) {
            // Every field is passed through; mapField itself returns early for any name not listed
            // in getDBModel.
            mapField(currentField);
        }
    }

    protected void mapField(Field currentField) {
        try {
            Class fieldType = currentField.getType();
            String fieldName = currentField.getName();

            if (!Arrays.asList(getDBModel()).contains(fieldName)) {
                return;
            }
            String fieldNameForMethodName = (fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
            String getterName = "get" + fieldNameForMethodName;
            Class str = Class.forName("java.lang.String");
            Class date = Class.forName("java.util.Date");

            if (fieldType.equals(long.class)) {
                Method getter = getClass().getMethod(getterName);
                Long val = (Long) getter.invoke(this);
                long x = val;
                setData(fieldName, val);
            } else if (fieldType.equals(int.class)) {
                Method getter = getClass().getMethod(getterName);
                Integer val = (Integer) getter.invoke(this);
                int x = val;
                setData(fieldName, val);
            } else if (fieldType.equals(boolean.class)) {
                Method getter = getClass().getMethod(getterName);
                Boolean val = (Boolean) getter.invoke(this);
                boolean x = val;
                setData(fieldName, val);
            } else if (fieldType.equals(date)) {
                Method getter = getClass().getMethod(getterName);
                Date val = (Date) getter.invoke(this);
                // Dates are stored as text in the format given by
                // LMBDateFormatters.getFormatterForRequest rather than as Date objects.
                setData(fieldName, LMBDateFormatters.getFormatterForRequest().format(val));
            } else if (fieldType.equals(str)) {
                Method getter = getClass().getMethod(getterName);
                String val = (String) getter.invoke(this);
                setData(fieldName, val);
            } else {
                Method getter = getClass().getMethod(getterName);
                Object val = getter.invoke(this);
                // Any other type is stored as the JSON text that Gson produces for the getter's
                // value.
                GsonBuilder gsonBuilder = new GsonBuilder();
                setData(fieldName, gsonBuilder.create().toJson(val));
            }
        } catch (NoSuchMethodException | NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
