package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.FeedbackLanguages;
import com.alnolix.fr.jc3api.json.JsonEnums.FeedbackScreenTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.FeedbackSubTypes;

/**
 * The Class JsonFeedbackSettings.
 */
public class JsonFeedbackSettings 
{
	
	/** Same as the one provided in the command (mandatory). */
	@SerializedName("POSOperationId")
	private String POSOperationId;

	/** Screen section involved (optional, default = main). */
	@SerializedName("SubType")
	private FeedbackSubTypes subType;

	/** Targeted screen type (optional, default = idle). */
	@SerializedName("ScreenType")
	private FeedbackScreenTypes screenType;
	
	/** Screen language (optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”). */
	@SerializedName("Language")
	private FeedbackLanguages language;
	
	/** Text to displayed on the screen (mandatory). */
	@SerializedName("Text")
	private String text;
	
	/**
	 * Get POSOperationId(mandatory).
	 *
	 * @return //Same as the one provided in the command
	 */
	public String getPOSOperationId() 
	{
		return POSOperationId;
	}	
	
	/**
	 * Set POSOperationId(mandatory).
	 *
	 * @param posOperationId : //Same as the one provided in the command
	 */
	public void setPOSOperationId(String posOperationId) 
	{
		// The parameter is stored as given; no null or empty check is made although the field is
		// marked mandatory.
		this.POSOperationId = posOperationId;
	}
	
	/**
	 * Get SubType(optional, default = main).
	 *
	 * @return //Screen section involved
	 */
	public FeedbackSubTypes getSubType() 
	{
		return subType;
	}	
	
	/**
	 * Set SubType(optional, default = main).
	 *
	 * @param subType //Screen section involved
	 */
	public void setSubType(FeedbackSubTypes subType) 
	{
		this.subType = subType;
	}
	
	/**
	 * Get ScreenType(optional, default = idle).
	 *
	 * @return //Targeted screen type
	 */
	public FeedbackScreenTypes getScreenType() 
	{
		return screenType;
	}	
	
	/**
	 * Set ScreenType(optional, default = idle).
	 *
	 * @param screenType Targeted screen type
	 */
	public void setScreenType(FeedbackScreenTypes screenType) 
	{
		this.screenType = screenType;
	}	
	
	/**
	 * Get Language(optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”).
	 *
	 * @return //Screen language
	 */
	public FeedbackLanguages getLanguage() 
	{
		return language;
	}	
	
	/**
	 * Set Language(optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”).
	 *
	 * @param language //Screen language
	 */
	public void setLanguage(FeedbackLanguages language) 
	{
		// Null is stored as is, which leaves the language to the documented default.
		this.language = language;
	}		
	
	/**
	 * Get Text(mandatory).
	 *
	 * @return //Text to displayed on the screen
	 */
	public String getText() 
	{
		return text;
	}	
	
	/**
	 * Set Text(mandatory), 255 characters max.
	 *
	 * @param text //Text to displayed on the screen
	 */
	public void setText(String text)
	{
		// A null text fails here with a NullPointerException before the length check, so text
		// cannot be cleared through this setter. Exactly 255 characters is accepted; 256 throws.
		if(text.length()>255)
		{
			throw new IllegalArgumentException("Feedback text too long : 255 characters max");
		}
		// Only reached when the length check passes, so a rejected value leaves the previous text
		// unchanged.
		this.text = text;
	}
	
}
