package com.sylavex;

/**
 * Languages of the messages shown to the card holder (0 means none chosen).
 */
public final class Language {

    public static final int FRENCH = 1;
    public static final int ENGLISH = 2;
    public static final int GERMAN = 3;
    public static final int SPANISH = 4;
    public static final int ITALIAN = 5;
    public static final int DUTCH = 6;

    /** The language of the terminal's own messages. */
    public static final int defaultLanguage = FRENCH;

    private Language() {
    }
}
