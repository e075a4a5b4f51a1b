/*
 * JSONObject that crosses a Parcel as its JSON text and is rebuilt by parsing, with an empty
 * object returned when parsing fails. A static create helper builds an object from alternating
 * keys and values.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONObjectParcelable
	extends JSONObject
	implements Parcelable
{

	public JSONObjectParcelable()
	{
		super();
	}

	
	public JSONObjectParcelable(final Map copyFrom)
	{
		super(copyFrom);
	}

	
	public JSONObjectParcelable(final JSONTokener readFrom) throws JSONException
	{
		super(readFrom);
	}

	
	public JSONObjectParcelable(final String json) throws JSONException
	{
		super(json);
	}

	
	/**
	 * Copies only the listed names from the given object.
	 */
	public JSONObjectParcelable(final JSONObject jo, final String[] names) throws JSONException
	{
		super(jo, names);
	}

	
	@Override
	public int describeContents()
	{
		return 0;
	}

	
	@Override
	public void writeToParcel(final Parcel dest, final int a)
	{
		// Written as a single string; the Parcel constructor reads it back with readString.
		dest.writeString(toString());
	}

	
	public static final Creator<JSONObjectParcelable>	CREATOR	= new Creator<JSONObjectParcelable>()
																{
																	public JSONObjectParcelable createFromParcel(final Parcel in)
																	{
																		try
																		{
																			return new JSONObjectParcelable(in);
																		}
																		catch(JSONException e)
																		{
																			return new JSONObjectParcelable();
																		}
																	}

																	
																	public JSONObjectParcelable[] newArray(final int size)
																	{
																		return new JSONObjectParcelable[size];
																	}
																};

	
	private JSONObjectParcelable(final Parcel in) throws JSONException
	{
		this(in.readString());
	}
	
	
	/**
	 * Takes arguments in the order key, value, key, value. For example create("id", 5, "name",
	 * "x") gives {"id":5,"name":"x"}. An explicit null array gives an empty object, and an odd
	 * count throws before anything is built.
	 */
	public static JSONObjectParcelable create(final Object... params)
	{
		if(null==params)
			return new JSONObjectParcelable();
		if(1==params.length%2)
			throw new RuntimeException("Nombre de params impair");
		final JSONObjectParcelable json  = new JSONObjectParcelable();
		for(int i=0; i<params.length; i+=2)
		{
			try
			{
				// A non-String key raises ClassCastException, and a value that put rejects raises
				// an exception. Either one is printed and only that pair is skipped.
				json.put((String)params[i], params[i+1]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}
	
	
}
