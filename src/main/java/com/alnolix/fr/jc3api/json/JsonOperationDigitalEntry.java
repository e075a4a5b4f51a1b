package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperationDigitalEntry.
 */
public class JsonOperationDigitalEntry extends JsonOperationReturnToIdle 
{
	
	/**
	 * Returns the instance of JsonOperationDigitalEntry.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @param returnToIdle the return to idle
	 * @return the instance of JsonOperationDigitalEntry
	 */
	public static JsonOperationDigitalEntry getInstance(int inactivityTimeout, boolean returnToIdle)
	{
        JsonOperationDigitalEntry out = new JsonOperationDigitalEntry();
        out.setName(Operations.DIGITAL_ENTRY);
        // A negative timeout is left out of the JSON by the adapter on the inherited field.
        out.setInactivityTimeout(inactivityTimeout);
        // Both true and false are serialized, because the field is a primitive.
        out.setReturnToIdle(returnToIdle);
        return out;
	}
	
}
