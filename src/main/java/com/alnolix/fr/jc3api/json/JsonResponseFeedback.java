/*
 * Builds the reply to a Feedback command: the operation is fixed to FEEDBACK, and the result
 * carries the status, its info text and the POS operation id.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;

/**
 * Response to a Feedback command.
 */
public class JsonResponseFeedback extends JsonResponse {

	public JsonResponseFeedback(OperationStatuses status, String statusInfo, String posOperationId) {
		setOperation(JsonOperation.getInstance(Operations.FEEDBACK));
		setOperationResult(JsonOperationResultFeedback.getInstance(status, statusInfo, posOperationId));
	}
}
