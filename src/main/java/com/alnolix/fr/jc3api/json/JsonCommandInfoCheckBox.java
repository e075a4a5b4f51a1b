package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * 'InfoCheckBox' command representation.
 * Takes the user acceptance about the specified Info/Check Box.
 */
public class JsonCommandInfoCheckBox extends JsonCommand {

    /**
     * InfoCheckBoxSettings property.
     */
    @SerializedName(JsonConstants.INFOCHECKBOX_SETTINGS)
    private JsonInfoCheckBoxSettings infoCheckBoxSettings;

    /**
     * Document property.
     */
    @SerializedName(JsonConstants.INFOCHECKBOX_DOCUMENT)
    private JsonInfoCheckBoxDocument infoCheckBoxDocument;

    /**
     * Get 'InfoCheckBoxSettings' field.
     *
     * @return the infoCheckBoxSettings
     */
    public JsonInfoCheckBoxSettings getInfoCheckBoxSettings() {
        return infoCheckBoxSettings;
    }

    /**
     * Sets 'InfoCheckBoxSettings'.
     *
     * @param infoCheckBoxSettings the new 'InfoCheckBoxSettings'
     */
    public void setInfoCheckBoxSettings(JsonInfoCheckBoxSettings infoCheckBoxSettings) {
        this.infoCheckBoxSettings = infoCheckBoxSettings;
    }

    /**
     * Gets 'InfoCheckBoxDocument'.
     *
     * @return the infoCheckBoxDocument
     */
    public JsonInfoCheckBoxDocument getInfoCheckBoxDocument() {
        return infoCheckBoxDocument;
    }

    /**
     * Sets 'InfoCheckBoxDocument'.
     *
     * @param infoCheckBoxDocument the infoCheckBoxDocument
     */
    public void setInfoCheckBoxDocument(JsonInfoCheckBoxDocument infoCheckBoxDocument) {
        this.infoCheckBoxDocument = infoCheckBoxDocument;
    }

    /**
     * Instantiates a new JsonCommandInfoCheckBox.
     *
     * @param appCode            the application code
     * @param asyncCommand       the asynchronous command flag
     * @param infoCheckBoxSettings   the 'InfoCheckBoxSettings'
     * @param infoCheckBoxDocument the 'InfoCheckBoxDocument'
     */
    public JsonCommandInfoCheckBox(int appCode, boolean asyncCommand, JsonInfoCheckBoxSettings infoCheckBoxSettings, JsonInfoCheckBoxDocument infoCheckBoxDocument) {
        super();
        // The operation is set before the payload so every instance carries its 'InfoCheckBox'
        // operation even when both payload arguments are null.
        setOperation(JsonOperationInfoCheckBox.getInstance(appCode, asyncCommand));
        // Settings and document are serialized as two sibling keys, 'InfoCheckBoxSettings' and
        // 'Document'; either may be null independently.
        setInfoCheckBoxSettings(infoCheckBoxSettings);
        // The document is kept by reference, so later changes to the caller's object show up in
        // the serialized command.
        setInfoCheckBoxDocument(infoCheckBoxDocument);
    }

}
