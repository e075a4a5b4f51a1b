package com.sylavex;

/**
 * State of the language / option selector of a transaction: MORE_OPTION adds a "..." choice to
 * the next question, REQUESTED asks for the selector, which becomes ACTIVE for the flow.
 */
public final class SelectorState {

    public static final int NONE = 0;
    public static final int MORE_OPTION = 1;
    public static final int REQUESTED = 2;
    public static final int ACTIVE = 3;

    /** The state of a new transaction. */
    public static final int DEFAULT = MORE_OPTION;

    private SelectorState() {
    }
}
