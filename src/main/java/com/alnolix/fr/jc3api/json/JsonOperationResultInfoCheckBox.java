package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResultInfoCheckBox.
 */
public class JsonOperationResultInfoCheckBox extends JsonOperationResult 
{
	
	/** Main condition checked or not by the user. */
	@SerializedName("MainCondition")
	private boolean mainCondition;
	
	/** Secondary condition checked or not	by the user (optional). */
	@SerializedName("SecondaryCondition")
	private boolean secondaryCondition;
	
	/**
	 * Get MainCondition : main condition checked by the user or not.
	 *
	 * @return //Main condition checked or not
	 */
	public boolean getMainCondition() 
	{
		return mainCondition;
	}	
	
	/**
	 * Set MainCondition : main condition checked by the user or not.
	 *
	 * @param mainCondition //Main condition checked or not
	 */
	public void setMainCondition(boolean mainCondition) 
	{
		this.mainCondition = mainCondition;
	}
	
	/**
	 * Get SecondaryCondition : secondary condition checked by the user or not (optional).
	 *
	 * @return //Secondary condition checked or not by the user
	 */
	public boolean getSecondaryCondition() 
	{
		// Optional in the protocol, but a primitive, so an absent value reads as false, the same
		// as unchecked.
		return secondaryCondition;
	}	
	
	/**
	 * Set SecondaryCondition : secondary condition checked by the user or not (optional).
	 *
	 * @param secondaryCondition //Secondary condition checked or not
	 */
	public void setSecondaryCondition(boolean secondaryCondition) 
	{
		this.secondaryCondition = secondaryCondition;
	}

	/**
	 * Gets an instance of the Json class JsonOperationResultInfoCheckBox.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param mainCondition whether the main condition is checked
	 * @param secondaryCondition whether the secondary condition is checked
	 * @return the instance of the JsonOperationResultInfoCheckBox class
	 */	
	public static JsonOperationResultInfoCheckBox getInstance(OperationStatuses status, String statusInfo, boolean mainCondition, boolean secondaryCondition)
	{
		JsonOperationResultInfoCheckBox out = new JsonOperationResultInfoCheckBox();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        out.setMainCondition(mainCondition);
        // Always serialized, even when no secondary condition was shown.
        out.setSecondaryCondition(secondaryCondition);
        return out;
	}
}
