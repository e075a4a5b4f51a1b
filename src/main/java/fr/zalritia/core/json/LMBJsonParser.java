/*
 * Flattens a nested JSON object into an LMBJsonObject whose keys are dotted paths with bracketed
 * array indexes.
 */
package fr.zalritia.core.json;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBJsonParser
{
	private static final LMBJsonParser SINGLETON = new LMBJsonParser();

	/**
	 * Constructeur du singleton : n'autorise pas l'instantiation de la classe
	 */
	private LMBJsonParser()
	{
	}
	
	/**
	 * Récupère l'unique instance du Singleton
	 * @return Instance du Singleton
	 */
	public static LMBJsonParser getInstance()
	{
		return SINGLETON;
	}


	/**
	 * Recurses into objects and into array elements that are objects, and puts every other value
	 * under its path. For example {"a":{"b":1},"c":[2,{"d":3}]} gives a.b=1, c[0]=2 and c[1].d=3.
	 * Empty objects and arrays add no entry, and a repeated path overwrites the earlier value.
	 */
	public static LMBJsonObject parse(final LMBJsonObject map, final String prefix, final JSONObject json) throws JSONException
	{
		Iterator<String> it = json.keys();
		while(it.hasNext())
		{
			String key = it.next();

			if(json.get(key) instanceof JSONObject) {
				parse(map, buildPrefix(prefix, key), (JSONObject) json.get(key));
			} else if(json.get(key) instanceof JSONArray) {
				JSONArray array = json.getJSONArray(key);
				for(int i = 0; i < array.length(); i++)
				{
					if(array.get(i) instanceof JSONObject)
					{
						parse(map, buildPrefix(prefix, key + "[" + i + "]"), array.getJSONObject(i));
					}
					else
					{
						map.put(buildPrefix(prefix, key + "[" + i + "]"), array.get(i));
					}
				}
			} else {
				map.put(buildPrefix(prefix, key), json.get(key));
			}
		}

		return map;
	}

	
	private static String buildPrefix(String prefix, String key)
	{
		// A null or blank prefix means top level, so the key gets no leading dot.
		return StringUtils.isBlank(prefix) ? key : prefix + "." + key;
	}
}
