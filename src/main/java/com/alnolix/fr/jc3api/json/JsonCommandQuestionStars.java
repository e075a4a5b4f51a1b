package com.alnolix.fr.jc3api.json;

/**
 * 'Question' command representation with subtype = 'Stars'.
 */
public class JsonCommandQuestionStars extends JsonCommandQuestion {

    /**
     * Instantiates a new JsonCommandQuestionStars.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     * @param questionSettings the 'QuestionSettings'
     */
    public JsonCommandQuestionStars(int appCode, boolean asyncCommand, JsonQuestionStarsSettings questionSettings) {
        super(appCode, asyncCommand);
        // The constructor narrows the settings type to the stars variant; the inherited setter
        // does not.
        setQuestionSettings(questionSettings);
    }

}
