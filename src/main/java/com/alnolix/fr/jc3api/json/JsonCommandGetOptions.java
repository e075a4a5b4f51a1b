package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * 'GetOptions' command representation.
 */
public class JsonCommandGetOptions extends JsonCommand {

    /**
     * GetOptionsSettings property.
     */
    @SerializedName(JsonConstants.GETOPTIONS_SETTINGS)
    private JsonGetOptionsSettings getOptionsSettings;

    /**
     * Gets 'GetOptionsSettings' field.
     *
     * @return the getOptionsSettings
     */
    public JsonGetOptionsSettings getGetOptionsSettings() {
        return getOptionsSettings;
    }

    /**
     * Sets 'GetOptionsSettings'.
     *
     * @param getOptionsSettings the 'GetOptionsSettings'
     */
    public void setGetOptionsSettings(JsonGetOptionsSettings getOptionsSettings) {
        this.getOptionsSettings = getOptionsSettings;
    }

    /**
     * Instantiates a new JsonCommandGetOptions.
     *
     * @param getOptionsSettings the 'GetOptionsSettings'
     */
    public JsonCommandGetOptions(JsonGetOptionsSettings getOptionsSettings) {
        super();
        // Unlike the other commands, this one takes no application code or async flag and uses the
        // generic operation factory with the GET_OPTIONS enum value.
        setOperation(JsonOperation.getInstance(JsonEnums.Operations.GET_OPTIONS));
        // The settings are stored as passed, with no copy and no validation of the option counts.
        setGetOptionsSettings(getOptionsSettings);
    }

}
