/*
 * Four font styles: plain, inverted, emphasized, or inverted and emphasized.
 */
package fr.zalritia.core.printer.printerServices.Albert;

public enum FontStyle {
    NORMAL,
    INVERTED,
    EMPHASIZED,
    INVERTED_EMPHASIZED
}
