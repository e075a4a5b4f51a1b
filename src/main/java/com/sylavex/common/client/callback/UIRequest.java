/*
 * Holds one request to show something to the user: what kind of action, the text, an optional
 * image and labels, input length bounds, a timeout and a message code. The constructors set
 * different subsets of fields, and any field they skip keeps its Java default, except code, which
 * always starts as UNKNOWN. Getters and setters then read and replace the values. Nothing is
 * validated beyond ignoring a null code.
 */
package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;

import java.util.Set;

public class UIRequest implements SylavexRequest {

	private ActionType actionType;

	/**
	 * Never null: every constructor sets UNKNOWN first and replaces it only with a non-null
	 * argument, and setCode ignores null.
	 */
	private MessageCode code;

	private String imageBase64;

	/**
	 * The caller's array is stored as given, so later changes to it by the caller show through
	 * this request.
	 */
	private String[] labelList;

	/**
	 * Set only by the eight-argument constructor and has no setter, so it stays 0 for requests
	 * built any other way; the same holds for minLength.
	 */
	private int maxLength;

	private String message;

	private int minLength;

	private boolean authenticationNeeded;

	private Set<String> properties;

	private long timeoutMs;

	/**
	 * Chains through the three-argument constructor into the four-argument one, giving a timeout
	 * of 0 and the code UNKNOWN.
	 */
	public UIRequest(ActionType actionType, String message) {
		this(actionType, message, MessageCode.UNKNOWN);
	}

	public UIRequest(ActionType actionType, String message, long timeoutMs, MessageCode code) {
		// Assigned before the null check so that a null code argument leaves UNKNOWN instead of
		// null.
		this.code = MessageCode.UNKNOWN;
		this.actionType = actionType;
		this.message = message;
		this.timeoutMs = timeoutMs;
		if (code != null) {
			this.code = code;
		}
	}

	public UIRequest(ActionType actionType, String message, long timeoutMs, boolean authenticationNeeded,
			String[] labelList, int minLength, int maxLength, MessageCode code) {
		this.code = MessageCode.UNKNOWN;
		this.actionType = actionType;
		this.message = message;
		this.timeoutMs = timeoutMs;
		this.authenticationNeeded = authenticationNeeded;
		this.labelList = labelList;
		this.minLength = minLength;
		this.maxLength = maxLength;
		if (code != null) {
			this.code = code;
		}
	}

	/**
	 * Same as the eight-argument form but leaves minLength and maxLength at 0.
	 */
	public UIRequest(ActionType actionType, String message, long timeoutMs, boolean authenticationNeeded,
			String[] labelList, MessageCode code) {
		this.code = MessageCode.UNKNOWN;
		this.actionType = actionType;
		this.message = message;
		this.timeoutMs = timeoutMs;
		this.authenticationNeeded = authenticationNeeded;
		this.labelList = labelList;
		if (code != null) {
			this.code = code;
		}
	}

	public UIRequest(ActionType actionType, String message, MessageCode code) {
		this(actionType, message, 0, code);
	}

	public ActionType getActionType() {
		return actionType;
	}

	public MessageCode getCode() {
		return code;
	}

	public String getImageBase64() {
		return this.imageBase64;
	}

	public String[] getLabelList() {
		return labelList;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getMessage() {
		return message;
	}

	public int getMinLength() {
		return minLength;
	}

	public Set<String> getProperties() {
		return properties;
	}

	public long getTimeoutMs() {
		return timeoutMs;
	}

	public boolean isAuthenticationNeeded() {
		return authenticationNeeded;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public void setAuthenticationNeeded(boolean authenticationNeeded) {
		this.authenticationNeeded = authenticationNeeded;
	}

	/**
	 * A null argument is ignored and keeps the previous code, which keeps the never-null rule.
	 */
	public void setCode(MessageCode code) {
		if (code != null) {
			this.code = code;
		}
	}

	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}

	public void setLabelList(String[] labelList) {
		this.labelList = labelList;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setProperties(Set<String> properties) {
		this.properties = properties;
	}

	public void setTimeoutMs(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * Prints only actionType and message and skips each one that is null; a MESSAGE request with a
	 * null message gives "UIRequest:\nactionType:MESSAGE\n".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UIRequest:\n");
		if (actionType != null) {
			sb.append("actionType:");
			sb.append(this.actionType);
			sb.append('\n');
		}
		if (message != null) {
			sb.append("message:");
			sb.append(this.message);
			sb.append('\n');
		}
		return sb.toString();
	}
}
