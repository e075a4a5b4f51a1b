package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.InfoCheckBoxLanguages;
import com.alnolix.fr.jc3api.json.JsonEnums.InfoCheckBoxMandatoryConditions;
import com.alnolix.fr.jc3api.json.JsonEnums.InfoCheckBoxScreenTypes;

import java.util.List;

/**
 * The Class JsonInfoCheckBoxSettings.
 */
public class JsonInfoCheckBoxSettings 
{
	
	/** Targeted screen type (optional, default = idle). */
	@SerializedName("ScreenType")
	private InfoCheckBoxScreenTypes screenType;

	/** Screen language (optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”). */
	@SerializedName("Language")
	private InfoCheckBoxLanguages language;
	
	/** Mandatory (set or not) conditions to be checked by the user (optional, default = no conditions). */
	@SerializedName("MandatoryCondition")
	private List<InfoCheckBoxMandatoryConditions> mandatoryCondition;
	
	/** Main text condition checked by the user (mandatory). */
	@SerializedName("MainCondition")
	private String mainCondition;
	
	/** Secondary text condition checked by the user (optional, default = no conditions). */
	@SerializedName("SecondaryCondition")
	private String secondaryCondition;

	/**
	 * Get ScreenType(optional, default = idle).
	 *
	 * @return //Targeted screen type
	 */
	public InfoCheckBoxScreenTypes getScreenType() 
	{
		return screenType;
	}	
	
	/**
	 * Set ScreenType(optional, default = idle).
	 *
	 * @param screenType //Targeted screen type
	 */
	public void setScreenType(InfoCheckBoxScreenTypes screenType) 
	{
		this.screenType = screenType;
	}	
	
	/**
	 * Get Language(optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”).
	 *
	 * @return //Screen language
	 */
	public InfoCheckBoxLanguages getLanguage() 
	{
		return language;
	}	
	
	/**
	 * Set Language(optional, default = 2 char iso language code of “CUC_CustomerReceiptLanguages”).
	 *
	 * @param language //Screen language
	 */
	public void setLanguage(InfoCheckBoxLanguages language) 
	{
		this.language = language;
	}	
	
	/**
	 * Get MandatoryCondition(optional, default = no conditions).
	 *
	 * @return //Mandatory (set or not) conditions to be checked by the user
	 */
	public List<InfoCheckBoxMandatoryConditions> getMandatoryCondition() 
	{
		return mandatoryCondition;
	}	
	
	/**
	 * Set MandatoryCondition(optional, default = no conditions).
	 *
	 * @param mandatoryCondition //Mandatory (set or not) conditions to be checked by the user
	 */
	public void setMandatoryCondition(List<InfoCheckBoxMandatoryConditions> mandatoryCondition) 
	{
		// The list is stored by reference, so later changes made by the caller show up when it is
		// serialized. Null and an empty list are both accepted.
		this.mandatoryCondition = mandatoryCondition;
	}
		
	/**
	 * Get MainCondition(mandatory).
	 *
	 * @return //Main condition text
	 */
	public String getMainCondition() 
	{
		return mainCondition;
	}	
	
	/**
	 * Set MainCondition(mandatory), 100 characters max.
	 *
	 * @param mainCondition //Main condition text
	 */
	public void setMainCondition(String mainCondition) 
	{
		// A null value throws NullPointerException here, so the mandatory main condition cannot be
		// reset to null. The limit is inclusive: 100 characters pass, 101 throw.
		if(mainCondition.length()>100)
		{
			throw new IllegalArgumentException("InfoCheckBox main condition text too long : 100 characters max");
		}
		// Assigned only after the check, so a rejected value keeps the previous text.
		this.mainCondition = mainCondition;
	}
	
	/**
	 * Get SecondaryCondition(optional, default = no conditions).
	 *
	 * @return //Secondary condition text
	 */
	public String getSecondaryCondition() 
	{
		return secondaryCondition;
	}	
		
	/**
	 * Set SecondaryCondition(optional, default = no conditions), 100 characters max.
	 *
	 * @param secondaryCondition //Secondary condition text
	 */
	public void setSecondaryCondition(String secondaryCondition) 
	{
		// Although this condition is optional, passing null throws NullPointerException here; to
		// leave it unset, do not call the setter at all.
		if(secondaryCondition.length()>100)
		{
			throw new IllegalArgumentException("InfoCheckBox secondary condition text too long : 100 characters max");
		}
		this.secondaryCondition = secondaryCondition;
	}
	
}
