/*
 * Converts between org.json objects and plain Java maps and lists, and can turn selected values
 * into application objects. toMap and toList call each other recursively, and toMap looks up each
 * key in the classes map to build that class through its JSONObject constructor. toJSONObject goes
 * the other way and lets IJSONObject values serialise themselves.
 */
package com.norvatec.mpos.tools;

import com.norvatec.mpos.bean.IJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtils
{
	/**
	 * Returns null instead of throwing when the key is absent or the lookup fails.
	 */
	public static Object get(JSONObject jsonObject, String key) {
		try
		{
			return jsonObject.get(key);
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static JSONObject toJSONObject(Map<String,Object> map) throws JSONException
	{
		JSONObject json = new JSONObject();
    for(Map.Entry entry : map.entrySet())
    {
      if (entry.getValue() instanceof IJSONObject)
        json.put((String) entry.getKey(), ((IJSONObject)entry.getValue()).toJSONObject());
      else
  	    json.put((String) entry.getKey(), entry.getValue());
    }
		return json;
	}
	
  public static Map<String, Object> toMap(JSONObject object, Map<String, Class<?>> classes) throws JSONException 
  {
    Map<String, Object> map = new HashMap<String, Object>();
    @SuppressWarnings("unchecked")
    Iterator<String> keysItr = object.keys();
    while (keysItr.hasNext()) 
    {
        String key = keysItr.next();
        Object value = object.get(key);

        Class<?> cls = null;
        if(classes != null && classes.containsKey(key))
          cls = classes.get(key);
        
        if(cls != null && !(value instanceof JSONArray))
        {
          try
          {
            // If the class has no JSONObject constructor, or the constructor throws, the trace is
            // printed and the raw JSON value is stored unchanged, without being recursed into.
            value = cls.getConstructor(JSONObject.class).newInstance(value);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          } 
        }
        else if (value instanceof JSONArray) 
        {
          // Array elements are built as cls when the classes map gives one for this key.
          value = toList((JSONArray) value, cls);
        }
        else if (value instanceof JSONObject) 
        {
          // The same classes map is passed down, so keys match at any depth: with {"items":
          // Item.class}, both a top-level items array and an items object nested under another key
          // become Item instances.
          value = toMap((JSONObject) value, classes);
        }
        map.put(key, value);
    }
    return map;
  }
   
  public static List<Object> toList(JSONArray array, Class<?> cls) throws JSONException 
  {
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.length(); i++) 
    {
        Object value = array.get(i);
        if(cls != null)
        {
          try
          {
            value = cls.getConstructor(JSONObject.class).newInstance(value);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          } 
        }
        if (value instanceof JSONArray) 
        {
            value = toList((JSONArray) value, cls);
        }
        else if (value instanceof JSONObject) 
        {
            // Objects inside arrays get a null classes map, so none of their keys are converted to
            // classes.
            value = toMap((JSONObject) value, null);
        }
        list.add(value);
    }
    return list;
  }
	
}
