package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionStarsAnswers;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * Response to a Stars question: the answer is sent as its serialized name; the question text
 * stands in the POS operation id.
 */
public class JsonResponseQuestionStars extends JsonResponseQuestion {

	public JsonResponseQuestionStars(OperationStatuses status, String statusInfo, String question, QuestionStarsAnswers answer) {
		super(status, statusInfo, question, QuestionSubTypes.STARS, JsonUtils.getSerializedName(answer));
	}
}
