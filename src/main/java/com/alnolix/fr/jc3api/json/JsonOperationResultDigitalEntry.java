package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.DigitalEntrySubTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResultDigitalEntry.
 */
public class JsonOperationResultDigitalEntry extends JsonOperationResult 
{
	
	/** Same as the one provided in the command (may be empty). */
	@SerializedName("POSOperationId")
	private String POSOperationId;

	/** Screen section involved. */
	@SerializedName("SubType")
	private DigitalEntrySubTypes subType;

	/** Request is an international phone number (optional). */
	@SerializedName("International")
	private boolean international;
	
	/** Digits entered by the user. */
	@SerializedName("Answer")
	private String answer;
	
	/**
	 * Get POSOperationId.
	 *
	 * @return //Same as the one provided in the command
	 */
	public String getPOSOperationId() 
	{
		return POSOperationId;
	}	
	
	/**
	 * Set POSOperationId.
	 *
	 * @param posOperationId Same as the one provided in the command
	 */
	public void setPOSOperationId(String posOperationId) 
	{
		// The documented empty value is accepted; no validation is made.
		this.POSOperationId = posOperationId;
	}
	
	/**
	 * Get SubType.
	 *
	 * @return //Screen section involved
	 */
	public DigitalEntrySubTypes getSubType() 
	{
		return subType;
	}	
	
	/**
	 * Set SubType.
	 *
	 * @param subType //Screen section involved
	 */
	public void setSubType(DigitalEntrySubTypes subType) 
	{
		this.subType = subType;
	}
	
	/**
	 * Get International : request is an international phone number (optional).
	 *
	 * @return //request is an international phone number
	 */
	public boolean isInternational() 
	{
		return international;
	}	
	
	/**
	 * Set International : request is an international phone number (optional).
	 *
	 * @param international //request is an international phone number
	 */
	public void setInternational(boolean international) 
	{
		// Primitive, so an absent value reads as false when the result is built.
		this.international = international;
	}		
	
	/**
	 * Get Answer.
	 *
	 * @return //Digits entered by the user
	 */
	public String getAnswer() 
	{
		return answer;
	}	
	
	/**
	 * Set Answer.
	 *
	 * @param answer //Digits entered by the user
	 */
	public void setAnswer(String answer) 
	{
		// The answer is kept as a String, so leading zeros in the digits and a leading "+" are
		// preserved.
		this.answer = answer;
	}
	
	/**
	 * Get an instance of the Json class JsonOperationResultDigitalEntry.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param posOperationId the POS operation id
	 * @param subType the screen section involved
	 * @param international whether the request is an international phone number
	 * @param answer the digits entered by the user
	 * @return the instance of the JsonOperationResultDigitalEntry class
	 */
	public static JsonOperationResultDigitalEntry getInstance(OperationStatuses status, String statusInfo, String posOperationId, DigitalEntrySubTypes subType, boolean international, String answer)
	{
        JsonOperationResultDigitalEntry out = new JsonOperationResultDigitalEntry();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        out.setPOSOperationId(posOperationId);
        out.setSubType(subType);
        // Only meaningful for phone-number entry; elsewhere it stays false.
        out.setInternational(international);
        // Null is stored as given.
        out.setAnswer(answer);
        return out;
	}
	
	
}
