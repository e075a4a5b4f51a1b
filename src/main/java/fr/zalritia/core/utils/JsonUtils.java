package fr.zalritia.core.utils;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Concatene les {@link JSONArray} passes en parametres en un seul array. Les valeurs d'un array ne sont pas
     * concerne par l'operation.
     *
     * @param arrays Les arrays a concatener.
     * @return Un {@link JSONArray} dont le contenu des item est issue de l'operation de concatenation d'arrays.
     */
    public static JSONArray concatArray(JSONArray... arrays)
    {
        // The result is a JSONArrayParcelable, so it can be passed between Android components; the
        // elements themselves are added as they are, not copied.
        JSONArray result = new JSONArrayParcelable();
        for (JSONArray arr : arrays) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    // An element that cannot be read is logged and skipped, so the result can be
                    // shorter than the sum of the inputs.
                    result.put(arr.get(i));
                } catch (JSONException e) {
                    LMBLog.exception("JSONException", e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Flattens nested objects: the keys of every nested JSONObject are copied to the top level,
     * and the nested object is also kept under its own key.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject jobject)
    {

        Iterator<String> keysItr = jobject.keys();
        HashMap<String, Object> map = new HashMap<>();

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = null;
            try {
                value = jobject.get(key);
            } catch (JSONException e) {
                LMBLog.exception("JSONException", e.getMessage(), e);
                continue;
            }

            if(value instanceof JSONObject)
            {
                // Nested keys go in first and the parent's own key after, so a nested key equal to
                // a later top-level key is overwritten when that key is reached.
                map.putAll(jsonToMap((JSONObject) value));
                map.put(key, value);
            }
            else
                map.put(key, value);
        }
        return map;
    }

    public static JSONObject mapToJSON(Map<? extends Object, ? extends Object> map)
    {
        JSONObject json = new JSONObject();
        for (Map.Entry<? extends Object, ? extends Object> entry  : map.entrySet()) {
            // Keys are turned into strings with String.valueOf, so a null key becomes "null" and
            // two keys with the same text end up as one.
            String key = String.valueOf(entry.getKey());
            Object value = convertAllValuesToJSON(entry.getValue());
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // An entry that JSONObject rejects is dropped silently and the rest are still
                // converted.
                continue;
            }
        }
        return json;
    }

    public static JSONObject objectToJSON(Object object)
    {
        // Anything that does not implement JSONable gives an empty object, not an error.
        if(object instanceof JSONable)
            return ((JSONable) object).toJSON();
        else
            return new JSONObject();
    }

    public static List jsonArrayToList(JSONArray jsonArray)
    {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static JSONArray listToJsonArray(List list)
    {
        JSONArray jsonArray = new JSONArray();
        for (Object object : list)
            jsonArray.put(convertAllValuesToJSON(object));

        return jsonArray;
    }

    /**
     * Tries each form in turn: JSON array text, JSON object text, a HashMap, then a List. The
     * first one that works wins and its elements are converted recursively; if none works, the
     * input is returned as it is.
     */
    public static Object convertAllValuesToJSON(Object object)
    {
        // Une valeur deja convertie est conservee meme si la conversion de son contenu echoue
        Object parsed = null;
        try{
            // Every value other than a Map or a List goes through toString, so a String such as
            // "[1,2]" becomes a JSONArray.
            // A null input throws here and, since no later attempt matches either, it comes back
            // as null.
            if(object instanceof Map || object instanceof List)
                throw new Exception();
            JSONArray dataJSON = new JSONArray(object.toString());
            parsed = dataJSON;
            for(int i = 0; i < dataJSON.length(); i++)
                dataJSON.put(i, convertAllValuesToJSON(dataJSON.get(i)));
            object = dataJSON;
        }catch(Exception e){
            if(parsed != null)
                object = parsed;
            try{
                parsed = null;
                if(object instanceof Map || object instanceof List)
                    throw new Exception();
                JSONObject dataJSON = new JSONObject(object.toString());
                parsed = dataJSON;
                Iterator<?> keys = dataJSON.keys();
                while(keys.hasNext()){
                    String keyStr = keys.next().toString();
                    dataJSON.put(keyStr, convertAllValuesToJSON(dataJSON.get(keyStr)));
                }
                object = dataJSON;

            }catch(Exception ee){
                if(parsed != null)
                    object = parsed;
                try{
                    parsed = null;
                    // Only a Map gets past this cast; other types fail and move on to the
                    // List attempt.
                    JSONObject dataJSONObject = mapToJSON((Map)object);
                    parsed = dataJSONObject;
                    Iterator<?> keys = dataJSONObject.keys();
                    while(keys.hasNext()){
                        String keyStr = keys.next().toString();
                        dataJSONObject.put(keyStr, convertAllValuesToJSON(dataJSONObject.get(keyStr)));
                    }
                    object = dataJSONObject;
                }catch(Exception eee){
                    if(parsed != null)
                        object = parsed;
                    try{

                        // Reaching the List case needs every earlier attempt to fail. A List is
                        // never parsed from its toString text.
                        if(!(object instanceof List))
                            throw new Exception();

                        List list = (List)object;
                        JSONArray dataJSONArray = new JSONArray();
                        for(Object listObject : list)
                            dataJSONArray.put(convertAllValuesToJSON(listObject));

                        object = dataJSONArray;

                    }catch(Exception eeee){

                    }
                }
            }
        }
        return object;
    }

    public interface JSONable
    {
        public JSONObject toJSON();
    }

    /**
     * Permet de trier un jsonArray sur une et une seule clef
     *
     * Ne fonctionne que si tous les elements du JsonArray ont la clef passer en parametres
     * Ne fonctionne que si la mise en ordre ne retourne pas une exception
     */
    public static <T extends Comparable> JSONArray sortJsonArray(JSONArray jsonArrayToSort, final String keyToSort, final Class<T> aClass) throws Exception
    {
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArrayToSort.length(); i++)
            jsonValues.add(jsonArrayToSort.getJSONObject(i));

        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                try {
                    // The sign is reversed, so the order is descending. A missing key or a failed
                    // conversion counts as equal, so such elements keep no defined position.
                    return -((T)ConvertUtils.convert(a.get(keyToSort), aClass)).compareTo((T)ConvertUtils.convert(b.get(keyToSort), aClass));
                } catch (Exception e){
                    e.printStackTrace();
                    return 0;
                }
            }
        });

        return new JSONArray(jsonValues);
    }
}
