package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * The Class JsonOperationResultQuestion.
 */
public class JsonOperationResultQuestion extends JsonOperationResult 
{
	
	/** Same as the one provided in the command (may be empty). */
	@SerializedName("POSOperationId")
	private String POSOperationId;

	/** Screen section involved. */
	@SerializedName("SubType")
	private QuestionSubTypes subType;

	/** Answer given by the user. */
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
	 * @param posOperationId //Same as the one provided in the command
	 */
	public void setPOSOperationId(String posOperationId) 
	{
		// May be empty, as the field comment says.
		this.POSOperationId = posOperationId;
	}
	
	/**
	 * Get SubType.
	 *
	 * @return //Screen section involved
	 */
	public QuestionSubTypes getSubType() 
	{
		return subType;
	}	
	
	/**
	 * Set SubType.
	 *
	 * @param subType //Screen section involved
	 */
	public void setSubType(QuestionSubTypes subType) 
	{
		this.subType = subType;
	}

	/**
	 * Get Answer.
	 *
	 * @return //Answer given by the user
	 */
	public String getAnswer() 
	{
		return answer;
	}	
	
	/**
	 * Set Answer.
	 *
	 * @param answer //Answer given by the user
	 */
	public void setAnswer(String answer) 
	{
		// Stored as given; null is allowed.
		this.answer = answer;
	}
	
	/**
	 * Get an instance of the Json class JsonOperationResultQuestion.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param posOperationId the POS operation id
	 * @param subType the screen section involved
	 * @param answer the answer given by the user
	 * @return the instance of the JsonOperationResultQuestion class
	 */
	public static JsonOperationResultQuestion getInstance(OperationStatuses status, String statusInfo, String posOperationId, QuestionSubTypes subType, String answer)
	{
        JsonOperationResultQuestion out = new JsonOperationResultQuestion();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        out.setPOSOperationId(posOperationId);
        out.setSubType(subType);
        out.setAnswer(answer);
        return out;
	}
	
}
