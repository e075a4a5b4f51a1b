/*
 * Base for callback replies, fixing their message type to CALLBACK_RESPONSE.
 */
package com.alnolix.fr.jc3api.json;

public abstract class JsonCallbackResponse extends JsonMessage {

	@Override
	public JsonMessageTypes getMessageType() {
		return JsonMessageTypes.CALLBACK_RESPONSE;
	}

}
