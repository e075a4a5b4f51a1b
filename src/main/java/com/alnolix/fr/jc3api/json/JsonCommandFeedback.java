package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * 'Feedback' command representation. Provides feedback to the user.
 */
public class JsonCommandFeedback extends JsonCommand {

    /**
     * FeedbackSettings property.
     */
    @SerializedName(JsonConstants.FEEDBACK_SETTINGS)
    private JsonFeedbackSettings feedbackSettings;

    /**
     * Gets 'FeedbackSettings' field.
     *
     * @return the feedbackSettings
     */
    public JsonFeedbackSettings getFeedbackSettings() {
        return feedbackSettings;
    }

    /**
     * Sets 'FeedbackSettings'.
     *
     * @param feedbackSettings the feedback settings
     */
    public void setFeedbackSettings(JsonFeedbackSettings feedbackSettings) {
        this.feedbackSettings = feedbackSettings;
    }

    /**
     * Instantiates a new JsonCommandFeedback.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     * @param feedbackSettings the 'FeedbackSettings'
     */
    public JsonCommandFeedback(int appCode, boolean asyncCommand, JsonFeedbackSettings feedbackSettings) {
        super();
        // The operation comes from a factory keyed on the application code and the async flag, so
        // both constructor arguments end up in the serialized 'Operation' block rather than in
        // fields of this class.
        setOperation(JsonOperationFeedback.getInstance(appCode, asyncCommand));
        // No null check is made here; a null settings object is stored as given and its key is
        // left out or written as null depending on the Gson configuration.
        setFeedbackSettings(feedbackSettings);
    }

}
