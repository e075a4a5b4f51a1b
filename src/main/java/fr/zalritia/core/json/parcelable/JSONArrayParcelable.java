/*
 * JSONArray that crosses a Parcel as its JSON text: writeToParcel stores toString, and CREATOR
 * rebuilds the array by parsing the string read back.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JSONArrayParcelable extends JSONArray implements Parcelable
{

	public JSONArrayParcelable()
	{
	}
	
	
	public JSONArrayParcelable(Collection copyFrom)
	{
		super(copyFrom);
	}

	
	public JSONArrayParcelable(JSONTokener readFrom) throws JSONException
	{
		super(readFrom);
	}

	
	public JSONArrayParcelable(String json) throws JSONException
	{
		super(json);
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The Parcel constructor must read exactly this one string back, in the same order.
		dest.writeString(toString());
	}
	
	
	public static final Parcelable.Creator<JSONArrayParcelable> CREATOR = new Parcelable.Creator<JSONArrayParcelable>()
	{
		public JSONArrayParcelable createFromParcel(Parcel in)
		{
			try
			{
				return new JSONArrayParcelable(in);
			}
			catch(JSONException e)
			{
				// Unparseable text yields an empty array, so the parse error is not passed to the
				// caller.
				return new JSONArrayParcelable();
			}
		}

		
		public JSONArrayParcelable[] newArray(int size)
		{
			return new JSONArrayParcelable[size];
		}
	};

	
	private JSONArrayParcelable(Parcel in) throws JSONException
	{
		this(in.readString());
	}
}
