package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperationQuestion.
 */
public class JsonOperationQuestion extends JsonOperationReturnToIdle 
{
	/**
	 * Returns the instance of JsonOperationQuestion.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @param returnToIdle the return to idle
	 * @return the JsonOperationQuestion instance
	 */
	public static JsonOperationQuestion getInstance(int inactivityTimeout, boolean returnToIdle)
	{
        JsonOperationQuestion out = new JsonOperationQuestion();
        out.setName(Operations.QUESTION);
        // A negative timeout is dropped from the JSON, so no timeout applies.
        out.setInactivityTimeout(inactivityTimeout);
        // Primitive flag, so it is always written, including false.
        out.setReturnToIdle(returnToIdle);
        return out;
	}
	
}
