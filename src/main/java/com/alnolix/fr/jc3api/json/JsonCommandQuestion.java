package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract representation of a 'Question' command. A question is processed by
 * the terminal to ask the customer about his satisfaction, by means of a
 * stars rate or by a YES / NO question.
 */
public abstract class JsonCommandQuestion extends JsonCommand {

    /**
     * QuestionSettings property.
     */
    @SerializedName(JsonConstants.QUESTION_SETTINGS)
    private JsonQuestionSettings questionSettings;

    /**
     * Gets 'QuestionSettings' field.
     *
     * @return the questionSettings
     */
    public JsonQuestionSettings getQuestionSettings() {
        return questionSettings;
    }

    /**
     * Sets 'QuestionSettings'.
     *
     * @param questionSettings the 'QuestionSettings'
     */
    public void setQuestionSettings(JsonQuestionSettings questionSettings) {
        // Accepts any settings subtype, so a caller could pair a subclass with settings of another
        // subtype through this setter.
        this.questionSettings = questionSettings;
    }

    /**
     * Instantiates a new JsonCommandQuestion.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     */
    public JsonCommandQuestion(int appCode, boolean asyncCommand) {
        super();
        // All question subtypes share this one operation; the subtype is told apart only by the
        // settings class each subclass passes in, not by the operation.
        setOperation(JsonOperationQuestion.getInstance(appCode, asyncCommand));
    }

}
