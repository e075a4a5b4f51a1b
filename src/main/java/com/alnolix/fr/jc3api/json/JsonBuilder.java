/*
 * Turns command, response and callback message objects into JSON text with Gson. Each build method
 * constructs one message object from its arguments and passes it to buildJsonMessage. That method
 * returns the compact JSON and, when a logger was supplied, logs a pretty-printed copy tagged with
 * the message type label. The DigitalEntry and Question entry points pick the concrete builder
 * from the runtime class of their settings and reject any other class.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.GsonBuilder;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsApps;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSatisfactionAnswers;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionStarsAnswers;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionYesNoAnswers;
import com.alnolix.fr.jc3api.json.JsonOperationResultGetOptions.Option;

import org.apache.log4j.Logger;

public class JsonBuilder {
	/**
	 * May be null, in which case building skips logging entirely.
	 */
	protected Logger logger_;

	public JsonBuilder(Logger logger) {
		super();
		this.logger_ = logger;
	}

	public String buildJsonMessage(JsonMessage jsonMessage) {
		// A fresh default Gson is built on each call. It omits null fields, so unset members of
		// the message do not appear in the output.
		String sOut = new GsonBuilder().create().toJson(jsonMessage);
		if (logger_ != null) {
			// Serializes a second time with pretty printing, only for the log line. The returned
			// string stays the compact form from the first pass, so the log layout never changes
			// what is sent. getMessageType is called only here, on the logging path.
			String sLog = new GsonBuilder().setPrettyPrinting().create().toJson(jsonMessage);
			logger_.info("Built JSON " + jsonMessage.getMessageType().getLabel() + " : " + sLog);
		}
		return sOut;
	}

	public String buildJsonCommandBarcodeConfigure(JsonBarcodeSettings settings) {
		return buildJsonMessage(new JsonCommandBarcodeConfigure(settings));
	}

	/**
	 * The timeout goes into the operation object of the read command, and the settings sit beside
	 * it under BarcodeSettings. Null settings mean that member is left out of the JSON.
	 */
	public String buildJsonCommandBarcodeRead(int timeout, JsonBarcodeSettings settings) {
		return buildJsonMessage(new JsonCommandBarcodeRead(timeout, settings));
	}

	public String buildJsonCommandBatteryLevel() {
		return buildJsonMessage(new JsonCommandBatteryLevel());
	}

	public String buildJsonCommandSignBox(int timeout, boolean hideCancel, JsonSignBoxSettings signBoxSettings) {
		return buildJsonMessage(new JsonCommandSignBox(timeout, hideCancel, signBoxSettings));
	}

	public String buildJsonCommandInfoCheckBox(int timeout, boolean hideCancel,
			JsonInfoCheckBoxSettings infoCheckBoxSettings, JsonInfoCheckBoxDocument infoCheckBoxDocument) {
		return buildJsonMessage(
				new JsonCommandInfoCheckBox(timeout, hideCancel, infoCheckBoxSettings, infoCheckBoxDocument));
	}

	public String buildJsonCommandGetOptions(JsonGetOptionsSettings getOptions) {
		return buildJsonMessage(new JsonCommandGetOptions(getOptions));
	}

	/**
	 * Dispatches on the runtime class of the settings, checking code settings first and
	 * phone-number settings second. Null settings, or a class matching neither check, fail both
	 * instanceof tests and raise IllegalArgumentException instead of producing a command without
	 * settings.
	 */
	public String buildJsonCommandDigitalEntry(int timeout, boolean hideCancel,
			JsonDigitalEntrySettings digitalEntrySettings) {
		if (digitalEntrySettings instanceof JsonDigitalEntryCodeSettings)
			return buildJsonCommandDigitalEntryCode(timeout, hideCancel,
					(JsonDigitalEntryCodeSettings) digitalEntrySettings);
		if (digitalEntrySettings instanceof JsonDigitalEntryPhoneNumberSettings)
			return buildJsonCommandDigitalEntryPhoneNumber(timeout, hideCancel,
					(JsonDigitalEntryPhoneNumberSettings) digitalEntrySettings);
		throw new IllegalArgumentException("Cannot build DigitalEntry command with provided settings");
	}

	public String buildJsonCommandDigitalEntryCode(int timeout, boolean hideCancel,
			JsonDigitalEntryCodeSettings settings) {
		return buildJsonMessage(new JsonCommandDigitalEntryCode(timeout, hideCancel, settings));
	}

	public String buildJsonCommandDigitalEntryPhoneNumber(int timeout, boolean hideCancel,
			JsonDigitalEntryPhoneNumberSettings settings) {
		return buildJsonMessage(new JsonCommandDigitalEntryPhoneNumber(timeout, hideCancel, settings));
	}

	public String buildJsonCommandFeedback(int timeout, boolean hideCancel, JsonFeedbackSettings settings) {
		return buildJsonMessage(new JsonCommandFeedback(timeout, hideCancel, settings));
	}

	/**
	 * Uses the same dispatch rule as buildJsonCommandDigitalEntry, tried in the order yes/no,
	 * satisfaction, stars. For example, a JsonQuestionStarsSettings instance reaches
	 * buildJsonCommandQuestionStars, while null throws IllegalArgumentException.
	 */
	public String buildJsonCommandQuestion(int timeout, boolean hideCancel, JsonQuestionSettings settings) {
		if (settings instanceof JsonQuestionYesNoSettings)
			return buildJsonCommandQuestionYesNo(timeout, hideCancel, (JsonQuestionYesNoSettings) settings);
		if (settings instanceof JsonQuestionSatisfactionSettings)
			return buildJsonCommandQuestionSatisfaction(timeout, hideCancel, (JsonQuestionSatisfactionSettings) settings);
		if (settings instanceof JsonQuestionStarsSettings)
			return buildJsonCommandQuestionStars(timeout, hideCancel, (JsonQuestionStarsSettings) settings);
		throw new IllegalArgumentException("Cannot build Question command with provided settings");
	}

	public String buildJsonCommandQuestionYesNo(int timeout, boolean hideCancel, JsonQuestionYesNoSettings settings) {
		return buildJsonMessage(new JsonCommandQuestionYesNo(timeout, hideCancel, settings));
	}

	public String buildJsonCommandQuestionSatisfaction(int timeout, boolean hideCancel,
			JsonQuestionSatisfactionSettings settings) {
		return buildJsonMessage(new JsonCommandQuestionSatisfaction(timeout, hideCancel, settings));
	}

	public String buildJsonCommandQuestionStars(int timeout, boolean hideCancel, JsonQuestionStarsSettings settings) {
		return buildJsonMessage(new JsonCommandQuestionStars(timeout, hideCancel, settings));
	}

	public String buildJsonResponseError(String errorMessage) {
		return buildJsonMessage(new JsonResponseError(errorMessage));
	}

	/**
	 * Response builders take the operation status and error message first, then the
	 * operation-specific result values, in the constructor order of each response class.
	 */
	public String buildJsonResponseBatteryLevel(OperationStatuses operationStatus, String errorMessage, int level,
			boolean charging) {
		return buildJsonMessage(new JsonResponseBatteryLevel(operationStatus, errorMessage, level, charging));
	}

	public String buildJsonResponseInfoCheckBox(OperationStatuses operationStatus, String errorMessage,
			boolean manualApproval, boolean classicReprint) {
		return buildJsonMessage(new JsonResponseInfoCheckBox(operationStatus, errorMessage, manualApproval, classicReprint));
	}

	public String buildJsonResponseGetOptions(OperationStatuses operationStatus, String errorMessage,
			GetOptionsApps app, Option[] options) {
		return buildJsonMessage(new JsonResponseGetOptions(operationStatus, errorMessage, app, options));
	}

	public String buildJsonResponseDigitalEntryCode(OperationStatuses operationStatus, String errorMessage,
			String barcode, String hashedBarcode) {
		return buildJsonMessage(new JsonResponseDigitalEntryCode(operationStatus, errorMessage, barcode, hashedBarcode));
	}

	public String buildJsonResponseDigitalEntryPhoneNumber(OperationStatuses operationStatus, String errorMessage,
			String phoneNumber, boolean confirmed, String preferredCountryCode) {
		return buildJsonMessage(new JsonResponseDigitalEntryPhoneNumber(operationStatus, errorMessage, phoneNumber,
				confirmed, preferredCountryCode));
	}

	public String buildJsonResponseFeedback(OperationStatuses operationStatus, String errorMessage, String feedback) {
		return buildJsonMessage(new JsonResponseFeedback(operationStatus, errorMessage, feedback));
	}

	public String buildJsonResponseQuestionYesNo(OperationStatuses operationStatus, String errorMessage,
			String question, QuestionYesNoAnswers answer) {
		return buildJsonMessage(new JsonResponseQuestionYesNo(operationStatus, errorMessage, question, answer));
	}

	public String buildJsonResponseQuestionSatisfaction(OperationStatuses operationStatus, String errorMessage,
			String question, QuestionSatisfactionAnswers answer) {
		return buildJsonMessage(new JsonResponseQuestionSatisfaction(operationStatus, errorMessage, question, answer));
	}

	public String buildJsonResponseQuestionStars(OperationStatuses operationStatus, String errorMessage,
			String question, QuestionStarsAnswers answer) {
		return buildJsonMessage(new JsonResponseQuestionStars(operationStatus, errorMessage, question, answer));
	}

	/**
	 * Wraps the title and options into a JsonCallbackMenu. This is the class whose app, menu title
	 * and options processJsonGetString requires to be non-null before it calls the menu callback.
	 */
	public String buildJsonCallbackMenu(String app, String title, JsonCallbackMenuOption[] options) {
		return buildJsonMessage(new JsonCallbackMenu(app, title, options));
	}

	/**
	 * processJsonGetString calls this to answer a discount callback. The allocation argument is
	 * the already formatted value and is stored under DISCOUNT_ALLOCATION.
	 */
	public String buildJsonCallbackDiscountResponse(String discountAllocation) {
		return buildJsonMessage(new JsonCallbackResponseDiscount(discountAllocation));
	}

}
