/*
 * Base for response messages: adds the OperationResult element next to the operation held by
 * JsonMessage and reports RESPONSE as its type, and subclass constructors fill both parts.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * JSON response message
 */
public abstract class JsonResponse extends JsonMessage {
	@SerializedName("OperationResult")
	private JsonOperationResult operationResult;

	public JsonOperationResult getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(JsonOperationResult value) {
		operationResult = value;
	}

	@Override
	public JsonMessageTypes getMessageType() {
		return JsonMessageTypes.RESPONSE;
	}
}
