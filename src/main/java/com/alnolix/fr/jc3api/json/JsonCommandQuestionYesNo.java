package com.alnolix.fr.jc3api.json;

/**
 * 'Question' command representation with subtype = 'YesNo'.
 */
public class JsonCommandQuestionYesNo extends JsonCommandQuestion {

    /**
     * Instantiates a new JsonCommandQuestionYesNo.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     * @param questionSettings the 'QuestionSettings'
     */
    public JsonCommandQuestionYesNo(int appCode, boolean asyncCommand, JsonQuestionYesNoSettings questionSettings) {
        super(appCode, asyncCommand);
        // The constructor narrows the settings type to the yes/no variant; the inherited setter
        // does not.
        setQuestionSettings(questionSettings);
    }

}
