/*
 * Turns JSON text into command, response or callback objects. The command, response and check
 * methods read the whole text as a JsonObject and require an "Operation" element. The command and
 * response parsers then branch on the operation name and read the sibling settings or
 * OperationResult element into the matching concrete class. Only parseJsonCommand registers
 * JsonOperationDeserializer, which turns the Operation element into a typed subclass whose timeout
 * and return-to-idle flag the command branches read back through casts. Rejections yield false or
 * null, most with a warning on the optional logger; malformed JSON raises JsonSyntaxException,
 * which each method catches and logs.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.alnolix.fr.jc3api.json.JsonEnums.DigitalEntrySubTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.GetOptionsApps;
import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;
import com.alnolix.fr.jc3api.json.JsonOperationResultGetOptions.Option;

import java.lang.reflect.Type;

import org.apache.log4j.Logger;

public class JsonParser {
	/**
	 * Classe interne <JsonOperationDeserializer> permet le parsing de la variante de l'élément JSON Operation
	 *
	 */
	static class JsonOperationDeserializer implements JsonDeserializer<JsonOperation> {
		/**
		 * Reads "Name" and maps it through Operations.findOperation; a missing or unrecognised
		 * name returns null, which parseJsonCommand reports as an unknown operation. For the
		 * interactive operations it also reads "InactivityTimeout" (default -1) and "ReturnToIdle"
		 * (default false) and hands them to the subclass factory, and the casts in
		 * parseJsonCommand depend on this method returning that subclass for each of those names.
		 */
		@Override
		public JsonOperation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Gson's getAsJsonObject throws IllegalStateException when the Operation element is
			// not an object, for example a plain string.
			JsonObject jo = json.getAsJsonObject();

			JsonOperation operation = null;
			JsonElement name = jo.get("Name");
			if (name != null) {
				Operations nameEnum = Operations.findOperation(name.getAsString());
				if (nameEnum != null) {
					if (nameEnum == Operations.BARCODE_READ) {
						JsonElement inactivityTimeout = jo.get("InactivityTimeout");
						// Barcode reading takes only a timeout: an absent InactivityTimeout
						// becomes -1, and ReturnToIdle is not read for this operation.
						operation = JsonOperationBarcodeRead.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1);
					} else if (nameEnum == Operations.SIGN_BOX || nameEnum == Operations.INFO_CHECK_BOX || nameEnum == Operations.DIGITAL_ENTRY ||
							   nameEnum == Operations.FEEDBACK || nameEnum == Operations.QUESTION) {
						JsonElement inactivityTimeout = jo.get("InactivityTimeout");
						JsonElement returnToIdle = jo.get("ReturnToIdle");
						// Example: an Operation object with the sign box name and
						// "InactivityTimeout": 30 but no ReturnToIdle yields
						// JsonOperationSignBox.getInstance(30, false).
						if (nameEnum == Operations.SIGN_BOX) {
							operation = JsonOperationSignBox.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1,
																		 (returnToIdle != null) ? returnToIdle.getAsBoolean() : false);
						} else if (nameEnum == Operations.INFO_CHECK_BOX) {
							operation = JsonOperationInfoCheckBox.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1,
																			  (returnToIdle != null) ? returnToIdle.getAsBoolean() : false);
						} else if (nameEnum == Operations.DIGITAL_ENTRY) {
							operation = JsonOperationDigitalEntry.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1,
																			  (returnToIdle != null) ? returnToIdle.getAsBoolean() : false);
						} else if (nameEnum == Operations.FEEDBACK) {
							operation = JsonOperationFeedback.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1,
																		  (returnToIdle != null) ? returnToIdle.getAsBoolean() : false);
						} else if (nameEnum == Operations.QUESTION) {
							operation = JsonOperationQuestion.getInstance((inactivityTimeout != null) ? inactivityTimeout.getAsInt() : -1,
																		  (returnToIdle != null) ? returnToIdle.getAsBoolean() : false);
						}
					} else if (nameEnum == Operations.GET_OPTIONS) {
						// GET_OPTIONS carries no timeout or flag, so the plain JsonOperation
						// holding only the name is built; the else below does the same for
						// BATTERY_LEVEL, BARCODE_CONFIGURE, ERROR and other names, and no branch
						// may cast these to a subclass.
						operation = JsonOperation.getInstance(nameEnum);
					} else {
						operation = JsonOperation.getInstance(nameEnum);
					}
				}
			}

			return operation;
		}
	}

	/**
	 * Log un message d'invalidité
	 *
	 * @param  elementName          nom de l'élément JSON ayant causé le problème
	 * @param  errorMessage         message à afficher en log
	 * @param  messageLogger        logger à utiliser pour afficher le message
	 */
	private static void logInvalidMessage(String elementName, String errorMessage, Logger messageLogger) {
		// A null logger turns the warning off; otherwise the line reads like: Invalid message !
		// "SubType" value is unknown.
		if (messageLogger != null) {
			messageLogger.warn("Invalid message ! " + "\"" + elementName + "\" " + errorMessage);
		}
	}

	/**
	 * Vérifie les champs principaux d'une commande ou d'une réponse
	 *
	 * @param JSONString JSON String to analyze
	 * @param messageLogger Logger to use to display parsing information
	 * @return true if Operation field can be read
	 */
	public static boolean checkJsonString(String JSONString, Logger messageLogger) {
		// RC becomes true only when the text parses to a JSON object that has an "Operation"
		// member; null, empty or malformed text and a missing member leave it false. The member's
		// content is not examined, so true does not mean parseJsonCommand or parseJsonResponse
		// will accept the text.
		boolean RC = false;

		if ((JSONString != null) && (JSONString.length() != 0)) {
			if (messageLogger != null) messageLogger.info("Parsing JSON String : " + JSONString);

			try {
				Gson gson = new GsonBuilder().create();
				// Gson returns null for text that is only whitespace, and the next line then treats
				// it as a missing Operation.
				JsonObject jo = gson.fromJson(JSONString, JsonObject.class);

				// JsonObject.get returns null only for an absent member; an explicit "Operation":
				// null is read as JsonNull and counts as present.
				JsonElement operation = (jo != null) ? jo.get("Operation") : null;
				if (operation == null) {
					logInvalidMessage("Operation", "element is missing", messageLogger);
				} else {
					RC = true;
				}
			} catch (JsonSyntaxException jchse) {
				if (messageLogger != null) messageLogger.error("JSON parsing failed : " + jchse);
			}
		}

		return RC;
	}

	/**
	 * Analyse un code JSON correspondant à une commande
	 *
	 * @param  JSONString JSON String to analyze
	 * @param  messageLogger Logger to use to display parsing information
	 * @return If JSON strings contains a valid JSON command object, it is returned ; otherwise null is returned.
	 */
	public static JsonCommand parseJsonCommand(String JSONString, Logger messageLogger) {
		// Every early return below passes this still-null value back, so callers get null for any
		// rejected command.
		JsonCommand command = null;

		if ((JSONString != null) && (JSONString.length() != 0)) {
			if (messageLogger != null) messageLogger.info("Parsing JSON " + JsonMessageTypes.COMMAND.getLabel() + " : " + JSONString);

			try {
				/* Choix de l'objet Gson */
				GsonBuilder gsonBuilder = new GsonBuilder();
				// This adapter is what turns the Operation element into the typed subclasses that
				// the casts further down expect.
				gsonBuilder.registerTypeAdapter(JsonOperation.class, new JsonOperationDeserializer());
				Gson gson = gsonBuilder.create();

				/* Parsing de l'élément JSON parent */
				JsonObject jcoMessage = gson.fromJson(JSONString, JsonObject.class);

				/* Parsing de l'élément JSON Operation */
				JsonElement jePayload = null;
				// A null jcoMessage, from whitespace-only text, is handled like a missing
				// Operation.
				jePayload = (jcoMessage != null) ? jcoMessage.get("Operation") : null;
				if (jePayload == null) {
					logInvalidMessage("Operation", "element is missing", messageLogger);
					return command;
				}

				// Goes through JsonOperationDeserializer; null here means the Name member was
				// absent or not a known operation.
				JsonOperation jcoPayload = gson.fromJson(jePayload, JsonOperation.class);
				if (jcoPayload == null) {
					logInvalidMessage("Operation", "is unknown", messageLogger);
					return command;
				}

				// Only operations with a branch below produce a command; any other name, ERROR for
				// example, leaves command null and returns without a log line.
				if (jcoPayload.getName() == Operations.BATTERY_LEVEL) {
					command = new JsonCommandBatteryLevel();
				} else if (jcoPayload.getName() == Operations.BARCODE_CONFIGURE) {
					JsonBarcodeSettings jbasRead = null;
					JsonElement jeBarcodeSettings = jcoMessage.get("BarcodeSettings");
					// Configuration requires BarcodeSettings, whereas a read in the next branch
					// accepts its absence and passes null settings.
					if (jeBarcodeSettings == null) {
						logInvalidMessage("BarcodeSettings", "element is missing", messageLogger);
						return command;
					}
					jbasRead = gson.fromJson(jeBarcodeSettings, JsonBarcodeSettings.class);
					command = new JsonCommandBarcodeConfigure(jbasRead);
				} else if (jcoPayload.getName() == Operations.BARCODE_READ) {
					JsonBarcodeSettings jbasRead = null;
					JsonElement jeBarcodeSettings = jcoMessage.get("BarcodeSettings");
					if (jeBarcodeSettings != null) {
						jbasRead = gson.fromJson(jeBarcodeSettings, JsonBarcodeSettings.class);
					};
					// JsonOperationDeserializer returns JsonOperationBarcodeRead for this name,
					// which this cast relies on.
					JsonOperationBarcodeRead jorbrPayload = (JsonOperationBarcodeRead)jcoPayload;

					command = new JsonCommandBarcodeRead(jorbrPayload.getInactivityTimeout(), jbasRead);
				} else if (jcoPayload.getName() == Operations.SIGN_BOX) {
					JsonElement jeSignBoxSettings = jcoMessage.get("SignBoxSettings");
					if (jeSignBoxSettings == null) {
						logInvalidMessage("SignBoxSettings", "element is missing", messageLogger);
						return command;
					}
					JsonOperationSignBox josbSignBox = (JsonOperationSignBox)jcoPayload;
					JsonSignBoxSettings jssSettings = gson.fromJson(jeSignBoxSettings, JsonSignBoxSettings.class);
					// Timeout and return-to-idle come from the Operation element, the display
					// settings from the top-level SignBoxSettings sibling.
					command = new JsonCommandSignBox(josbSignBox.getInactivityTimeout(), josbSignBox.getReturnToIdle(), jssSettings);
				} else if (jcoPayload.getName() == Operations.INFO_CHECK_BOX) {
					JsonElement jeInfoCheckBoxSettings = jcoMessage.get("InfoCheckBoxSettings");
					// Both InfoCheckBoxSettings and Document are required; each missing one is
					// logged under its own name and stops parsing.
					if (jeInfoCheckBoxSettings == null) {
						logInvalidMessage("InfoCheckBoxSettings", "element is missing", messageLogger);
						return command;
					}
					JsonElement jeInfoCheckBoxDocument = jcoMessage.get("Document");
					if (jeInfoCheckBoxDocument == null) {
						logInvalidMessage("Document", "element is missing", messageLogger);
						return command;
					}
					JsonOperationInfoCheckBox jouibPayload = (JsonOperationInfoCheckBox)jcoPayload;
					JsonInfoCheckBoxSettings jiCheckBoxSettings = gson.fromJson(jeInfoCheckBoxSettings, JsonInfoCheckBoxSettings.class);
					JsonInfoCheckBoxDocument jicbDocument = gson.fromJson(jeInfoCheckBoxDocument, JsonInfoCheckBoxDocument.class);

					command = new JsonCommandInfoCheckBox(jouibPayload.getInactivityTimeout(), jouibPayload.getReturnToIdle(), jiCheckBoxSettings, jicbDocument);
				} else if (jcoPayload.getName() == Operations.GET_OPTIONS) {
					JsonElement jeGetOptionsSettings = jcoMessage.get("GetOptionsSettings");
					if (jeGetOptionsSettings == null) {
						logInvalidMessage("GetOptionsSettings", "element is missing", messageLogger);
						return command;
					}
					JsonGetOptionsSettings jgosSettings = gson.fromJson(jeGetOptionsSettings, JsonGetOptionsSettings.class);
					command = new JsonCommandGetOptions(jgosSettings);
				} else if (jcoPayload.getName() == Operations.DIGITAL_ENTRY) {
					// The SubType inside DigitalEntrySettings decides which settings class the
					// whole element is read into, so it is inspected as a raw JsonObject before
					// any typed parsing.
					JsonElement jeDigitalEntrySettings = jcoMessage.get("DigitalEntrySettings");
					if (jeDigitalEntrySettings == null) {
						logInvalidMessage("DigitalEntrySettings", "element is missing", messageLogger);
						return command;
					}

					// getAsJsonObject would throw IllegalStateException for a string or array,
					// which the JsonSyntaxException handler does not catch, so this check turns
					// that case into a logged rejection.
					if (!jeDigitalEntrySettings.isJsonObject()) {
						logInvalidMessage("DigitalEntrySettings", "is not an object", messageLogger);
						return command;
					}

					DigitalEntrySubTypes subtype = null;
					JsonObject jo = jeDigitalEntrySettings.getAsJsonObject();
					JsonElement subTypeElement = jo.get("SubType");
					if (subTypeElement == null) {
						logInvalidMessage("SubType", "element is missing", messageLogger);
						return command;
					}
					// A string the lookup does not recognise comes back as null and is logged as
					// an unknown value.
					subtype = DigitalEntrySubTypes.findDigitalEntrySubType(subTypeElement.getAsString());
					if (subtype == null) {
						logInvalidMessage("SubType", "value is unknown", messageLogger);
						return command;
					}

					JsonOperationDigitalEntry jodePayload = (JsonOperationDigitalEntry)jcoPayload;
					if (subtype == DigitalEntrySubTypes.PHONENUMBER) {
						JsonDigitalEntryPhoneNumberSettings jdepnsPayload = gson.fromJson(jeDigitalEntrySettings, JsonDigitalEntryPhoneNumberSettings.class);

						command = new JsonCommandDigitalEntryPhoneNumber(jodePayload.getInactivityTimeout(), jodePayload.getReturnToIdle(), jdepnsPayload);
					} else if (subtype == DigitalEntrySubTypes.CODE) {
						JsonDigitalEntryCodeSettings jdecsPayload = gson.fromJson(jeDigitalEntrySettings, JsonDigitalEntryCodeSettings.class);

						command = new JsonCommandDigitalEntryCode(jodePayload.getInactivityTimeout(), jodePayload.getReturnToIdle(), jdecsPayload);
					} else {
						logInvalidMessage("SubType", "value is unknown", messageLogger);
						return command;
					}
				} else if (jcoPayload.getName() == Operations.FEEDBACK) {
					JsonElement jeFeedbackSettings = jcoMessage.get("FeedbackSettings");
					if (jeFeedbackSettings == null) {
						logInvalidMessage("FeedbackSettings", "element is missing", messageLogger);
						return command;
					}
					JsonOperationFeedback jofbPayload = (JsonOperationFeedback)jcoPayload;
					JsonFeedbackSettings jfsPayload = gson.fromJson(jeFeedbackSettings, JsonFeedbackSettings.class);

					command = new JsonCommandFeedback(jofbPayload.getInactivityTimeout(), jofbPayload.getReturnToIdle(), jfsPayload);
				} else if (jcoPayload.getName() == Operations.QUESTION) {
					// Follows the digital entry pattern, with SubType choosing among three
					// settings classes. Example: QuestionSettings with the STARS subtype and an
					// Operation element lacking InactivityTimeout and ReturnToIdle yields
					// JsonCommandQuestionStars(-1, false, settings).
					JsonElement jeQuestionSettings = jcoMessage.get("QuestionSettings");
					if (jeQuestionSettings == null) {
						logInvalidMessage("QuestionSettings", "element is missing", messageLogger);
						return command;
					}

					if (!jeQuestionSettings.isJsonObject()) {
						logInvalidMessage("QuestionSettings", "is not an object", messageLogger);
						return command;
					}
					JsonElement subTypeElement = jeQuestionSettings.getAsJsonObject().get("SubType");
					if (subTypeElement == null) {
						logInvalidMessage("SubType", "element is missing", messageLogger);
						return command;
					}
					QuestionSubTypes subtype = QuestionSubTypes.findQuestionSubType(subTypeElement.getAsString());
					if (subtype == null) {
						logInvalidMessage("SubType", "value is unknown", messageLogger);
						return command;
					}
					JsonOperationQuestion joqopPayload = (JsonOperationQuestion)jcoPayload;
					if (subtype == QuestionSubTypes.YESNO) {
						JsonQuestionYesNoSettings jqynsPayload = gson.fromJson(jeQuestionSettings, JsonQuestionYesNoSettings.class);

						command = new JsonCommandQuestionYesNo(joqopPayload.getInactivityTimeout(), joqopPayload.getReturnToIdle(), jqynsPayload);
					} else if (subtype == QuestionSubTypes.SATISFACTION) {
						JsonQuestionSatisfactionSettings jqsasPayload = gson.fromJson(jeQuestionSettings, JsonQuestionSatisfactionSettings.class);

						command = new JsonCommandQuestionSatisfaction(joqopPayload.getInactivityTimeout(), joqopPayload.getReturnToIdle(), jqsasPayload);
					} else if (subtype == QuestionSubTypes.STARS) {
						JsonQuestionStarsSettings jqssPayload = gson.fromJson(jeQuestionSettings, JsonQuestionStarsSettings.class);

						command = new JsonCommandQuestionStars(joqopPayload.getInactivityTimeout(), joqopPayload.getReturnToIdle(), jqssPayload);
					} else {
						logInvalidMessage("SubType", "value is unknown", messageLogger);
						return command;
					}
				}
			} catch (JsonSyntaxException jchse) {
				// Each branch assigns command only after all its parsing, so a syntax error
				// anywhere leaves the result null.
				if (messageLogger != null) messageLogger.error("JSON parsing failed : " + jchse);
			}
		}

		return command;
	}

	/**
	 * Analyse un code JSON correspondant à une réponse
	 *
	 * @param  JSONString JSONString JSON String to analyze
	 * @param  messageLogger messageLogger Logger to use to display parsing information
	 * @return If JSON strings contains a valid JSON response object, it is returned ; otherwise null is returned.
	 */
	public static JsonResponse parseJsonResponse(String JSONString, Logger messageLogger) {
		// Stays null on every rejection; the early returns below pass null explicitly.
		JsonResponse response = null;

		if ((JSONString != null) && (JSONString.length() != 0)) {
			if (messageLogger != null) messageLogger.info("Parsing JSON " + JsonMessageTypes.RESPONSE.getLabel() + " : " + JSONString);

			try {
				Gson gson = new GsonBuilder().create();
				JsonObject jo = gson.fromJson(JSONString, JsonObject.class);

				JsonElement operation = (jo != null) ? jo.get("Operation") : null;
				if (operation == null) {
					logInvalidMessage("Operation", "element is missing", messageLogger);
					return null;
				}

				JsonOperation jcoOperation = gson.fromJson(operation, JsonOperation.class);
				if (jcoOperation == null) {
					logInvalidMessage("Operation", "is unknown", messageLogger);
					return null;
				}

				// OperationResult is required for every operation and is checked before branching
				// on the name.
				JsonElement operationResult = jo.get("OperationResult");
				if (operationResult == null) {
					logInvalidMessage("OperationResult", "element is missing", messageLogger);
					return null;
				}

				// Each branch reads OperationResult into the operation's result class, copies its
				// fields out and passes them to a response constructor, which builds a new result
				// object from those values.
				if (jcoOperation.getName() == Operations.BATTERY_LEVEL) {
					JsonOperationResultBatteryLevel jorblPayload = gson.fromJson(operationResult, JsonOperationResultBatteryLevel.class);
					// fromJson returns null when OperationResult is a JSON null.
					if (jorblPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorblPayload.getStatus();
					String statusInfo = jorblPayload.getStatusInfo();
					int batteryLevel = jorblPayload.getBatteryLevel();
					boolean batteryCharging = jorblPayload.getBatteryCharging();

					response = new JsonResponseBatteryLevel(status, statusInfo, batteryLevel, batteryCharging);
				} else if (jcoOperation.getName() == Operations.INFO_CHECK_BOX) {
					JsonOperationResultInfoCheckBox jorblPayload = gson.fromJson(operationResult, JsonOperationResultInfoCheckBox.class);
					if (jorblPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorblPayload.getStatus();
					String statusInfo = jorblPayload.getStatusInfo();
					boolean mainBoxChecked = jorblPayload.getMainCondition();
					boolean secondaryBoxChecked = jorblPayload.getSecondaryCondition();

					response = new JsonResponseInfoCheckBox(status, statusInfo, mainBoxChecked, secondaryBoxChecked);
				} else if (jcoOperation.getName() == Operations.GET_OPTIONS) {
					JsonOperationResultGetOptions jorgoPayload = gson.fromJson(operationResult, JsonOperationResultGetOptions.class);
					if (jorgoPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorgoPayload.getStatus();
					String statusInfo = jorgoPayload.getStatusInfo();
					GetOptionsApps app = jorgoPayload.getApp();
					Option [] arOptions = jorgoPayload.getOptions();

					response = new JsonResponseGetOptions(status, statusInfo, app, arOptions);
				} else if (jcoOperation.getName() == Operations.DIGITAL_ENTRY) {
					JsonOperationResultDigitalEntry jorblPayload = gson.fromJson(operationResult, JsonOperationResultDigitalEntry.class);
					if (jorblPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorblPayload.getStatus();
					String statusInfo = jorblPayload.getStatusInfo();
					String operationId = jorblPayload.getPOSOperationId();
					DigitalEntrySubTypes subType = jorblPayload.getSubType();
					boolean international = jorblPayload.isInternational();
					String answer = jorblPayload.getAnswer();

					response = new JsonResponseDigitalEntry(status, statusInfo, operationId, subType, international, answer);
				} else if (jcoOperation.getName() == Operations.FEEDBACK) {
					JsonOperationResultFeedback jorfbPayload = gson.fromJson(operationResult, JsonOperationResultFeedback.class);
					if (jorfbPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorfbPayload.getStatus();
					String statusInfo = jorfbPayload.getStatusInfo();
					String operationId = jorfbPayload.getPOSOperationId();

					response = new JsonResponseFeedback(status, statusInfo, operationId);
				} else if (jcoOperation.getName() == Operations.QUESTION) {
					JsonOperationResultQuestion jorqPayload = gson.fromJson(operationResult, JsonOperationResultQuestion.class);
					if (jorqPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					OperationStatuses status = jorqPayload.getStatus();
					String statusInfo = jorqPayload.getStatusInfo();
					String operationId = jorqPayload.getPOSOperationId();
					QuestionSubTypes subType = jorqPayload.getSubType();
					String answer = jorqPayload.getAnswer();

					response = new JsonResponseQuestion(status, statusInfo, operationId, subType, answer);
				} else if (jcoOperation.getName() == Operations.ERROR) {
					// An error result is read with the base result class, and only its status text
					// reaches JsonResponseError; the status value is not passed on.
					JsonOperationResult jorPayload = gson.fromJson(operationResult, JsonOperationResult.class);
					if (jorPayload == null) {
						logInvalidMessage("OperationResult", "parsing failed", messageLogger);
						return null;
					}

					String statusInfo = jorPayload.getStatusInfo();

					response = new JsonResponseError(statusInfo);
				} else {
					// Operations with no branch, such as BARCODE_READ or SIGN_BOX, are only logged
					// and yield null.
					if (messageLogger != null) messageLogger.warn("JSON parser not yet ready for operation " + ((jcoOperation.getName() != null) ? jcoOperation.getName() : "UNKNOWN"));
				}
			} catch (JsonSyntaxException jchse) {
				if (messageLogger != null) messageLogger.error("JSON parsing failed : " + jchse);
			}
		}

		return response;
	}

	/**
	 * Analyse un code JSON correspondant à une callback
	 *
	 * @param  JSONString JSONString JSON String to analyze
	 * @param  messageLogger messageLogger Logger to use to display parsing information
	 * @return If JSON strings contains a valid JSON callback object, it is returned ; otherwise null is returned.
	 */
	public static JsonCallback parseJsonCallback(String JSONString, Logger messageLogger) {
		// Stays null for whitespace-only text, an unrecognised callback or malformed JSON.
		JsonCallback callback = null;

		if ((JSONString != null) && (JSONString.length() != 0)) {
			if (messageLogger != null) messageLogger.info("Parsing JSON " +  JsonMessageTypes.CALLBACK.getLabel() + " : " + JSONString);

			try {
				Gson gson = new GsonBuilder().create();
				JsonObject jo = gson.fromJson(JSONString, JsonObject.class);

				if (jo == null) {
					if (messageLogger != null) messageLogger.warn("Unknown JSON callback !");
				} else if (jo.get("menu") != null) {
					callback = gson.fromJson(JSONString, JsonCallbackMenu.class);
				} else if (jo.get("DISCOUNT_ALLOCATION") != null) {
					callback = gson.fromJson(JSONString, JsonCallbackDiscount.class);
				} else {
					if (messageLogger != null) messageLogger.warn("Unknown JSON callback !");
				}
			} catch (JsonSyntaxException jchse) {
				if (messageLogger != null) messageLogger.error("JSON parsing failed : " + jchse);
			}
		}

		return callback;
	}
}
