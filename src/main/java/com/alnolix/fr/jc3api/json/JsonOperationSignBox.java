package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperationSignBox.
 */
public class JsonOperationSignBox extends JsonOperationReturnToIdle 
{
	
	/**
	 * Returns the instance of JsonOperationSignBox.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @param returnToIdle the return to idle
	 * @return the JsonOperationSignBox instance
	 */
	public static JsonOperationSignBox getInstance(int inactivityTimeout, boolean returnToIdle)
	{
        JsonOperationSignBox out = new JsonOperationSignBox();
        out.setName(Operations.SIGN_BOX);
        // A negative timeout is left out of the JSON by the inherited adapter, so no timeout
        // applies.
        out.setInactivityTimeout(inactivityTimeout);
        // With true the state goes back to idle after signing or when the timeout ends.
        out.setReturnToIdle(returnToIdle);
        return out;
	}
	
}
