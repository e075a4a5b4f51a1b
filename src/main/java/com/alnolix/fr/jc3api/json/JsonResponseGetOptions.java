/*
 * Builds the reply to a GetOptions command by pairing the fixed GET_OPTIONS operation with a
 * result that holds the status, the application asked about and its options.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsApps;
import com.alnolix.fr.jc3api.json.JsonOperationResultGetOptions.Option;

/**
 * Response to a GetOptions command: the options of the application.
 */
public class JsonResponseGetOptions extends JsonResponse {

	/**
	 * The options array is handed to the result factory as it comes, so a null or empty array
	 * reaches the result unchanged.
	 */
	public JsonResponseGetOptions(OperationStatuses status, String statusInfo, GetOptionsApps app, Option[] options) {
		setOperation(JsonOperation.getInstance(Operations.GET_OPTIONS));
		setOperationResult(JsonOperationResultGetOptions.getInstance(status, statusInfo, app, options));
	}
}
