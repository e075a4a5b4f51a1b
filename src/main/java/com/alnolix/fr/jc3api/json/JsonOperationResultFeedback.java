package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResultFeedback.
 */
public class JsonOperationResultFeedback extends JsonOperationResult 
{
	
	/** Same as the one provided in the command (mandatory). */
	@SerializedName("POSOperationId")
	private String POSOperationId;
	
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
	 * @param posOperationId //Same as the one provided in the command
	 */
	public void setPOSOperationId(String posOperationId) 
	{
		// The field is mandatory, but no check is made here.
		this.POSOperationId = posOperationId;
	}
		
	/**
	 * Get JsonOperationResultFeedback instance.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param posOperationId the POS operation id
	 * @return the instance of the JsonOperationResultFeedback class
	 */
	public static JsonOperationResultFeedback getInstance(OperationStatuses status, String statusInfo, String posOperationId)
	{
		JsonOperationResultFeedback out = new JsonOperationResultFeedback();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        // Stored without validation even though the field is marked mandatory.
        out.setPOSOperationId(posOperationId);
        return out;
	}
	
}
