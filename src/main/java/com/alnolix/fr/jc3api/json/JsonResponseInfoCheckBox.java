/*
 * Builds the reply to an InfoCheckBox command: the fixed INFO_CHECK_BOX operation, plus a result
 * with the status and one flag for each box.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * Response to an InfoCheckBox command: which boxes were checked.
 */
public class JsonResponseInfoCheckBox extends JsonResponse {

	/**
	 * mainCondition and secondaryCondition each tell whether one of the two boxes was checked.
	 */
	public JsonResponseInfoCheckBox(OperationStatuses status, String statusInfo, boolean mainCondition, boolean secondaryCondition) {
		setOperation(JsonOperation.getInstance(Operations.INFO_CHECK_BOX));
		setOperationResult(JsonOperationResultInfoCheckBox.getInstance(status, statusInfo, mainCondition, secondaryCondition));
	}
}
