package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResult.
 */
public class JsonOperationResult 
{
		
	/** Operation status. */
	@SerializedName("Status")
	private OperationStatuses status;
	
	/** Status additional info (optional, default = no additional info). */
	@SerializedName("StatusInfo")
	private String statusInfo;

	/**
	 * Get Status.
	 *
	 * @return //Operation status
	 */
	public OperationStatuses getStatus() 
	{
		return status;
	}
	
	/**
	 * Set Status.
	 *
	 * @param status //Operation status
	 */
	public void setStatus(OperationStatuses status) 
	{
		this.status = status;
	}
	
	/**
	 * Get StatusInfo (optional, default = no additional info).
	 *
	 * @return //Status additional info
	 */
	public String getStatusInfo() 
	{
		return statusInfo;
	}
	
	/**
	 * Set StatusInfo (optional, default = no additional info).
	 *
	 * @param statusInfo //Status additional info
	 */
	public void setStatusInfo(String statusInfo) 
	{
		// Stored without checks; null is allowed because the field is optional.
		this.statusInfo = statusInfo;
	}
	
	/**
	 * Gets an instance of the Json class JsonOperationResult.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @return the instance of the JsonOperationResult class
	 */
	public static JsonOperationResult getInstance(OperationStatuses status, String statusInfo)
	{
        JsonOperationResult out = new JsonOperationResult();
        out.setStatus(status);
        // A null statusInfo is stored as null, which stands for the documented default of no
        // additional info.
        out.setStatusInfo(statusInfo);
        return out;
	}

}
