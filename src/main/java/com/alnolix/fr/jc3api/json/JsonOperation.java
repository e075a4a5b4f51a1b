package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperation.
 */
public class JsonOperation 
{
	
	/** Operation type. */
	@SerializedName("Name")
	private Operations name;
	
	/** Time before the operation is cancelled (optional, default : no timeout). */
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("InactivityTimeout")
	private int inactivityTimeout;

	/**
	 * Gets the Name.
	 *
	 * @return //Operation type
	 */
	public Operations getName() 
	{
		return name;
	}
	
	/**
	 * Sets the Name.
	 *
	 * @param name //Operation type
	 */
	public void setName(Operations name) 
	{
		this.name = name;
	}
	
	/**
	 * Get InactivityTimeout(optional, default : no timeout).
	 *
	 * @return //Time before the operation is cancelled
	 */
	public int getInactivityTimeout() 
	{
		return inactivityTimeout;
	}
	
	/**
	 * Set InactivityTimeout(optional, default : no timeout).
	 *
	 * @param inactivityTimeout //Time before the operation is cancelled
	 */
	public void setInactivityTimeout(int inactivityTimeout) 
	{
		// Only negative values are left out of the JSON by the adapter, so 0 is serialized as a
		// real timeout.
		this.inactivityTimeout = inactivityTimeout;
	}
	
	/**
	 * Gets an instance of JsonOperation without inactivity timeout.
	 *
	 * @param operation the name of the operation
	 * @return the instance of JsonOperation
	 */
	public static JsonOperation getInstance(Operations operation)
	{
        JsonOperation out = new JsonOperation();
        out.setName(operation);
        // -1 means no timeout; the skip-negative adapter leaves InactivityTimeout out of the JSON.
        // A plain new JsonOperation would keep 0 instead, and 0 is sent as a value.
        out.setInactivityTimeout(-1);
        return out;
	}

}
