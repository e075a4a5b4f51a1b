/*
 * Question settings whose constructor fixes SubType to YESNO before Gson fills the rest.
 */
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

public class JsonQuestionYesNoSettings extends JsonQuestionSettings {
	public JsonQuestionYesNoSettings() {
		super();
		setSubType(QuestionSubTypes.YESNO);
	}
}
