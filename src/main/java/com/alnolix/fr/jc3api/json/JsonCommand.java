/*
 * Base for command messages, fixing their message type to COMMAND.
 */
package com.alnolix.fr.jc3api.json;

public abstract class JsonCommand extends JsonMessage {

	@Override
	public JsonMessageTypes getMessageType() {
		return JsonMessageTypes.COMMAND;
	}

}
