/*
 * Question settings whose constructor fixes SubType to STARS before Gson fills the rest.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

public class JsonQuestionStarsSettings extends JsonQuestionSettings {
	public JsonQuestionStarsSettings() {
		super();
		setSubType(QuestionSubTypes.STARS);
	}
}
