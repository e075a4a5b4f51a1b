package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * The Class JsonOperationFeedback.
 */
public class JsonOperationFeedback extends JsonOperationReturnToIdle 
{
	
	/**
	 * Returns the instance of JsonOperationFeedback.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @param returnToIdle the return to idle
	 * @return the JsonOperationFeedback instance
	 */
	public static JsonOperationFeedback getInstance(int inactivityTimeout, boolean returnToIdle)
	{
        JsonOperationFeedback out = new JsonOperationFeedback();
        out.setName(Operations.FEEDBACK);
        // A negative value means no timeout, since the adapter then leaves the field out of the
        // JSON.
        out.setInactivityTimeout(inactivityTimeout);
        // Always sent. With false the terminal state is left unchanged after the feedback is
        // shown.
        out.setReturnToIdle(returnToIdle);
        return out;
	}
	
}
