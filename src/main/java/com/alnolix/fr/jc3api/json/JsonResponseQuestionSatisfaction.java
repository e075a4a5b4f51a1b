package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSatisfactionAnswers;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * Response to a Satisfaction question: the answer is sent as its serialized name; the question text
 * stands in the POS operation id.
 */
public class JsonResponseQuestionSatisfaction extends JsonResponseQuestion {

	public JsonResponseQuestionSatisfaction(OperationStatuses status, String statusInfo, String question, QuestionSatisfactionAnswers answer) {
		super(status, statusInfo, question, QuestionSubTypes.SATISFACTION, JsonUtils.getSerializedName(answer));
	}
}
