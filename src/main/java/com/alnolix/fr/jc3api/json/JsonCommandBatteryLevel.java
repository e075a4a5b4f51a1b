/*
 * Battery level command made of only a BATTERY_LEVEL operation, with no settings payload.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

public class JsonCommandBatteryLevel extends JsonCommand {
	public JsonCommandBatteryLevel() {
		super();
		setOperation(JsonOperation.getInstance(Operations.BATTERY_LEVEL));
	}
}
