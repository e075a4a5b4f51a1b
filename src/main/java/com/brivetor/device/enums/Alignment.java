package com.brivetor.device.enums;

/**
* The Alignment enumeration specifies the alignment of the text or barcode to print on the receipt.
**/
public enum Alignment {
    /** Sets the alignment to left-justify the text on the receipt. **/
    LEFT,
    /** Sets the alignment to center the text on the current line of the receipt. **/
    CENTER,
    /** Sets the alignment to right-justify the text on the current line of the receipt. **/
    RIGHT
}
