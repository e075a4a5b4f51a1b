package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * The Class JsonMessage.
 */
public abstract class JsonMessage 
{
	
	/** Operation. */
	@SerializedName("Operation")
	private JsonOperation operation;
	
	/**
	 * Get Operation(optional).
	 *
	 * @return //Operation type
	 */
	public JsonOperation getOperation() 
	{
		// May be null, because the operation is optional and nothing in this class sets it.
		return operation;
	}
	
	/**
	 * Set Operation(optional).
	 *
	 * @param operation //Operation type
	 */
	public void setOperation(JsonOperation operation) 
	{
		this.operation = operation;
	}
	
	
	/**
	 * Gets the message type.
	 *
	 * @return the message type
	 */
	public abstract JsonMessageTypes getMessageType();


}
