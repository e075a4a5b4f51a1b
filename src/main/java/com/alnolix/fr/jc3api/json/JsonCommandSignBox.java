package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * 'SignBox' command representation.
 */
public class JsonCommandSignBox extends JsonCommand {

    /**
     * SignBoxSettings property.
     */
    @SerializedName(JsonConstants.SIGNBOX_SETTINGS)
    private JsonSignBoxSettings signBoxSettings;

    /**
     * Gets 'SignBoxSettings' field.
     *
     * @return the signBoxSettings
     */
    public JsonSignBoxSettings getSignBoxSettings() {
        return signBoxSettings;
    }

    /**
     * Sets the 'SignBoxSettings' field.
     *
     * @param signBoxSettings the 'SignBoxSettings'
     */
    public void setSignBoxSettings(JsonSignBoxSettings signBoxSettings) {
        this.signBoxSettings = signBoxSettings;
    }

    /**
     * Instantiates a new JsonCommandSignBox.
     *
     * @param appCode          the application code
     * @param asyncCommand     the asynchronous command flag
     * @param signBoxSettings the 'SignBoxSettings'
     */
    public JsonCommandSignBox(int appCode, boolean asyncCommand, JsonSignBoxSettings signBoxSettings) {
        super();
        // The operation is built from the application code and async flag; it must be set before
        // serialization, since this class holds only the settings payload.
        setOperation(JsonOperationSignBox.getInstance(appCode, asyncCommand));
        // The settings object is stored as given, with no copy and no null check.
        setSignBoxSettings(signBoxSettings);
    }

}
