package fr.zalritia.core.printer.printerServices.Albert;

/**
 * Kinds of paper a printer can use.
 */
public enum PaperKind {
    THERMAL,
    STANDARD
}
