package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsActives;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsApps;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResultGetOptions.
 */
public class JsonOperationResultGetOptions extends JsonOperationResult 
{
	
	/** Required options configured on the terminal. */
	@SerializedName("Options")
	private Option[] options;
	
	/** Targeted application. */
	@SerializedName("App")
	private GetOptionsApps app;
	
	/**
	 * Get App : targeted application.
	 *
	 * @return //Targeted application
	 */
	public GetOptionsApps getApp() 
	{
		return app;
	}	
	
	/**
	 * Set App : targeted application.
	 *
	 * @param app //Targeted application
	 */
	public void setApp(GetOptionsApps app) 
	{
		this.app = app;
	}
	
	/**
	 * Get Options.
	 *
	 * @return //Required options configured on the terminal
	 */
	public Option[] getOptions() 
	{
		return options;
	}	
	
	/**
	 * Set Options.
	 *
	 * @param options Required options configured on the terminal
	 */
	public void setOptions(Option[] options) 
	{
		// The array is stored by reference, not copied, so later changes by the caller are
		// visible. It may also be null.
		this.options = options;
	}
	
	/**
	 * Gets an instance of the Json class JsonOperationResultGetOptions.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param app the targeted application
	 * @param options the required options
	 * @return the instance of the JsonOperationResultGetOptions class
	 */
	public static JsonOperationResultGetOptions getInstance(OperationStatuses status, String statusInfo, GetOptionsApps app, Option[] options)
	{
		JsonOperationResultGetOptions out = new JsonOperationResultGetOptions();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        out.setApp(app);
        // Null or an empty array is accepted as given.
        out.setOptions(options);
        return out;
	}
	
	/**
	 * An Option.
	 */
	public static class Option
	{
		
		/** Option index. */
		@SerializedName("Index")
		private int index;

		/** If relevant, the option index as defined in the provisioning structure. */
		@SerializedName("ProvisioningIndex")
		private int provisioningIndex;

		/** Option label. */
		@SerializedName("Label")
		private String label;
		
		/** Option type. */
		@SerializedName("Type")
		private GetOptionsTypes type;
		
		/** Option group (optional). */
		@SerializedName("Group")
		private String group;
		
		/** Enabled or disabled option. */
		@SerializedName("Active")
		private GetOptionsActives active;
		
		/** Start date. */
		@SerializedName("StartDate")
		private String startDate;
		
		/** End date. */
		@SerializedName("EndDate")
		private String endDate;

		public int getIndex() 
		{
			return index;
		}
		public void setIndex(int index) 
		{
			this.index = index;
		}
		/**
		 * A primitive int, so a missing value reads as 0; 0 cannot be told apart from an absent
		 * provisioning index.
		 */
		public int getProvisioningIndex() 
		{
			return provisioningIndex;
		}
		public void setProvisioningIndex(int provisioningIndex) 
		{
			this.provisioningIndex = provisioningIndex;
		}
		public String getLabel() 
		{
			return label;
		}
		public void setLabel(String label) 
		{
			this.label = label;
		}
		public GetOptionsTypes getType() 
		{
			return type;
		}
		public void setType(GetOptionsTypes type) 
		{
			this.type = type;
		}
		public String getGroup() 
		{
			return group;
		}
		public void setGroup(String group) 
		{
			this.group = group;
		}
		public GetOptionsActives getActive() 
		{
			return active;
		}
		public void setActive(GetOptionsActives active) 
		{
			this.active = active;
		}
		/**
		 * The date is kept as the raw string; it is not parsed here.
		 */
		public String getStartDate() 
		{
			return startDate;
		}
		public void setStartDate(String startDate) 
		{
			this.startDate = startDate;
		}
		public String getEndDate() 
		{
			return endDate;
		}
		public void setEndDate(String endDate) 
		{
			this.endDate = endDate;
		}
		
	}
	
}
