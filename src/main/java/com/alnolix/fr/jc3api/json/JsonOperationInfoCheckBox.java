package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * @brief The Class JsonOperationInfoCheckBox.
 */
public class JsonOperationInfoCheckBox extends JsonOperationReturnToIdle 
{
	
	/**
	 * Returns the instance of JsonOperationInfoCheckBox.
	 *
	 * @param inactivityTimeout the inactivity timeout
	 * @param returnToIdle the return to idle
	 * @return the instance of JsonOperationInfoCheckBox
	 */
	public static JsonOperationInfoCheckBox getInstance(int inactivityTimeout, boolean returnToIdle)
	{
		JsonOperationInfoCheckBox out = new JsonOperationInfoCheckBox();
        out.setName(Operations.INFO_CHECK_BOX);
        // A negative timeout is omitted from the JSON, so no timeout applies.
        out.setInactivityTimeout(inactivityTimeout);
        // False keeps the current state rather than going back to idle.
        out.setReturnToIdle(returnToIdle);
        return out;
	}
	
}
