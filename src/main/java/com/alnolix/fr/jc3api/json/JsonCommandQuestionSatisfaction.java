package com.alnolix.fr.jc3api.json;

/**
 * 'Question' command representation with subtype = 'Satisfaction'.
 */
public class JsonCommandQuestionSatisfaction extends JsonCommandQuestion {

    /**
     * Instantiates a new JsonCommandQuestionSatisfaction.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     * @param questionSettings the 'QuestionSettings'
     */
    public JsonCommandQuestionSatisfaction(int appCode, boolean asyncCommand, JsonQuestionSatisfactionSettings questionSettings) {
        super(appCode, asyncCommand);
        // The constructor narrows the settings type to the satisfaction variant; the inherited
        // setter does not.
        setQuestionSettings(questionSettings);
    }

}
