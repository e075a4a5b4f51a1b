/*
 * Response for the battery level operation: the constructor sets the operation to BATTERY_LEVEL
 * and wraps status, status text, level and charging flag in a result object.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

public class JsonResponseBatteryLevel extends JsonResponse {
	public JsonResponseBatteryLevel(OperationStatuses status, String statusInfo, int batteryLevel, boolean batteryCharging) {
		setOperation(JsonOperation.getInstance(Operations.BATTERY_LEVEL));
		setOperationResult(JsonOperationResultBatteryLevel.getInstance(status, statusInfo, batteryLevel, batteryCharging));
	}
}
