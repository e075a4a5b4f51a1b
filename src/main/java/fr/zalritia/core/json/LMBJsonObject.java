/*
 * Map of flattened JSON keys to raw values, with typed readers that go through each value's string
 * form. Each numeric or date reader first calls getValueAsString, so a nested object is rejected
 * there. It then converts the text, turning a parse failure into LMBJsonparsedTypeException
 * carrying the target type and the text.
 */
package fr.zalritia.core.json;

import fr.zalritia.core.json.exception.LMBJsonparsedTypeException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LMBJsonObject extends HashMap<String, Object>
{
	@SuppressWarnings("unused")
	private static final String test = "{\"key\":\"value1\", \"table\":[\"111\", 222, {\"skey\":\"svalue\"}], \"sobject\":{\"key00\":\"value00\"}}";

	public Object getValue(String key)
	{
		return super.get(key);
	}


	/**
	 * Throws NullPointerException when the key is absent or maps to null.
	 */
	public Class<?> getClassOf(String key)
	{
		return get(key).getClass();
	}
	
	public String getClassNameOf(String key)
	{
		return get(key).getClass().getName();
	}
	
	/**
	 * The exception always names String as the source type, whatever the stored value is.
	 */
	public JSONObject getJSONObject(String key) throws LMBJsonparsedTypeException {
		if(!(get(key) instanceof JSONObject)){
			throw new LMBJsonparsedTypeException(JSONObject.class, String.class, getValue(key));
		}

		return (JSONObject)get(key);
	}
	
	
	public String getValueAsString(String key) throws LMBJsonparsedTypeException {
		if(get(key) instanceof JSONObject){
			throw new LMBJsonparsedTypeException(String.class, JSONObject.class, getValue(key));
		}

		// A missing key gives the text "null", which the numeric readers then reject.
		return String.valueOf(get(key));
	}
	
	
	public Integer getValueAsInt(String key) throws LMBJsonparsedTypeException {
		String str = getValueAsString(key);
		int out;
		try {
			// For example 42 gives 42, while 4.5 or "12a" makes parseInt fail and raises the typed
			// exception.
			out = Integer.parseInt(str);
		} catch(NumberFormatException e) {
			throw new LMBJsonparsedTypeException(Integer.class, String.class, str);
		}
		
		return out;
	}
	
	
	public Date getValueAsDate(String key, String format) throws LMBJsonparsedTypeException {
		String str = getValueAsString(key);
		Date out;
		try {
			// Parsed with French locale rules; an invalid pattern raises IllegalArgumentException,
			// which is not caught here.
			out = new SimpleDateFormat(format, Locale.FRANCE).parse(str);
		} catch(ParseException e) {
			throw new LMBJsonparsedTypeException(Date.class, String.class, str);
		}
		
		return out;
	}
	

	public float getValueAsFloat(String key) throws LMBJsonparsedTypeException {
		String str = getValueAsString(key);
		float out;
		try {
			out = Float.parseFloat(str);
		} catch(NumberFormatException e) {
			throw new LMBJsonparsedTypeException(Float.class, String.class, str);
		}
		
		return out;
	}
	
	
	public BigDecimal getValueAsBigDecimal(String key) throws LMBJsonparsedTypeException {
		String str = getValueAsString(key);
		BigDecimal out;
		try {
			out = new BigDecimal(str);
		} catch(NumberFormatException e) {
			throw new LMBJsonparsedTypeException(BigDecimal.class, String.class, str);
		}
		
		return out;
	}
}
