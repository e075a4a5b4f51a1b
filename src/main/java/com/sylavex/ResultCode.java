/*
 * Defines integer result codes 0 to 6, 8 and 9 as public constants, with 7 held only in a private
 * field; copyCodes hands out the nine nonzero codes in a fresh array.
 */
package com.sylavex;

public final class ResultCode {
    public final static int NONE = 0;
    public final static int codeOne = 1;
    public final static int codeTwo = 2;
    public final static int codeThree = 3;
    public final static int codeFour = 4;
    public final static int codeFive = 5;
    public final static int codeSix = 6;
    public final static int codeEight = 8;
    public final static int codeNine = 9;

    private static int hiddenCode = 7;

    private static final int[] codeValues = {
            codeOne, codeTwo, codeThree,
            codeFour, codeFive, codeSix,
            hiddenCode, codeEight, codeNine
    };


    /**
     * This class cannot be instantiated.
     */
    private ResultCode(String enumName, int code) {
    }

    /**
     * Cloning gives each caller its own int array, so writes to the returned array never reach
     * codeValues.
     */
    public static int[] copyCodes() {
        return codeValues.clone();
    }
}
