package com.sylavex.common.client.callback;

/**
 * Type of the requested action.
 */
public enum ActionType {
	
	/** Display a message. */
	MESSAGE(0),
	
	/** Request the application to enter the codes of the keypad. */
	KEYS_ENTRY(1),
	
	/** Display a menu to the user. */
	MENU(2),
	
	/** Ask a question to the user. */
	QUESTION(3),
	
	/** Display the message on the full screen of the terminal. */
	FULL_SCREEN(4);
	
	/**
	 * The constructor never assigns this field, so it stays 0 for every constant whatever number
	 * is declared.
	 */
	private int value; 
	
	ActionType(int value) {
    }
	
	private static ActionType fromName(String name){
	    return ActionType.valueOf(ActionType.class, name);
	}
}
