package com.sylavex;

/**
 * value gives each kind a fixed number in 0..3, and code that stores or sends that number depends
 * on it.
 */
public enum CapabilityType {

    /**
     * The capability is unknown
     */
    UNKNOWN(0),
    /**
     * An embedded interface can display a menu and handle basic selection
     */
    MENU_CAPABLE(1),
    /**
     * An embedded interface embeds a keypad
     */
    KEY_ENTRY_CAPABLE(2),
    /**
     * An embedded interface can display a message
     */
    DISPLAY_TEXT_CAPABLE(3);


    /**
     * This field is public and not final, so any code can change it for every user of the
     * constant.
     */
    public int value;

    private CapabilityType(int value) {
        this.value = value;
    }

    private static CapabilityType fromName(String name) {
        return Enum.valueOf(CapabilityType.class, name);
    }

    private static CapabilityType[] copyValues() {
        return (CapabilityType[]) values().clone();
    }

    public final int getValue() {
        return value;
    }

}
