package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsActives;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsApps;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsTypes;

/**
 * The Class JsonGetOptionsSettings.
 */
public class JsonGetOptionsSettings 
{
	
	/** Targeted application (optional, default: filter undefined). */
	@SerializedName("App")
	private GetOptionsApps app;
	
	/** Option type (optional, default: filter undefined). */
	@SerializedName("Type")
	private GetOptionsTypes type;
	
	/** Option group (optional, default: filter undefined). */
	@SerializedName("Group")
	private String group;
	
	/** Filter on enabled or disabled options (optional, default: filter undefined). */
	@SerializedName("Active")
	private GetOptionsActives active;
	
	/** Add an extended text of the option as second parameter value of each option based on <Index;LongDescription> pairs. */
	@SerializedName("LongDescription")
	private boolean longDescription;
	
	/** Index of the first required option. */
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("FirstOptionIndex")
	private int firstOptionIndex;
	
	/** Number of required options */
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("NbOfOptions")
	private int nbOfOptions;
	
	/**
	 * Constructor : fill unused attributes with default values.
	 */
	public JsonGetOptionsSettings()
	{
		// -1 marks the index as unused; the JsonAdapterSkipNegativeInt adapter on the field is
		// meant to omit negative values, so a fresh instance sends no index filter.
		setFirstOptionIndex(-1);
		// Same -1 marker as the index, so the option count is also left out of the JSON unless a
		// caller sets a non-negative value.
		setNbOfOptions(-1);
	}
	
	/**
	 * Get App(optional, default: filter undefined).
	 *
	 * @return //Targeted application
	 */
	public GetOptionsApps getApp() 
	{
		return app;
	}	
	
	/**
	 * Set App(optional, default: filter undefined).
	 *
	 * @param app //Targeted application
	 */
	public void setApp(GetOptionsApps app) 
	{
		this.app = app;
	}
	
	/**
	 * Get Type(optional, default: filter undefined).
	 *
	 * @return //Option type
	 */
	public GetOptionsTypes getType() 
	{
		return type;
	}	
	
	/**
	 * Set Type(optional, default: filter undefined).
	 *
	 * @param type //Option type
	 */
	public void setType(GetOptionsTypes type) 
	{
		this.type = type;
	}
	
	/**
	 * Get Group(optional, default: filter undefined).
	 *
	 * @return //Option group
	 */
	public String getGroup() 
	{
		return group;
	}
	
	/**
	 * Set Group(optional, default: filter undefined).
	 *
	 * @param group //Option group
	 */
	public void setGroup(String group) 
	{
		// Null is kept, which leaves the group filter undefined.
		this.group = group;
	}
	
	/**
	 * Get Active(optional, default: filter undefined).
	 *
	 * @return //Filter on enabled or disabled options
	 */
	public GetOptionsActives getActive() 
	{
		return active;
	}
	
	/**
	 * Set Active(optional, default: filter undefined).
	 *
	 * @param active //Filter on enabled or disabled options
	 */
	public void setActive(GetOptionsActives active) 
	{
		this.active = active;
	}
	
	/**
	 * Get LongDescription.
	 *
	 * @return //Add an extended text of the option as second parameter value of each option based on <Index;LongDescription> pairs
	 */
	public boolean isLongDescription() 
	{
		return longDescription;
	}	
	
	/**
	 * Set LongDescription.
	 *
	 * @param longDescription //Add an extended text of the option as second parameter value of each option based on <Index;LongDescription> pairs
	 */
	public void setLongDescription(boolean longDescription) 
	{
		// A primitive boolean is always present, so false is sent explicitly rather than left out.
		this.longDescription = longDescription;
	}	
	
	/**
	 * Get Index of the first required option.
	 *
	 * @return //Index of the first required option
	 */
	public int getFirstOptionIndex() 
	{
		return firstOptionIndex;
	}	
	
	/**
	 * Set Index of the first required option.
	 *
	 * @param firstOptionIndex //Index of the first required option
	 */
	public void setFirstOptionIndex(int firstOptionIndex) 
	{
		// Any negative value, not just -1, falls under the same adapter, so negatives cannot be
		// used to express a real index.
		this.firstOptionIndex = firstOptionIndex;
	}
	
	/**
	 * Get Number of required options
	 *
	 * @return //Number of required options
	 */
	public int getNbOfOptions() 
	{
		return nbOfOptions;
	}	
	
	/**
	 * Set Number of required options
	 *
	 * @param nbOfOptions //Number of required options
	 */
	public void setNbOfOptions(int nbOfOptions) 
	{
		// Zero is not negative, so setting 0 sends an explicit count of zero rather than leaving
		// the field out.
		this.nbOfOptions = nbOfOptions;
	}

}
