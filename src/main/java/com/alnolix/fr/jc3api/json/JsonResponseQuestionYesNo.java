package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.OperationStatuses;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionYesNoAnswers;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * Response to a YesNo question: the answer is sent as its serialized name; the question text
 * stands in the POS operation id.
 */
public class JsonResponseQuestionYesNo extends JsonResponseQuestion {

	public JsonResponseQuestionYesNo(OperationStatuses status, String statusInfo, String question, QuestionYesNoAnswers answer) {
		super(status, statusInfo, question, QuestionSubTypes.YESNO, JsonUtils.getSerializedName(answer));
	}
}
