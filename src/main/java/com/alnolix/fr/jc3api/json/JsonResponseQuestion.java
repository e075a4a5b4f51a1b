/*
 * Builds the reply to a Question command; the YesNo, Stars and Satisfaction responses call this
 * constructor with their own sub type and answer.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.Operations;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * Response to a Question command: the sub type and the answer.
 */
public class JsonResponseQuestion extends JsonResponse {

	/**
	 * Here the answer is free text; the typed subclasses pass the question text as posOperationId
	 * and the enum's serialized name as answer.
	 */
	public JsonResponseQuestion(OperationStatuses status, String statusInfo, String posOperationId, QuestionSubTypes subType, String answer) {
		setOperation(JsonOperation.getInstance(Operations.QUESTION));
		setOperationResult(JsonOperationResultQuestion.getInstance(status, statusInfo, posOperationId, subType, answer));
	}
}
