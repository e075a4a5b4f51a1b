package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;

/**
 * The Class JsonOperationResultBatteryLevel.
 */
public class JsonOperationResultBatteryLevel extends JsonOperationResult 
{
	
	/** Battery level percentage range in [0;100]. */
	@SerializedName("BatteryLevel")
	private int batteryLevel;
	
	/** Battery is charging. */
	@SerializedName("BatteryCharging")
	private boolean batteryCharging;
	
	/**
	 * Get BatteryLevel.
	 *
	 * @return //Battery level percentage range in [0;100]
	 */
	public int getBatteryLevel() 
	{
		return batteryLevel;
	}
	
	/**
	 * Set BatteryLevel.
	 *
	 * @param batteryLevel //Battery level percentage range in [0;100]
	 */
	public void setBatteryLevel(int batteryLevel) 
	{
		// The documented 0 to 100 range is not enforced; any int is stored.
		this.batteryLevel = batteryLevel;
	}
	
	/**
	 * Get BatteryCharging.
	 *
	 * @return //Battery is charging
	 */
	public boolean getBatteryCharging() 
	{
		return batteryCharging;
	}
	
	/**
	 * Set BatteryCharging.
	 *
	 * @param batteryCharging //Battery is charging
	 */
	public void setBatteryCharging(boolean batteryCharging) 
	{
		this.batteryCharging = batteryCharging;
	}
	
	/**
	 *  Gets an instance of the Json class JsonOperationResultBatteryLevel.
	 *
	 * @param status the operation status
	 * @param statusInfo the operation status info
	 * @param batteryLevel the information on battery level
	 * @param batteryCharging the information on battery charging status
	 * @return the instance of the JsonOperationResultBatteryLevel class
	 */
	public static JsonOperationResultBatteryLevel getInstance(OperationStatuses status, String statusInfo, int batteryLevel, boolean batteryCharging)
	{
        JsonOperationResultBatteryLevel out = new JsonOperationResultBatteryLevel();
        out.setStatus(status);
        out.setStatusInfo(statusInfo);
        // No range check is made here or in the setter, so values outside 0 to 100 pass through.
        out.setBatteryLevel(batteryLevel);
        // A primitive boolean, so false is always present in the result.
        out.setBatteryCharging(batteryCharging);
        return out;
	}

}
