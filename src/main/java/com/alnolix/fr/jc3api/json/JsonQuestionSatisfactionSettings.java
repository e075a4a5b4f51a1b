/*
 * Question settings whose constructor fixes SubType to SATISFACTION before Gson fills other
 * fields.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

public class JsonQuestionSatisfactionSettings extends JsonQuestionSettings {
	public JsonQuestionSatisfactionSettings() {
		super();
		setSubType(QuestionSubTypes.SATISFACTION);
	}
}
