package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * An ERROR response: a failed result carrying only the error text.
 */
public class JsonResponseError extends JsonResponse {

	public JsonResponseError(String statusInfo) {
		setOperation(JsonOperation.getInstance(Operations.ERROR));
		setOperationResult(JsonOperationResult.getInstance(OperationStatuses.FAILED, statusInfo));
	}
}
