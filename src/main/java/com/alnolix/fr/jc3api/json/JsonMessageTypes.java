package com.alnolix.fr.jc3api.json;

/**
 * The Enum JsonMessageTypes.
 */
public enum JsonMessageTypes 
{
    
	/** Command. */
	COMMAND("Command"),
	
    /** Response. */
    RESPONSE("Response"),
    
    /** Callback. */
    CALLBACK("Callback"),
    
    /** Callback Response. */
    CALLBACK_RESPONSE("Callback Response"),
    /**
     * The lone semicolon ends the constant list, so a new constant can be added after the last
     * comma without editing this line.
     */
    ;
    
    /** Message type label . */
    private String label_;
    
    /**
     * Private Constructor .
     *
     * @param label the label
     */
    private JsonMessageTypes(String label)
    {
    	// The label may differ from the constant name, for example "Callback Response" for
    	// CALLBACK_RESPONSE; use getLabel for the wire text.
    	label_ = label;
    }
    
    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() 
    {
    	return label_;
    }
    
}
