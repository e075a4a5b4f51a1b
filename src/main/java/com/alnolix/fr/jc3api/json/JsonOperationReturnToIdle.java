package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * The Class JsonOperationReturnToIdle.
 */
public class JsonOperationReturnToIdle extends JsonOperation 
{

	/** When set to true, the application shall switch the state to the idle state after the execution of this operation (or at the end of the given timeout). 
If set to false, the state is unchanged. */
	@SerializedName("ReturnToIdle")
	private boolean returnToIdle;
	
	/**
	 * Get ReturnToIdle : with or without setting the state to idle after the operation.
	 *
	 * @return //return to idle status after operation
	 */
	public boolean getReturnToIdle() 
	{
		return returnToIdle;
	}
	/**
	 * Set ReturnToIdle : with or without setting the state to idle after the operation.
	 *
	 * @param returnToIdle //return to idle status after operation
	 */
	public void setReturnToIdle(boolean returnToIdle) 
	{
		// Primitive, so the flag is always serialized, and false is sent explicitly to keep the
		// state unchanged.
		this.returnToIdle = returnToIdle;
	}

}
