/*
 * Holds the alignment codes and the exception message texts that the display API uses when an
 * argument fails its checks.
 */
package com.bixolon.customerdisplay;

public interface BXLConst
{
    /**
     * Left alignment
     */
    static final int ALIGNMENT_LEFT = 0;

    /**
     * Center alignment
     */
    static final int ALIGNMENT_CENTER = 1;

    /**
     * Right alignment
     */
    static final int ALIGNMENT_RIGHT = 2;


    public static final String ERROR_COMMAND_INVALID = "Command is invalid";

    public static final String ERROR_ILLEGAL_PARAMETER = "An invalid parameter value was used.";

    /**
     * The image-storing methods also throw this text when the bitmap is null or the file path is
     * null or empty.
     */
    public static final String ERROR_TEXT_NULL_OR_LENGTH_ZERO = "Specified text is null or length is zero";

    public static final String ERROR_BITMAP_FILE_NAME = "fileName was not found";

    public static final String ERROR_BITMAP_WIDTH = "width parameter is invalid or too big";

    public static final String ERROR_BITMAP_ALIGNMENT = "Alignment is invalid or too big";

    public static final String ERROR_INVALID_PARAMETER = "Invalid parameter";
}
